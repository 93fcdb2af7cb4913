/*
 * Robolectric tests that run a real extraction through the Transcode service bound to the main
 * screen. They check the status text, progress, output files, vibration, the keep-screen-on flag
 * and the foreground notification. Setup marks the guide as seen, creates the service and
 * registers its binder so the activity's bindService reaches it, then builds the activity and
 * idles the main looper. pick hands a file to onActivityResult, and waitForEnd polls while
 * transcodeState is 101, idling the main looper so posted callbacks reach the activity. Output is
 * expected under cn.calvitec/aout in external storage.
 */
package cn.calvitec.aout2.transcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.calvitec.aout2.R;
import cn.calvitec.aout2.activity.ExtractAudioActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The real ffmpeg run by the bound Transcode service. */
@RunWith(RobolectricTestRunner.class)
public class TranscodeTest {
    Transcode service;
    ActivityController<ExtractAudioActivity> controller;
    ExtractAudioActivity activity;
    File outDir;

    @Before
    public void openMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("CalviTecPreference", 0).edit().putBoolean("isAppFirstGuide", false).commit();
        service = Robolectric.setupService(Transcode.class);
        // Robolectric does not bind services on its own. Mapping this component to the binder
        // makes bindService connect to this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Transcode.class),
                service.onBind(new Intent(app, Transcode.class)));
        controller = Robolectric.buildActivity(ExtractAudioActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        outDir = new File(Environment.getExternalStorageDirectory(), "cn.calvitec/aout");
        ShadowEnvironment.addExternalDir("storage");
    }

    void pick(File video) {
        activity.onActivityResult(31415, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
    }

    File video() throws Exception {
        // Copies the clip.mp4 test resource into external storage, replacing any earlier copy, so
        // each test starts from the same input.
        File video = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        try (InputStream in = getClass().getResourceAsStream("/clip.mp4")) {
            Files.copy(in, video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return video;
    }

    void waitForEnd() throws InterruptedException {
        // At most 600 polls of 50 ms, about 30 s; if the state is still 101 after that, the method
        // returns anyway and the following asserts decide.
        for (int i = 0; i < 600 && activity.transcodeState == 101; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void clickTransfer() {
        activity.findViewById(R.id.extract_audio_activity_transfer_file_btn_id).performClick();
    }

    @Test
    public void extractsTheAudioWithProgressAndVibration() throws Exception {
        pick(video());
        clickTransfer();
        // Right after the click the state is 101, and with default settings the keep-screen-on
        // flag is set.
        assertEquals(101, activity.transcodeState);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        waitForEnd();

        // Once done, the status reads finished, the progress reads 100% and the bar is full.
        // clip.mp4 yields a non-empty clip.mp3, and the device vibrates for 1000 ms.
        assertEquals(activity.getString(R.string.transcode_activity_done_extract_text),
                text(R.id.extract_audio_activity_status_text_view_id));
        assertEquals("100%", text(R.id.extract_audio_activity_progress_text_view_id));
        assertEquals(100, activity.mProgressBar.progress);
        File mp3 = new File(outDir, "clip.mp3");
        assertTrue(mp3.length() > 0);
        assertEquals(1000, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        // The keep-screen-on flag is still set after the extraction ends.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void settingsOffNeitherVibrateNorKeepTheScreenOn() throws Exception {
        // With both switches stored off, there is no vibration and the keep-screen-on flag is
        // never set.
        activity.getSharedPreferences("CalviTecPreference", 0).edit()
                .putBoolean("isVibrator", false).putBoolean("isKeepScreenOn", false).commit();
        pick(video());
        clickTransfer();
        waitForEnd();

        assertEquals(0, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void existingOutputIsOverwrittenOrGetsANewName() throws Exception {
        pick(video());
        outDir.mkdirs();
        File old = new File(outDir, "clip.mp3");
        Files.write(old.toPath(), new byte[] {1});

        // An existing clip.mp3 makes the click show a dialog. Confirming overwrites the file, so
        // the 1-byte file grows.
        clickTransfer();
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confirm_button_id)).performClick();
        waitForEnd();
        assertTrue(old.length() > 1);

        // Cancelling instead chooses a free name with "(1)" before the extension. The path field
        // shows it relative to external storage, and the job writes that file.
        clickTransfer();
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_cancel_button_id)).performClick();
        assertEquals("/cn.calvitec/aout/clip(1).mp3", text(R.id.extract_audio_activity_file_path_edit_text_id));
        waitForEnd();
        assertTrue(new File(outDir, "clip(1).mp3").length() > 0);
    }

    @Test
    public void anInputThatIsNoVideoFailsAndLeavesNoEmptyOutput() throws Exception {
        File notVideo = new File(Environment.getExternalStorageDirectory(), "notes.mp4");
        // A text file named .mp4 makes the extraction fail. The failure status is shown and no
        // notes.mp3 is left behind.
        Files.write(notVideo.toPath(), "not a video".getBytes());
        pick(notVideo);
        clickTransfer();
        waitForEnd();

        assertEquals(activity.getString(R.string.transcode_activity_extract_failure_text),
                text(R.id.extract_audio_activity_status_text_view_id));
        assertFalse(new File(outDir, "notes.mp3").exists());
    }

    @Test
    public void leavingDuringAnExtractionPutsTheServiceInTheForeground() throws Exception {
        pick(video());
        clickTransfer();
        // Pausing while the job runs puts the service in the foreground, with a notification whose
        // content intent opens the main screen. Foreground is stopped once the job ends.
        controller.pause();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(ExtractAudioActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        waitForEnd();
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
