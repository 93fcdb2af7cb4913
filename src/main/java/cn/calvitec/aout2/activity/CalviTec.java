/*
 * Sets up process-wide state when the app starts: it stores itself in the static instance field,
 * logs the package version, installs a StrictMode VM policy and starts the GDT ad SDK unless the
 * first-run guide flag is still true. The public static fields hold ad settings and shared state
 * that screens read and write directly. initAdSdk takes any Context and chooses the
 * personalized-ad state from the stored do-not-track choice and adTraceSetting. onTrimMemory
 * records when the app UI was hidden in lastTrimTime.
 */
package cn.calvitec.aout2.activity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;

import java.util.HashMap;

public class CalviTec extends Application {

    private final static String LOG_TAG = "CalviTec";
    public static String appTag;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup, so the static instance is usable by anything that runs
        // from here on.
        instance = this;

        Log.i(LOG_TAG, "Using Debug Log:\ttrue");
        Log.i(LOG_TAG, "App Version:\t" + getAppVersion(this));
        getAppVersion(this);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        // 首次引导页时不初始化广告SDK
        SharedPreferences preferences = getSharedPreferences("CalviTecPreference", MODE_PRIVATE);

        // isAppFirstGuide defaults to true, so on a fresh install with no stored value the ad SDK
        // is not started here.
        if(!(preferences.getBoolean("isAppFirstGuide", true))){
            initAdSdk(this);
        }
    }

    public static CalviTec instance;

    // Ad settings from the config server, under its keys flag, misplash, splash, insert, type and
    // reward.
    public static String adSwitch = "1";
    public static String miSplash = "0";
    public static String splashAd = "2";
    public static String forceInsertAd = "0";
    public static String adType = "1";
    public static String rewardAd = "2";
    
    /** 广告追踪设置开关
     *
     */
    public static String adTraceSetting = "1";
    public static int refreshIntervalSeconds = 30;
    public static long lastTrimTime;
    public static boolean sdkInitialized;
    public static Uri selectedMedia;

    public static Uri getDefaultUri(){
        return null;
    }

    /**
     * Applies privacy settings, starts the SDK, then sets the personalized state from preferences
     * and marks sdkInitialized.
     */
    public static void initAdSdk(final Context context){
        final SharedPreferences preferences = context.getSharedPreferences("CalviTecPreference", MODE_PRIVATE);

        GlobalSetting.setEnableCollectAppInstallStatus(false);// 不收集应用安装信息

        // State 0 is set before init; the final value is chosen after init from the preference and
        // adTraceSetting.
        GlobalSetting.setPersonalizedState(0);

        // Of the four privacy items, only android_id may be read by the SDK.
        HashMap<String, Boolean> agreeReadInfoMap = new HashMap<>();
        agreeReadInfoMap.put("mac_address", false);
        agreeReadInfoMap.put("android_id", true);
        agreeReadInfoMap.put("mipaddr",false);
        agreeReadInfoMap.put("wipaddr", false);

        GlobalSetting.setAgreeReadPrivacyInfo(agreeReadInfoMap);
        GDTAdSdk.init( context , "YOUR_GDT_APP_ID");

        boolean isAdDoNotTrace = preferences.getBoolean("isAdDoNotTrace", false);

        // 1 turns personalized ads off: the user's do-not-track choice, where the config allows it.
        if (isAdDoNotTrace && "1".equals(CalviTec.adTraceSetting)) {
            GlobalSetting.setPersonalizedState(1);
        } else {
            GlobalSetting.setPersonalizedState(0);
        }
        // Set only after all steps above complete, so it stays false if any of them throws.
        CalviTec.sdkInitialized = true;
    }
    
    /**
     * Returns the package name and version code joined by a colon, e.g. versionCode 12 gives
     * "cn.calvitec.aout2:12"; a missing package is rethrown unchecked, which would end onCreate.
     */
    public static String getAppVersion(Context context) {
        try {
            int versionCode = context.getPackageManager().getPackageInfo("cn.calvitec.aout2", 0).versionCode;
            return "cn.calvitec.aout2" + ":" + String.valueOf(versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(LOG_TAG, "Could not retrieve package info", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.v(LOG_TAG, "onTrimMemory level " + level);

        // Only the UI-hidden level records a time; other trim levels are just logged.
        if(level == TRIM_MEMORY_UI_HIDDEN){
            CalviTec.lastTrimTime = System.currentTimeMillis();
        }
    }
}
