package com.minonix.iportal.util;

/**
 * Answers of a confirm dialog; override the ones needed.
 */
public class AlertDialogConfirmListener {

    public void onConfirm() {
    }

    public void onCancel() {
    }
}
