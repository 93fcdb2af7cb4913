/*
 * Shows a full-width splash image, then either opens ExtractAudioActivity or shows a full-screen
 * splash ad first. onCreate scales and shows the image, starts an ad-config load with a callback
 * holding this activity, and blocks while polling adReady. It then reads the CalviTec fields to
 * decide between a delayed move to the main screen and showFullScreenAd. Ad outcomes come back
 * through adListener. A dismissal navigates through tryGoToMain, whose canGoToMain flag is shared
 * with onPause and onResume so the move happens only while the activity is in the foreground.
 */
package cn.calvitec.aout2.splash;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import app.splash.ScreenSplashCallback;

import cn.calvitec.aout2.R;
import cn.calvitec.aout2.activity.ExtractAudioActivity;
import cn.calvitec.aout2.activity.CalviTec;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.Random;

public class ScreenSplash extends Activity {
    public ImageView splashImageView;
    public FrameLayout adContainer;
    public ImageView dummyImageView;

    public SplashAD splashAD;

    /**
     * This flag is the foreground handshake. onResume sets it to true and onPause clears it. A
     * dismissal with it false only sets it, so the next onResume completes the navigation.
     */
    public boolean canGoToMain = false;
    /**
     * This is public so that code outside this class can set it. The loop in onCreate stops
     * waiting as soon as it turns true.
     */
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

        // scaledHeight holds the height that keeps the image's aspect ratio at full screen width.
        // The 1.0 keeps width / bm.getWidth() from truncating: a 1080 px wide screen and a
        // 720x1280 image give 1080 / 720 * 1280 = 1920.
        int scaledHeight = (int) (1.0 * width / bm.getWidth() * bm.getHeight());
        final Bitmap bi = Bitmap.createScaledBitmap(bm, width, scaledHeight, true);

        // If the aspect-correct height would not fit, the image is stretched to the view's bounds
        // instead. For example, a 1080x1920 screen with a 720x1440 image gives 2160 > 1920, which
        // selects FIT_XY.
        if (scaledHeight > height) {
            splashImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        splashImageView.setBackgroundColor(Color.WHITE);
        splashImageView.setImageBitmap(bi);

        dummyImageView.setVisibility(View.GONE);

        final String calviTecPreferenceName = "CalviTecPreference";
        final SharedPreferences appPreferences = getSharedPreferences(calviTecPreferenceName, MODE_PRIVATE);
        // With no saved value this reads true. The first launch therefore always takes the no-ad
        // path below.
        final boolean isAppFirstGuide = appPreferences.getBoolean("isAppFirstGuide", true);

        adReady = false;
        AdUtils.loadAdConfig(new ScreenSplashCallback(this));
        // wait up to about 4 s for the ad config callback
        try {
            // The loop checks adReady every 10 ms for up to 400 passes, on the thread running
            // onCreate. The decision below uses whatever CalviTec values are set by then, even if
            // the wait timed out.
            for (int i = 0; !adReady && i < 400; ++i) {
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Log.v("ScreenSplash", "isAppFirstGuide " + isAppFirstGuide
                + ", getAdSDKInited " + CalviTec.sdkInitialized
                + ", allAdFlag " + CalviTec.adSwitch
                + ", misplash " + CalviTec.miSplash
                + ", splash " + CalviTec.splashAd
                + ", insert " + CalviTec.forceInsertAd
                + ", reward " + CalviTec.rewardAd
                + ", type " + CalviTec.adType
                + ", space " + 20);

        // Ads are considered only after the first-run guide has been seen, with adSwitch "1" and
        // splashAd not "0". Otherwise the main screen opens after 500 ms and onCreate returns
        // here.
        if (!isAppFirstGuide && "1".equals(CalviTec.adSwitch) && !"0".equals(CalviTec.splashAd)) {
            // The ad SDK is initialized at most once per process, guarded by the shared
            // sdkInitialized flag.
            if (!CalviTec.sdkInitialized) {
                CalviTec.initAdSdk(this);
            }
        } else {
            goToMainDelayed(500);
            return;
        }

        // A miSplash of "1" also skips the ad. Every branch below ends in showFullScreenAd. A null
        // or non-numeric splashAd lands in the NumberFormatException catch and still shows it.
        if (!"0".equals(CalviTec.splashAd) && !"1".equals(CalviTec.miSplash)) {
            if ("2".equals(CalviTec.splashAd) || "3".equals(CalviTec.splashAd)) {
                showFullScreenAd();
            } else if ("9".equals(CalviTec.splashAd)) {
                new Random().nextBoolean();
                showFullScreenAd();
            } else {
                try {
                    final int value = Integer.valueOf(CalviTec.splashAd);
                    if (value >= 10 && value <= 90) {
                        new Random().nextInt(100);
                    }
                    showFullScreenAd();
                } catch (NumberFormatException e) {
                    showFullScreenAd();
                }
            }
        } else {
            goToMainDelayed(500);
        }
    }

    /**
     * These callbacks drive the ad path. onADPresent hides the splash image, onNoAD falls back to
     * a 500 ms delayed move to the main screen, and onADDismissed goes through the foreground
     * check in tryGoToMain.
     */
    public SplashADListener adListener = new SplashADListener() {
        @Override
        public void onADDismissed() {
            Log.i("ScreenSplash", "onADDismissed");
            tryGoToMain();
        }

        @Override
        public void onNoAD(AdError error) {
            Log.i("ScreenSplash", "onNoAD");
            goToMainDelayed(500);
        }

        @Override
        public void onADPresent() {
            Log.i("ScreenSplash", "onADPresent");
            splashImageView.setVisibility(View.GONE);
        }

        @Override
        public void onADClicked() {
            Log.i("ScreenSplash", "onADClicked");
        }

        @Override
        public void onADTick(long millisUntilFinished) {
        }

        @Override
        public void onADExposure() {
            Log.i("ScreenSplash", "onADExposure");
        }

        @Override
        public void onADLoaded(long expireTimestamp) {
            Log.i("ScreenSplash", "onADLoaded");
        }
    };

    /**
     * new Handler() binds to the calling thread's Looper. The posted Runnable holds this activity
     * until it runs, then starts the main screen and finishes.
     */
    public final void goToMainDelayed(int delay) {
        Log.d("ScreenSplash", "defaultSplashNoAd...");
        final Handler splashHandler = new Handler();
        splashHandler.postDelayed(new Runnable() {
            public void run() {
                goToMainActivity(ScreenSplash.this);
            }
        }, delay);
    }

    /**
     * A new SplashAD is created on each call with adListener. The ad is fetched and shown into
     * adContainer, and navigation then waits for a listener callback.
     */
    public final void showFullScreenAd() {
        splashAD = new SplashAD(this, "YOUR_SPLASH_POS_ID", adListener, 0);
        splashAD.fetchFullScreenAdOnly();
        splashAD.showFullScreenAd(adContainer);
    }

    /**
     * This opens the main screen without checking canGoToMain. It is used only by the delayed
     * path, where no ad is on screen.
     */
    public static void goToMainActivity(ScreenSplash splash) {
        Log.d("ScreenSplash", "goToMainActivity...");

        Intent intent = new Intent(splash, ExtractAudioActivity.class);
        splash.startActivity(intent);

        splash.finish();
    }

    /**
     * A dismissal while in the foreground navigates at once. While paused, the call only sets the
     * flag, and onResume later calls back in with it true, so the navigation runs then.
     */
    public final void tryGoToMain() {
        if (canGoToMain) {
            Log.d("ScreenSplash", "goToMainActivity...");

            Intent intent = new Intent(this, ExtractAudioActivity.class);
            startActivity(intent);

            finish();
        } else {
            canGoToMain = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so Back cannot leave the splash while the decision or
        // the ad is pending.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Clears the flag so that a dismissal while in the background does not open the main activity.
     */
    @Override
    public void onPause() {
        super.onPause();

        Log.i("ScreenSplash", "onPause:" + canGoToMain);
        canGoToMain = false;
    }

    /**
     * Opens the main activity if the ad was dismissed while this activity was in the background.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.i("ScreenSplash", "onResume:" + canGoToMain);
        if (canGoToMain) {
            tryGoToMain();
        }
        canGoToMain = true;
    }
}
