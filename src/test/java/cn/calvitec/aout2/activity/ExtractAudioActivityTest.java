/*
 * Robolectric tests of ExtractAudioActivity. open() writes the first-run guide flag into shared
 * preferences, builds the activity through setup and drains the main looper. Tests click views by
 * id and read the results from the shadow's queue of started intents, the latest toast, the shown
 * dialogs and the activity's public fields. setUp adds an external storage folder that expected
 * paths are built from. Tests that lower SDK_INT rely on restoreSdk to raise it again.
 */
package cn.calvitec.aout2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.popup.AppGalleryLinkSpan;
import app.popup.PermissionSpan;
import app.popup.PrivacySpan;

import cn.calvitec.aout2.R;
import cn.calvitec.aout2.splash.ScreenSplash;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The main screen: first-run guide, opening, extraction results, sharing in, toolbox, menu and exit. */
@RunWith(RobolectricTestRunner.class)
public class ExtractAudioActivityTest {
    File storage;

    @Before
    public void setUp() {
        // The shadow registers this folder as external storage; storage keeps the root that
        // Environment reports, for building expected paths.
        ShadowEnvironment.addExternalDir("storage");
        storage = Environment.getExternalStorageDirectory();
    }

    @After
    public void restoreSdk() {
        // SDK_INT is a static field, so a value of 29 set by one test would otherwise stay for the
        // tests after it; each test ends at 35.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    ExtractAudioActivity open(boolean guideSeen, Intent intent) {
        // A stored true means the guide is still to show, hence the negation. commit() writes at
        // once, so the value is there before the activity reads it during setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("CalviTecPreference", 0).edit()
                .putBoolean("isAppFirstGuide", !guideSeen).commit();
        ExtractAudioActivity activity = Robolectric.buildActivity(ExtractAudioActivity.class, intent).setup().get();
        // Runs the work that setup posted to the main thread, such as dialogs, before the test
        // looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    ExtractAudioActivity mainScreen() {
        return open(true, null);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static <T> T span(TextView view, Class<T> type) {
        Spanned text = (Spanned) view.getText();
        // Takes the first span of that type; a text without one throws, which fails the test.
        return text.getSpans(0, text.length(), type)[0];
    }

    @Test
    public void firstRunGuide() {
        // With the guide not yet seen, the guide dialog is the latest one shown.
        ExtractAudioActivity activity = open(false, null);
        Dialog guide = ShadowDialog.getLatestDialog();
        ToggleButton tick = guide.findViewById(R.id.main_activity_fist_guide_privacy_button_id);
        TextView guideText = guide.findViewById(R.id.main_activity_fist_guide_text_view_id);

        // Each span's onClick is called with the guide text as its view; the permission link opens
        // WebViewActivity with the asset page in HELP_URI.
        span(guideText, PermissionSpan.class).onClick(guideText);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("file:///android_asset/permission_cn.html", page.getStringExtra("HELP_URI"));
        span(guideText, PrivacySpan.class).onClick(guideText);
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Accepting before the tick is set only shows a toast, and the guide stays open.
        guide.findViewById(R.id.main_activity_fist_guide_accept_btn_id).performClick();
        assertEquals(activity.getString(R.string.main_activity_accept_privacy_toast_text), ShadowToast.getTextOfLatestToast());
        assertTrue(guide.isShowing());

        // Clicking the privacy text sets the tick button.
        guide.findViewById(R.id.main_activity_privacy_text_view_id).performClick();
        assertTrue(tick.isChecked());
        // Once ticked, accepting dismisses the guide and stores the flag as false, so it is not
        // shown again.
        guide.findViewById(R.id.main_activity_fist_guide_accept_btn_id).performClick();
        assertFalse(guide.isShowing());
        assertFalse(activity.getSharedPreferences("CalviTecPreference", 0).getBoolean("isAppFirstGuide", true));

        // A fresh activity with the flag still unset shows the guide again; denying finishes the
        // activity.
        ExtractAudioActivity denied = open(false, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.main_activity_fist_guide_deny_btn_id).performClick();
        assertTrue(denied.isFinishing());
    }

    @Test
    public void openButtonPicksAVideoAndTheFormatSetsTheExtension() {
        ExtractAudioActivity activity = mainScreen();
        // The open button starts a picker for a result, so the request code is checked here and
        // used again below.
        activity.findViewById(R.id.extract_audio_activity_open_btn_id).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("video/*", picker.intent.getType());
        assertEquals(31415, picker.requestCode);

        // The picker's answer is a file Uri; the output takes the video's base name with the mp3
        // extension. The edit text shows the path relative to storage, while outFilePath holds the
        // full path.
        activity.onActivityResult(31415, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(storage, "Movies/clip.mp4"))));
        assertEquals(storage + "/Movies/clip.mp4", activity.videoPath);
        assertEquals("/cn.calvitec/aout/clip.mp3", text(activity, R.id.extract_audio_activity_file_path_edit_text_id));
        assertEquals(storage + "/cn.calvitec/aout/clip.mp3", activity.outFilePath);
        assertEquals(activity.getString(R.string.transcode_activity_prepare_extract_text),
                text(activity, R.id.extract_audio_activity_status_text_view_id));

        // Buttons and extensions are paired by index; each click keeps the base name and changes
        // only the extension.
        int[] buttons = {R.id.extract_audio_activity_m4a_radiobutton_id, R.id.extract_audio_activity_ogg_radiobutton_id,
                R.id.extract_audio_activity_wav_radiobutton_id, R.id.extract_audio_activity_flac_radiobutton_id};
        String[] extensions = {"m4a", "ogg", "wav", "flac"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals("/cn.calvitec/aout/clip." + extensions[i], text(activity, R.id.extract_audio_activity_file_path_edit_text_id));
        }
        // With no format checked, formatOutputPath gives the base path without any extension.
        activity.mRadioGroup.clearCheck();
        assertEquals(storage + "/cn.calvitec/aout/clip", activity.formatOutputPath(activity.outputBasePath));
    }

    @Test
    public void documentAndContentUrisResolveToPaths() {
        ExtractAudioActivity activity = mainScreen();
        // Registering a provider for each authority lets DocumentsContract.isDocumentUri accept
        // their document Uris.
        for (String authority : new String[] {"com.android.externalstorage.documents", "com.android.providers.downloads.documents"}) {
            ResolveInfo provider = new ResolveInfo();
            provider.providerInfo = new ProviderInfo();
            provider.providerInfo.authority = authority;
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
        }
        // A "primary:" id maps onto the storage root; an id from another volume leaves videoPath
        // null.
        activity.resolveVideoPath(DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Movies/a.mp4"));
        assertEquals(storage + "/Movies/a.mp4", activity.videoPath);
        activity.resolveVideoPath(DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "1234-5678:Movies/b.mp4"));
        assertNull(activity.videoPath);
        // A downloads id with the "raw:" prefix gives the path after the prefix, and the output
        // name follows that file's name.
        activity.resolveVideoPath(DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "raw:/data/c.mp4"));
        assertEquals("/data/c.mp4", activity.videoPath);
        assertEquals("/cn.calvitec/aout/c.mp3", text(activity, R.id.extract_audio_activity_file_path_edit_text_id));

        // A content Uri from an unknown provider sets videoPath to an empty string, not null, and
        // shows the failure toast.
        activity.resolveVideoPath(Uri.parse("content://unknown.provider/video/7"));
        assertEquals("", activity.videoPath);
        assertEquals(activity.getString(R.string.main_activity_open_video_failure_toast_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storagePermissionIsCheckedBeforeThePicker() {
        ExtractAudioActivity activity = mainScreen();
        // Denying the all-files app op makes the open button show a dialog instead of the picker;
        // confirming it opens the settings page for that access.
        activity.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        activity.findViewById(R.id.extract_audio_activity_open_btn_id).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confirm_button_id).performClick();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());

        // Before Android 11: the read permission is asked at most once in 48 hours, and the
        // picker waits for it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        activity.findViewById(R.id.extract_audio_activity_open_btn_id).performClick();
        // containsAll is used because the request may ask for more than these two.
        List<String> asked = Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.containsAll(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        assertFalse(pickerOpened(activity));

        // A second click inside the 48 hours still opens no picker.
        activity.findViewById(R.id.extract_audio_activity_open_btn_id).performClick();
        assertFalse(pickerOpened(activity));

        // A last request 49 hours ago lies outside the window, so the next click asks for exactly
        // the two permissions again.
        activity.getSharedPreferences("CalviTecPreference", 0).edit()
                .putLong("externalStoragePermissionTime", System.currentTimeMillis() - 49 * 3600 * 1000L).commit();
        activity.findViewById(R.id.extract_audio_activity_open_btn_id).performClick();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        // With read access granted, the click goes straight to the picker.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.extract_audio_activity_open_btn_id).performClick();
        assertTrue(pickerOpened(activity));
    }

    static boolean pickerOpened(Activity activity) {
        // Drains the queue of started-for-result intents and stops at the first picker. Other
        // intents are discarded, so each call sees only what was started since the previous one.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (Intent.ACTION_GET_CONTENT.equals(next.intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void transferWithoutAVideoShowsAToast() {
        ExtractAudioActivity activity = mainScreen();
        // Without a video, transfer only shows a toast, and transcodeState stays 100.
        activity.findViewById(R.id.extract_audio_activity_transfer_file_btn_id).performClick();
        assertEquals(activity.getString(R.string.main_activity_open_file_first_toast_text), ShadowToast.getTextOfLatestToast());
        assertEquals(100, activity.transcodeState);
    }

    @Test
    public void resultButtonsPlayInfoShareAndManage() throws Exception {
        ExtractAudioActivity activity = mainScreen();
        activity.onActivityResult(31415, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(storage, "clip.mp4"))));
        File out = new File(activity.outFilePath);
        // 2048 bytes, so the info popup shows the size as 2.00KB.
        Files.write(out.toPath(), new byte[2048]);

        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file://" + out), "video/*");
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "player";
        player.activityInfo.name = "Player";
        // A resolver for the view intent is registered so that play has an activity to start.
        // filterEquals compares action, data and type but not extras.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, player);
        activity.findViewById(R.id.extract_audio_activity_result_play_btn_id).performClick();
        assertTrue(view.filterEquals(shadowOf(activity).getNextStartedActivity()));

        // Every file descriptor source is mapped to the key "output", so the metadata added under
        // that key is what the retriever returns.
        DataSource.setFileDescriptorTransform((fd, offset) -> "output");
        // 3723500 ms is 3723.5 seconds, shown below as 01:02:03 with the fraction dropped; the
        // bitrate is shown with digit grouping and bps.
        ShadowMediaMetadataRetriever.addMetadata("output", MediaMetadataRetriever.METADATA_KEY_DURATION, "3723500");
        ShadowMediaMetadataRetriever.addMetadata("output", MediaMetadataRetriever.METADATA_KEY_BITRATE, "128000");
        activity.findViewById(R.id.extract_audio_activity_result_audio_info_btn_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.video_info_popup_file_name_text) + "clip.mp3",
                text(info, R.id.audio_info_popup_file_name_text_view_id));
        // 2048 / 1024 = 2.00KB; the three trailing spaces belong to the formatted text.
        assertEquals(activity.getString(R.string.main_activity_filesize_text) + "2.00KB   ",
                text(info, R.id.audio_info_popup_file_size_text_view_id));
        assertEquals(activity.getString(R.string.video_info_popup_file_path_text) + out,
                text(info, R.id.audio_info_popup_file_path_text_view_id));
        assertTrue(text(info, R.id.audio_info_popup_file_date_text_view_id).matches(".*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(activity.getString(R.string.video_info_popup_duration_text) + "01:02:03",
                text(info, R.id.audio_info_popup_duration_text_view_id));
        assertEquals(activity.getString(R.string.main_activity_aud_bitrate_text) + String.format("%,d", 128000) + " bps",
                text(info, R.id.audio_info_popup_bps_text_view_id));

        activity.findViewById(R.id.extract_audio_activity_result_share_btn_id).performClick();
        // The share button starts a chooser; the send intent it wraps sits in EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/*", share.getType());
        assertEquals(Uri.fromFile(out), share.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.extract_audio_activity_manage_aout_btn_id).performClick();
        assertEquals(ManageAoutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A failed read (here the path is a folder) keeps the last values; a file without tags
        // shows zeros.
        out.delete();
        out.mkdir();
        activity.findViewById(R.id.extract_audio_activity_result_audio_info_btn_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.video_info_popup_duration_text) + "01:02:03",
                text(ShadowDialog.getLatestDialog(), R.id.audio_info_popup_duration_text_view_id));
        out.delete();
        Files.write(out.toPath(), new byte[1]);
        // No metadata is registered under this key, so duration and bitrate come back empty.
        DataSource.setFileDescriptorTransform((fd, offset) -> "untagged");
        activity.findViewById(R.id.extract_audio_activity_result_audio_info_btn_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.video_info_popup_duration_text) + "00:00:00",
                text(ShadowDialog.getLatestDialog(), R.id.audio_info_popup_duration_text_view_id));
        assertEquals(activity.getString(R.string.main_activity_aud_bitrate_text) + "0 bps",
                text(ShadowDialog.getLatestDialog(), R.id.audio_info_popup_bps_text_view_id));
    }

    @Test
    public void aSharedVideoIsTakenOnceTheServiceIsBound() {
        File video = new File(storage, "shared.mp4");
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video));
        // The guide is marked as seen so that it does not cover the shared-video flow.
        RuntimeEnvironment.getApplication().getSharedPreferences("CalviTecPreference", 0).edit()
                .putBoolean("isAppFirstGuide", false).commit();
        ActivityController<ExtractAudioActivity> controller = Robolectric.buildActivity(ExtractAudioActivity.class, send).setup();
        ExtractAudioActivity activity = controller.get();
        // The first activity started is the splash screen. pendingUri is null after setup, so the
        // shared Uri was already taken into videoPath.
        assertEquals(ScreenSplash.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(video.getPath(), activity.videoPath);
        assertNull(activity.pendingUri);

        File next = new File(storage, "next.mp4");
        // newIntent delivers a second share to the running activity, which replaces videoPath and
        // the output name.
        controller.newIntent(new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(next)));
        assertEquals(next.getPath(), activity.videoPath);
        assertEquals("/cn.calvitec/aout/next.mp3", text(activity, R.id.extract_audio_activity_file_path_edit_text_id));
    }

    @Test
    public void toolboxDialogLinksToTheWebsite() {
        ExtractAudioActivity activity = mainScreen();
        // The advance button shows mAdvanceDialog; its guide text holds a link span that starts a
        // view intent.
        activity.findViewById(R.id.main_activity_advance_btn_id).performClick();
        Dialog toolbox = activity.mAdvanceDialog;
        TextView guide = toolbox.findViewById(R.id.toolbox_fist_guide_text_view_id);
        span(guide, AppGalleryLinkSpan.class).onClick(guide);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // Accepting dismisses the dialog and opens the website page.
        toolbox.findViewById(R.id.toolbox_guide_accept_btn_id).performClick();
        assertFalse(toolbox.isShowing());
        assertEquals(Uri.parse("http://www.vendor.example"), shadowOf(activity).getNextStartedActivity().getData());

        activity.findViewById(R.id.main_activity_advance_btn_id).performClick();
        // Denying only dismisses; no activity is started.
        activity.mAdvanceDialog.findViewById(R.id.toolbox_guide_deny_btn_id).performClick();
        assertFalse(activity.mAdvanceDialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void moreMenuOpensManageSettingsAndAbout() {
        ExtractAudioActivity activity = mainScreen();
        // Menu items and screens are paired by index. The menu is opened again on each pass
        // because a click on an item closes it.
        int[] items = {R.id.popup_window_vout_text_view_id, R.id.popup_window_settings_text_view_id, R.id.popup_window_about_text_view_id};
        Class<?>[] screens = {ManageAoutActivity.class, SettingsActivity.class, AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            activity.findViewById(R.id.pcaccl_activity_more_image_view).performClick();
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            menu.getContentView().findViewById(items[i]).performClick();
            assertFalse(menu.isShowing());
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        // With all-files access denied, the manage item shows the permission dialog instead of
        // opening the list.
        activity.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        activity.findViewById(R.id.pcaccl_activity_more_image_view).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_window_vout_text_view_id).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confirm_button_id).performClick();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());

        // Before Android 11, inside the 48-hour window, read access still lacking keeps the list shut.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        activity.getSharedPreferences("CalviTecPreference", 0).edit().putLong("externalStoragePermissionTime", System.currentTimeMillis())
                .putInt("readPhonePermissionTimes", 2).putInt("locationPermissionTimes", 2).commit();
        activity.findViewById(R.id.pcaccl_activity_more_image_view).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_window_vout_text_view_id).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backTwiceLeavesAndTheFinishBroadcastClosesEveryScreen() {
        ExtractAudioActivity activity = mainScreen();
        // A back press is a down and up pair. The first one only shows the exit toast; the second
        // finishes the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.main_activity_exit_program_toast_text), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());

        // Six screens are open at once, so the broadcast must reach each of them.
        Activity[] screens = {mainScreen(), Robolectric.setupActivity(ManageAoutActivity.class), Robolectric.setupActivity(SettingsActivity.class),
                Robolectric.setupActivity(AboutActivity.class), Robolectric.setupActivity(HelpActivity.class),
                Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("HELP_URI", "about:blank")).setup().get()};
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.calvitec.aout2.finish.activity"));
        // idle delivers the broadcast to the receivers on the main thread before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        for (Activity screen : screens) {
            // The class name is the failure message, so a screen that stays open is named.
            assertTrue(screen.getClass().getName(), screen.isFinishing());
        }
    }
}
