/*
 * Shows the same scaled splash image and ad decision as ScreenSplash. Its exit path only finishes
 * this activity and starts nothing new. onCreate polls adReady after starting the ad-config load
 * with a ScreenSplash2Callback, then either shows a full-screen ad or schedules goToMain. The ad
 * listener and the pause and resume callbacks share canGoToMain, so finishing waits until the
 * activity is in the foreground.
 */
package cn.calvitec.aout2.splash;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.ads.AdUtils;
import app.splash.ScreenSplash2Callback;

import cn.calvitec.aout2.R;
import cn.calvitec.aout2.activity.CalviTec;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class ScreenSplash2 extends Activity {
    public ImageView splashImageView;
    public FrameLayout adContainer;
    public ImageView dummyImageView;

    public SplashAD splashAD;

    /**
     * This has the same role as in ScreenSplash. It is true while resumed and false while paused.
     * A dismissal while paused sets it, so the next onResume finishes the activity.
     */
    public boolean canGoToMain = false;
    public boolean adReady = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalviTec.lastTrimTime = 0;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_splash);

        adContainer = this.findViewById(R.id.ad_container);

        dummyImageView = this.findViewById(R.id.splash_dummy_image_view_id);
        splashImageView = this.findViewById(R.id.splash_image_view_id);

        final Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.splash);
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        final int width = dm.widthPixels, height = dm.heightPixels;

        // scaledHeight keeps the aspect ratio at full screen width: 1080 px wide with a 720x1280
        // image gives 1920. The 1.0 keeps the division fractional.
        int scaledHeight = (int) (1.0 * width / bm.getWidth() * bm.getHeight());
        final Bitmap bi = Bitmap.createScaledBitmap(bm, width, scaledHeight, true);

        // For example, a 1080x1920 screen with a 720x1440 image scales to 2160 px tall, which
        // exceeds 1920, so FIT_XY stretches the image to fit.
        if (scaledHeight > height) {
            splashImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        splashImageView.setBackgroundColor(Color.WHITE);
        splashImageView.setImageBitmap(bi);

        dummyImageView.setVisibility(View.GONE);

        // The default is true, so a first launch with nothing stored skips ads and finishes after
        // the delay.
        final boolean isAppFirstGuide = getSharedPreferences("CalviTecPreference", MODE_PRIVATE).getBoolean("isAppFirstGuide", true);

        adReady = false;
        AdUtils.loadAdConfig(new ScreenSplash2Callback(this));
        // wait up to about 4 s for the ad config callback
        try {
            // adReady is polled every 10 ms for up to 400 passes. The checks below run with
            // whatever CalviTec values are present when the loop ends.
            for (int i = 0; !adReady && i < 400; ++i) {
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Log.v("ScreenSplash2", "isAppFirstGuide " + isAppFirstGuide
                + ", getAdSDKInited " + CalviTec.sdkInitialized
                + ", allAdFlag " + CalviTec.adSwitch
                + ", misplash " + CalviTec.miSplash
                + ", splash " + CalviTec.splashAd
                + ", reward " + CalviTec.rewardAd
                + ", type " + CalviTec.adType
                + ", space " + 20);

        // Ads only after the first-run guide, with adSwitch "1" and splashAd not "0". Otherwise
        // the screen finishes after 500 ms.
        if (!isAppFirstGuide && "1".equals(CalviTec.adSwitch) && !"0".equals(CalviTec.splashAd)) {
            // The shared sdkInitialized flag prevents a second SDK initialization.
            if (!CalviTec.sdkInitialized) {
                CalviTec.initAdSdk(this);
            }
        } else {
            goToMainDelayed(500);
            return;
        }

        // A miSplash of "1" also skips the ad. Any splashAd other than "0" takes the same ad call.
        if (!"0".equals(CalviTec.splashAd) && !"1".equals(CalviTec.miSplash)) {
            // The ad is fetched and shown into adContainer, and adListener then decides when the
            // activity finishes.
            splashAD = new SplashAD(this, "YOUR_SPLASH_POS_ID", adListener, 0);
            splashAD.fetchFullScreenAdOnly();
            splashAD.showFullScreenAd(adContainer);
        } else {
            goToMainDelayed(500);
        }
    }

    public SplashADListener adListener = new SplashADListener() {
        @Override
        public void onADDismissed() {
            Log.i("ScreenSplash2", "onADDismissed");
            // This is the foreground check: finish now if resumed, otherwise set the flag so that
            // onResume finishes the activity.
            if (canGoToMain) {
                goToMain(ScreenSplash2.this);
            } else {
                canGoToMain = true;
            }
        }

        @Override
        public void onNoAD(AdError error) {
            Log.i("ScreenSplash2", "onNoAD");
            // With no ad to show, the activity finishes after 500 ms, the same as the no-ad
            // branches in onCreate.
            goToMainDelayed(500);
        }

        @Override
        public void onADPresent() {
            Log.i("ScreenSplash2", "onADPresent");
            splashImageView.setVisibility(View.GONE);
        }

        @Override
        public void onADClicked() {
            Log.i("ScreenSplash2", "onADClicked");
        }

        @Override
        public void onADTick(long millisUntilFinished) {
        }

        @Override
        public void onADExposure() {
            Log.i("ScreenSplash2", "onADExposure");
        }

        @Override
        public void onADLoaded(long expireTimestamp) {
            Log.i("ScreenSplash2", "onADLoaded");
        }
    };

    /**
     * The Handler is tied to the calling thread's Looper. The Runnable keeps this activity
     * reachable until it fires.
     */
    public final void goToMainDelayed(int delay) {
        Log.d("ScreenSplash2", "defaultSplashNoAd...");
        final Handler splashHandler = new Handler();
        splashHandler.postDelayed(new Runnable() {
            public void run() {
                goToMain(ScreenSplash2.this);
            }
        }, delay);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the user cannot leave before the ad completes or the delay fires.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Clears the flag so that a dismissal while in the background does not close this activity.
     */
    @Override
    public void onPause() {
        super.onPause();

        Log.i("ScreenSplash2", "onPause:" + canGoToMain);
        canGoToMain = false;
    }

    /**
     * Closes this activity if the ad was dismissed while it was in the background.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.i("ScreenSplash2", "onResume:" + canGoToMain);
        if (canGoToMain) {
            goToMain(this);
        } else {
            canGoToMain = true;
        }
        canGoToMain = true;
    }

    /**
     * This only finishes the given activity. Whatever is beneath it in the task comes back to the
     * front, and no new activity is started.
     */
    public static void goToMain(ScreenSplash2 context) {
        Log.d("ScreenSplash2", "goToMainActivity...");
        context.finish();
    }
}
