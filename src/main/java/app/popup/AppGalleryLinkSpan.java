/*
 * Clickable text span that, when tapped, passes a fixed app-store web address to
 * ExtractAudioActivity.openUri with the activity it was built with.
 */
package app.popup;

import android.text.style.ClickableSpan;
import android.view.View;

import cn.calvitec.aout2.activity.ExtractAudioActivity;

public class AppGalleryLinkSpan extends ClickableSpan {

    public final ExtractAudioActivity activity;

    public AppGalleryLinkSpan(final ExtractAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ExtractAudioActivity.openUri(activity, "https://appgallery.huawei.com/#/app/YOUR_APP_ID");
    }
}
