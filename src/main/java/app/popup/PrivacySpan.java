/*
 * A clickable text span that opens the privacy policy web page through
 * ExtractAudioActivity.openHelpPage, titled with the privacy title string.
 */
package app.popup;

import android.text.style.ClickableSpan;
import android.view.View;

import cn.calvitec.aout2.R;
import cn.calvitec.aout2.activity.ExtractAudioActivity;

public class PrivacySpan extends ClickableSpan {
    public final ExtractAudioActivity activity;
    public PrivacySpan(ExtractAudioActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        ExtractAudioActivity.openHelpPage(activity,"http://www.app-vendor.example/privacy_cn.html",(String)activity.getText(R.string.about_activity_privacy_title));
    }
}
