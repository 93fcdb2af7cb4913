/*
 * Click handler that only dismisses the activity's mAdvanceDialog. It reads that field at click
 * time, so the field must already be set.
 */
package app.popup;

import android.util.Log;
import android.view.View;

import cn.calvitec.aout2.activity.ExtractAudioActivity;

public class DenyDismissListener implements View.OnClickListener {

    public final ExtractAudioActivity activity;

    public DenyDismissListener(final ExtractAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Log.v("ExtractAudioActivity", "denyBtn onClick");
        activity.mAdvanceDialog.dismiss();
    }
}
