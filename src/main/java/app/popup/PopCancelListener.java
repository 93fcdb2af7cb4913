/*
 * Dismisses the storage access prompt that PopupVoutListener shows on Android 11 and later, so no
 * settings page is opened.
 */
package app.popup;

import android.util.Log;
import android.view.View;

import app.media.ConfirmDialog;

/**
 * 点击取消的响应事件
 */
public class PopCancelListener implements View.OnClickListener {
    public final ConfirmDialog dialog;

    public PopCancelListener(RightPopupWindow popup,ConfirmDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        Log.v("RightPopWindow", "mDialogButtonCancel onClick");
        dialog.dismiss();
    }
}
