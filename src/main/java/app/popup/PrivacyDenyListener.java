/*
 * Deny-button handler for the privacy dialog. It dismisses the dialog first, then finishes the
 * activity that showed it, so refusing consent closes that screen.
 */
package app.popup;

import android.app.Dialog;
import android.util.Log;
import android.view.View;

import cn.calvitec.aout2.activity.ExtractAudioActivity;

public class PrivacyDenyListener implements View.OnClickListener {

    public final Dialog dialog;
    public final ExtractAudioActivity activity;

    public PrivacyDenyListener(final ExtractAudioActivity activity, final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Log.v("ExtractAudioActivity", "denyBtn onClick");
        dialog.dismiss();
        activity.finish();
    }
}
