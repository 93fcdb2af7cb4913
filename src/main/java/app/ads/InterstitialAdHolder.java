/*
 * Loads and shows one interstitial ad from the com.qq.e ad SDK for a given Activity. The
 * constructor creates the ad, attaches the listeners and starts loading. When the SDK reports the
 * ad as received, adListener shows it at once if it is still valid. All other ad callbacks only
 * log, and the video media callbacks do nothing, so creating the holder is the whole usage.
 */
package app.ads;

import android.app.Activity;
import android.util.Log;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.listeners.NegativeFeedbackListener;
import com.qq.e.comm.util.AdError;

public class InterstitialAdHolder {

    public Activity activity;
    public UnifiedInterstitialAD interstitialAd;

    public InterstitialAdHolder(Activity activity) {
        this.activity = activity;

        if (interstitialAd != null) {
            interstitialAd.close();
            interstitialAd.destroy();
        }
        // Field initializers run before the constructor body, so adListener and mediaListener are
        // already non-null when passed here. The position id string is passed exactly as written.
        interstitialAd = new UnifiedInterstitialAD(activity, "YOUR_POS_ID", adListener); // 传入Activity
        interstitialAd.setNegativeFeedbackListener(new NegativeFeedbackListener() {
            @Override
            public void onComplainSuccess() {
                Log.i("TecentChapinAD", "onComplainSuccess");
            }
        });
        interstitialAd.setMediaListener(mediaListener);
        // Loading is asynchronous; the outcome arrives through adListener's onADReceive or onNoAD.
        interstitialAd.loadAD();
    }

    /**
     * The only callback with behavior is onADReceive, which shows the ad without waiting for any
     * other event. The rest log under one tag so the ad's life cycle can be followed in logcat.
     */
    public UnifiedInterstitialADListener adListener = new UnifiedInterstitialADListener() {
        @Override
        public void onADReceive() {
            Log.i("TecentChapinAD", "onADReceive");
            // Shows the ad only while the SDK still reports it valid, and checks interstitialAd
            // for null in case the callback arrives before the field is set.
            if (interstitialAd != null && interstitialAd.isValid()) {
                interstitialAd.show();
            }
        }
        @Override
        public void onVideoCached() {
            Log.i("TecentChapinAD", "onVideoCached");
        }
        @Override
        public void onNoAD(AdError error) {
            Log.i("TecentChapinAD", "onNoAD " + error);
        }
        @Override
        public void onADOpened() {
            Log.i("TecentChapinAD", "onADOpened");
        }
        @Override
        public void onADExposure() {
            Log.i("TecentChapinAD", "onADExposure");
        }
        @Override
        public void onADClicked() {
            Log.i("TecentChapinAD", "onADClicked");
        }
        @Override
        public void onADLeftApplication() {
            Log.i("TecentChapinAD", "onADLeftApplication");
        }
        @Override
        public void onADClosed() {
            Log.i("TecentChapinAD", "onADClosed");
        }
        @Override
        public void onRenderSuccess() {
            Log.i("TecentChapinAD", "onRenderSuccess");
        }
        @Override
        public void onRenderFail() {
            Log.i("TecentChapinAD", "onRenderFail");
        }
    };

    /**
     * Every video callback is empty, so video playback events are received but ignored.
     */
    public UnifiedInterstitialMediaListener mediaListener = new UnifiedInterstitialMediaListener() {
        @Override
        public void onVideoInit() {
        }
        @Override
        public void onVideoLoading() {
        }
        @Override
        public void onVideoReady(long duration) {
        }
        @Override
        public void onVideoStart() {
        }
        @Override
        public void onVideoPause() {
        }
        @Override
        public void onVideoComplete() {
        }
        @Override
        public void onVideoError(AdError error) {
        }
        @Override
        public void onVideoPageOpen() {
        }
        @Override
        public void onVideoPageClose() {
        }
    };
}
