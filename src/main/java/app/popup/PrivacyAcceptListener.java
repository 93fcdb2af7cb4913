/*
 * OK-button handler for the privacy dialog that lets the user continue only once the consent
 * toggle is checked.
 */
package app.popup;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.calvitec.aout2.R;
import cn.calvitec.aout2.activity.ExtractAudioActivity;

public class PrivacyAcceptListener implements View.OnClickListener {

    public final Dialog dialog;
    public final ToggleButton toggle;
    public final SharedPreferences preferences;
    public final ExtractAudioActivity activity;

    public PrivacyAcceptListener(final ExtractAudioActivity activity, final ToggleButton toggle, final SharedPreferences preferences, final Dialog dialog) {
        this.activity = activity;
        this.toggle = toggle;
        this.preferences = preferences;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Log.v("ExtractAudioActivity", "okBtn onClick");

        final boolean isAccept = toggle.isChecked();
        // If unchecked, a long toast asks for acceptance and the dialog stays open, so the user
        // can tick the toggle and tap again.
        if (!isAccept) {
            Toast.makeText(activity.getApplicationContext(), R.string.main_activity_accept_privacy_toast_text, Toast.LENGTH_LONG).show();
        }
        else {
            // commit writes synchronously, so isAppFirstGuide=false is on disk before the dialog
            // closes. The stored flag records that the privacy dialog has been accepted.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isAppFirstGuide", false);
            editor.commit();

            dialog.dismiss();
        }
    }
}
