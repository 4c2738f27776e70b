package com.minonix.iportal.util;

public class SettingManager {

    /** Where a downloaded update package is kept. */
    public static final String DIALOG_APK_PATH = FileUtil.PERSONAL_PATH + "/download/iPortal.apk";
}
