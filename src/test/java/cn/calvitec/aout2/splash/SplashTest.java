/*
 * Robolectric tests for the launch splash, the re-entry splash and the ad switches. A
 * MockWebServer stands in for the config server, reached through the JVM http proxy properties.
 * Each test queues one JSON reply and sets whether the first-run guide was seen, then checks which
 * activity is started after 500 ms of main looper time and how the static fields on CalviTec end
 * up. The proxy properties are cleared and the server shut down after each test. sdkInitialized is
 * reset before each test because static state outlives a test.
 */
package cn.calvitec.aout2.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.Looper;

import cn.calvitec.aout2.activity.CalviTec;
import cn.calvitec.aout2.activity.ExtractAudioActivity;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The splash screens and the ads, with the config server as a local proxy. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    MockWebServer server = new MockWebServer();

    @Before
    public void configServer() throws Exception {
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        CalviTec.sdkInitialized = false;
    }

    @After
    public void stop() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    void config(String json, boolean guideSeen) {
        server.enqueue(new MockResponse().setBody(json));
        // The stored isAppFirstGuide value is the inverse of guideSeen.
        RuntimeEnvironment.getApplication().getSharedPreferences("CalviTecPreference", 0).edit()
                .putBoolean("isAppFirstGuide", !guideSeen).commit();
    }

    /**
     * Advances the paused main looper clock by 500 ms so delayed work runs, then returns the class
     * name of the next started activity, or null if none was started.
     */
    static String next(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void theSplashLoadsTheConfigAndOpensTheMainScreen() {
        config("{\"flag\":\"1\"}", false);
        long start = System.currentTimeMillis();
        ScreenSplash splash = Robolectric.setupActivity(ScreenSplash.class);

        // Set-up must take under 3 s and make exactly one config request. With a config holding
        // only flag, the SDK is not initialised.
        assertTrue(System.currentTimeMillis() - start < 3000);
        assertEquals(1, server.getRequestCount());
        assertTrue(RuntimeEnvironment.getApplication() instanceof CalviTec);
        assertEquals(ExtractAudioActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
        assertFalse(CalviTec.sdkInitialized);
    }

    @Test
    public void withAdsOnTheSplashGetsNoAdAndCarriesOn() {
        // With misplash and splash present and the guide seen, the SDK is initialised, and the
        // splash still moves on to the main screen.
        config("{\"flag\":\"1\",\"misplash\":\"0\",\"splash\":\"2\"}", true);
        ScreenSplash splash = Robolectric.setupActivity(ScreenSplash.class);

        assertTrue(CalviTec.sdkInitialized);
        assertEquals(ExtractAudioActivity.class.getName(), next(splash));

        // Setting both ad switches on the main screen must not make it finish.
        CalviTec.adSwitch = "1";
        CalviTec.forceInsertAd = "1";
        ExtractAudioActivity main = Robolectric.setupActivity(ExtractAudioActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
    }

    @Test
    public void comingBackAfterTheIntervalShowsTheReentrySplash() {
        config("{\"flag\":\"1\",\"splash\":\"2\"}", true);
        CalviTec.refreshIntervalSeconds = 30;
        ActivityController<ExtractAudioActivity> main = Robolectric.buildActivity(ExtractAudioActivity.class).setup();

        main.pause().stop();
        // Trimming with TRIM_MEMORY_UI_HIDDEN while stopped records the time the app was hidden;
        // returning at once starts nothing.
        CalviTec.instance.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        main.restart().start().resume();
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        main.pause().stop();
        CalviTec.instance.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // Moving the recorded time back 31 s puts the gap past the 30 s interval. Resuming then
        // starts ScreenSplash2 and sets lastTrimTime to 0.
        CalviTec.lastTrimTime -= 31_000;
        main.restart().start().resume();
        assertEquals(ScreenSplash2.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, CalviTec.lastTrimTime);

        ScreenSplash2 splash = Robolectric.setupActivity(ScreenSplash2.class);
        // The re-entry splash starts no activity within 500 ms and finishes itself.
        assertNull(next(splash));
        assertTrue(splash.isFinishing());
    }
}
