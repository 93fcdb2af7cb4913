/*
 * Closes the manage screen's confirm dialog when its cancel button is pressed, leaving the file
 * list and the files untouched.
 */
package app.popup;

import android.util.Log;
import android.view.View;

import app.media.ConfirmDialog;

import cn.calvitec.aout2.activity.ManageAoutActivity;

public class ManageCancelListener implements View.OnClickListener {
    public final ConfirmDialog dialog;
    public ManageCancelListener(ManageAoutActivity activity,ConfirmDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        Log.v("ManageAoutActivity", "mDialogButtonCancel onClick");
        dialog.dismiss();
    }
}
