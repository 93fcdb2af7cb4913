/*
 * Tests MediaScanner's folder scan with a MediaScannerConnection subclass that records scanFile
 * and disconnect calls instead of reaching the system scanner. The client callbacks are driven by
 * hand: connecting starts the walk of pendingFile, and each scan completion is fed back with the
 * recorded name.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaScannerConnection;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The media scan that follows an extraction or a delete: a folder is walked and scanned whole. */
@RunWith(RobolectricTestRunner.class)
public class MediaScannerTest {
    @Test
    public void theConnectionClosesOnlyAfterTheLastFileOfAFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "aout");
        // One file at the top and one in a subfolder, so the walk must recurse.
        new File(dir, "sub").mkdirs();
        Files.write(new File(dir, "a.mp3").toPath(), new byte[1]);
        Files.write(new File(dir, "sub/b.mp3").toPath(), new byte[1]);
        List<String> calls = new ArrayList<>();
        MediaScanner media = new MediaScanner(app);
        media.scanner = new MediaScannerConnection(app, media.client) {
            public void scanFile(String path, String mimeType) {
                calls.add(new File(path).getName());
            }

            public void disconnect() {
                calls.add("disconnect");
            }
        };
        media.pendingFile = dir;
        media.client.onMediaScannerConnected();
        // After the first completion there are still only two calls, so no disconnect has happened
        // while a file is left.
        media.client.onScanCompleted(calls.get(0), null);
        assertEquals(2, calls.size());
        media.client.onScanCompleted(calls.get(1), null);
        assertTrue(calls.containsAll(Arrays.asList("a.mp3", "b.mp3")));
        // The disconnect comes third, only after the second file completes.
        assertEquals(Arrays.asList(3, "disconnect"), Arrays.asList(calls.size(), calls.get(2)));
    }
}
