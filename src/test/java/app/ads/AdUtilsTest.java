/*
 * Tests AdUtils.loadAdConfig against a MockWebServer. The JVM's http.proxy properties send plain
 * HTTP requests to that server, so the request for the config server arrives locally. Before each
 * test, proxy() sets the static ad settings to known values that differ from CONFIG. One test
 * checks that a 200 JSON answer replaces every setting; the other checks that an error status or a
 * non-JSON body leaves them unchanged. load() blocks on a latch until the success or error
 * callback arrives.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.calvitec.aout2.activity.CalviTec;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad config is posted to the config server, here a local one reached as the proxy. */
@RunWith(RobolectricTestRunner.class)
public class AdUtilsTest {
    /**
     * Every value differs from what proxy() sets, so each assert in the first test proves that a
     * field was overwritten.
     */
    static final String CONFIG = "{\"flag\":\"0\",\"misplash\":\"1\",\"splash\":\"9\",\"insert\":\"1\",\"type\":\"3\","
            + "\"reward\":\"4\",\"probeAdMinutes\":45,\"trace\":\"0\"}";

    MockWebServer server = new MockWebServer();
    String outcome;
    /**
     * Count 1: either callback releases the waiting load().
     */
    CountDownLatch answered = new CountDownLatch(1);

    @Before
    public void proxy() throws Exception {
        server.start();
        // Clients that use Java's default proxy selector honour these properties, which route
        // plain HTTP to the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        CalviTec.adSwitch = "1";
        CalviTec.miSplash = "0";
        CalviTec.splashAd = "2";
        CalviTec.forceInsertAd = "0";
        CalviTec.adType = "1";
        CalviTec.rewardAd = "2";
        CalviTec.refreshIntervalSeconds = 30;
        CalviTec.adTraceSetting = "1";
    }

    @After
    public void stop() throws Exception {
        // Cleared so that later tests in the same JVM are not sent to a server that is shut down.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    void load() throws InterruptedException {
        AdUtils.loadAdConfig(new AdConfigCallback() {
            public void onSuccess() {
                outcome = "success";
                answered.countDown();
            }

            public void onError() {
                outcome = "error";
                answered.countDown();
            }

            // Not counted down; only onSuccess or onError ends the wait.
            public void onComplete() {
            }
        });
        // A callback that never arrives fails the test after 10 seconds instead of hanging it.
        assertTrue(answered.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void theConfigIsPostedAndApplied() throws Exception {
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(CONFIG));
        load();

        assertEquals("success", outcome);
        String[] settings = {CalviTec.adSwitch, CalviTec.miSplash, CalviTec.splashAd, CalviTec.forceInsertAd,
                CalviTec.adType, CalviTec.rewardAd, CalviTec.adTraceSetting};
        // The expected words follow the order of the settings array: switch, splash flags, insert,
        // type, reward, trace.
        assertEquals("0 1 9 1 3 4 0", String.join(" ", settings));
        assertEquals(45, CalviTec.refreshIntervalSeconds);
        RecordedRequest request = server.takeRequest();
        // The request line carries the absolute URL because the request reached the server as a
        // proxy request; the body is the form field the loader posts.
        assertEquals("POST http://www.vendor.example/adaout2/newapi.php HTTP/1.1", request.getRequestLine());
        assertEquals("ui_type=xx", request.getBody().readUtf8());
    }

    @Test
    public void anAnswerOtherThan200OrNotJsonChangesNothing() throws Exception {
        // Two failure cases: status 500 with a valid body, and status 200 with an HTML body.
        for (MockResponse answer : new MockResponse[] {new MockResponse().setResponseCode(500).setBody(CONFIG),
                new MockResponse().setBody("<html>busy</html>")}) {
            server.enqueue(answer);
            // Reset on each pass because the latch from the previous pass is already at zero and
            // would not wait.
            answered = new CountDownLatch(1);
            outcome = null;
            load();

            assertEquals("error", outcome);
            assertEquals("1", CalviTec.adSwitch);
            assertEquals(30, CalviTec.refreshIntervalSeconds);
        }
    }
}
