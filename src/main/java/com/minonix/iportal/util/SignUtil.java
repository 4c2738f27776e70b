package com.minonix.iportal.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.math.BigInteger;
import java.security.MessageDigest;

public class SignUtil {

    /**
     * SHA-1 of the release signing certificate, 40 upper-case hex digits. It is the release key
     * holder's to fill in; until then no certificate matches.
     */
    private static final String RELEASE_SIGN_SHA1 = "";

    /** Closes the app when it is not signed with the release certificate. */
    public static void CheckSign(Activity activity) {
        if (!RELEASE_SIGN_SHA1.equals(signSha1(activity))) {
            SeuLogUtil.error("SignUtil", "signature does not match the release certificate");
            activity.finishAffinity();
        }
    }

    private static String signSha1(Activity activity) {
        try {
            Signature[] signatures = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
            return String.format("%040X", new BigInteger(1, digest));
        } catch (Exception e) {
            SeuLogUtil.error(e);
            return null;
        }
    }
}
