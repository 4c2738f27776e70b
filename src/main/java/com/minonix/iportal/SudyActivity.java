package com.minonix.iportal;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class SudyActivity extends AppCompatActivity {

    /** The activity itself, for the dialogs, preferences and checks the screens hand it to. */
    protected Activity activity = this;
}
