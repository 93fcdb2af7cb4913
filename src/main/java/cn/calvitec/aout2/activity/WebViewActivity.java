/*
 * Shows a web page passed in by intent, under a custom title bar with a back button. onCreate
 * reads an optional "HELP_TITLE" for the title text and a "HELP_URI" to load. Like the settings
 * screen, it closes itself on the "cn.calvitec.aout2.finish.activity" broadcast. onDestroy
 * unregisters that receiver and destroys the WebView.
 */
package cn.calvitec.aout2.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calvitec.aout2.R;

public class WebViewActivity extends Activity {

    public WebView webView = null;

    /**
     * This listens for the same broadcast as SettingsActivity, so one broadcast can close both
     * screens together.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("WebViewActivity", "onReceive: " + intent);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalviTec.lastTrimTime = 0;

        registerReceiver(finishReceiver, new IntentFilter("cn.calvitec.aout2.finish.activity"));

        // The custom title must be requested before setContentView, and the title layout is set
        // after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_webview);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.help_activity_title_bar);

        // When the extra is missing or empty, the title view keeps whatever text the title bar
        // layout provides.
        final String title = getIntent().getStringExtra("HELP_TITLE");
        if (title != null && title.length() > 0) {
            final TextView titleTextView = findViewById(R.id.help_activity_help_text_view);
            titleTextView.setText(title);
        }

        final ImageView mBackImageView = findViewById(R.id.help_activity_back_image_view);
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("WebViewActivity", "mBackImageView onClick");
                finish();
            }
        });

        webView = findViewById(R.id.webview);
        // "HELP_URI" goes to loadUrl as given, with no check that the extra was supplied.
        final String uri = getIntent().getStringExtra("HELP_URI");
        webView.loadUrl(uri);
    }

    @Override
    public void onResume() {
        super.onResume();

        CalviTec.lastTrimTime = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(finishReceiver);
        // The WebView is destroyed only after the receiver is unregistered. Setting the field to
        // null drops this activity's reference to the destroyed view.
        webView.destroy();
        webView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
