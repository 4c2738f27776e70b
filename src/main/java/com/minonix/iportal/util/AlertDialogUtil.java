package com.minonix.iportal.util;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.minonix.iportal.R;

public class AlertDialogUtil {

    /**
     * The user agreement dialog. Agreeing is stored under SeuMobileUtil.NEED_PRIVACY_TAG, so later
     * launches skip the dialog, then onConfirm runs; disagreeing calls onCancel.
     */
    public static void agreeDialog(final Activity activity, final AlertDialogConfirmListener listener) {
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(R.string.agreement_title)
                .setMessage(R.string.agreement_content)
                .setPositiveButton(R.string.agree, (dialogInterface, i) -> {
                    PreferenceUtil.getInstance(activity).savePersistSys(SeuMobileUtil.NEED_PRIVACY_TAG, "true");
                    listener.onConfirm();
                })
                .setNegativeButton(R.string.disagree, (dialogInterface, i) -> listener.onCancel())
                .create().show();
    }
}
