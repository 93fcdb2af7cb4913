/*
 * Click handler that closes mAdvanceDialog and opens the vendor's website with an ACTION_VIEW
 * intent. The system resolves the intent to a browser or another handler. If no app can handle it,
 * startActivity throws ActivityNotFoundException.
 */
package app.popup;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import cn.calvitec.aout2.activity.ExtractAudioActivity;

public class WebsiteLinkListener implements View.OnClickListener {

    public final ExtractAudioActivity activity;

    public WebsiteLinkListener(final ExtractAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Log.v("ExtractAudioActivity", "okBtn onClick");
        activity.mAdvanceDialog.dismiss();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.vendor.example"));
        activity.startActivity(intent);
    }
}
