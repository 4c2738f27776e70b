package com.minonix.iportal;

import android.app.Application;

import com.minonix.iportal.util.SeuMobileUtil;

/**
 * The app's start: keeps the application context for the classes that have no activity at hand.
 */
public class SudyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SeuMobileUtil.init(this);
    }
}
