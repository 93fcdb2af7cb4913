/*
 * Flips the given ToggleButton's checked state on every click, so tapping the privacy text acts
 * like tapping the toggle. The activity argument is not stored.
 */
package app.popup;

import android.util.Log;
import android.view.View;
import android.widget.ToggleButton;

import cn.calvitec.aout2.activity.ExtractAudioActivity;

public class PrivacyToggleListener implements View.OnClickListener {

    public final ToggleButton toggle;

    public PrivacyToggleListener(final ExtractAudioActivity activity, final ToggleButton toggle) {
        this.toggle = toggle;
    }

    @Override
    public void onClick(View view) {
        Log.v("ExtractAudioActivity", "acceptPrivacyText onClick");
        toggle.setChecked(!toggle.isChecked());
    }
}
