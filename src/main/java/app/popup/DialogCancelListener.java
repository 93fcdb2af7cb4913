/*
 * Click handler that dismisses the ConfirmDialog given to its constructor. The activity parameter
 * is not stored, so only that dialog is affected.
 */
package app.popup;

import android.util.Log;
import android.view.View;

import app.media.ConfirmDialog;

import cn.calvitec.aout2.activity.ExtractAudioActivity;

public class DialogCancelListener implements View.OnClickListener {

    public final ConfirmDialog dialog;

    public DialogCancelListener(final ExtractAudioActivity activity, final ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Log.v("ExtractAudioActivity", "mDialogButtonCancel onClick");
        dialog.dismiss();
    }
}
