/*
 * Dismisses the rename dialog when its cancel button is pressed, leaving the file and its name as
 * they were.
 */
package app.popup;

import android.util.Log;
import android.view.View;

import app.media.RenameDialog;

/**
 * 点击取消的响应事件
 */
public class RenameCancelListener implements View.OnClickListener {
    public final RenameDialog dialog;

    public RenameCancelListener(FileInfoPopup popup,RenameDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        Log.v("AoutPopWindow", "mDialogButtonCancel onClick");
        dialog.dismiss();
    }
}
