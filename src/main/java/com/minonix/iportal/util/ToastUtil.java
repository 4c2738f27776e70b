/*
 * Shows short toasts through the application context stored at startup.
 */
package com.minonix.iportal.util;

import android.widget.Toast;

public class ToastUtil {

    public static void show(String message) {
        Toast.makeText(SeuMobileUtil.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
