/*
 * Robolectric tests for the screen that lists extracted audio files under cn.calvitec/aout in
 * external storage. They cover ordering, size text, ticks, delete, share, the dismissable note,
 * the long-press popup and rename. Before each test, two files are written with set sizes and
 * modification times, and async tasks are made to run inline so the list loads during setup. open
 * builds the activity, idles the main looper so posted work runs, then has the shadow list create
 * its child views so rows can be fetched with getChildAt. column reads one key from every row map
 * in mFileList, the model the asserts check alongside the views.
 */
package cn.calvitec.aout2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calvitec.aout2.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The list of extracted files. */
@RunWith(RobolectricTestRunner.class)
public class ManageAoutActivityTest {
    File dir;
    File older;
    File newer;

    @Before
    public void files() throws Exception {
        // Runs each AsyncTask's background work on the calling thread, so the file scan happens
        // inside setupActivity; one test swaps this for a queue.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        dir = new File(Environment.getExternalStorageDirectory(), "cn.calvitec/aout");
        // older is 1024 bytes with the earlier time and newer is 10 bytes with the later time.
        // Newest-first order (b, a) therefore differs from name order (a, b) and matches neither
        // ascending size order.
        older = file("a.mp3", 1024, 1_000_000L);
        newer = file("b.m4a", 10, 2_000_000L);
    }

    /**
     * Creates the folder if needed, writes size zero bytes, and sets the modification time, given
     * in milliseconds since the epoch.
     */
    File file(String name, int size, long modified) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[size]);
        file.setLastModified(modified);
        return file;
    }

    ManageAoutActivity open() {
        ManageAoutActivity activity = Robolectric.setupActivity(ManageAoutActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Without a real layout pass the list has no child views; populateItems creates them from
        // the adapter.
        shadowOf(activity.mGridView).populateItems();
        return activity;
    }

    /**
     * Values come back in mFileList order, which the tests treat as the displayed order.
     */
    static List<Object> column(ManageAoutActivity activity, String key) {
        List<Object> values = new ArrayList<>();
        for (Map<String, Object> row : activity.mFileList) {
            values.add(row.get(key));
        }
        return values;
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    @Test
    public void listNewestFirstWithSizeIconAndTicks() {
        ManageAoutActivity activity = open();
        // b.m4a (2,000,000 ms) comes before a.mp3 (1,000,000 ms). A 10-byte file shows "10B" and a
        // 1024-byte file shows "1.00KB", each followed by three spaces.
        assertEquals(Arrays.asList("b.m4a", "a.mp3"), column(activity, "gridview_filename"));
        assertEquals(Arrays.asList("10B   ", "1.00KB   "), column(activity, "gridview_filesize"));
        View row = activity.mGridView.getChildAt(1);
        assertEquals("a.mp3", ((TextView) row.findViewById(R.id.manage_vout_activity_gridview_item_filename_id)).getText());
        assertTrue(((ImageView) row.findViewById(R.id.manage_vout_activity_gridview_item_img_id)).getDrawable() instanceof BitmapDrawable);

        // Tapping row 1 ticks it in the model. The views are then rebuilt to show the row's
        // checkbox follows the model.
        activity.mGridView.performItemClick(row, 1, 1);
        assertEquals(Arrays.asList(false, true), column(activity, "gridview_checkbox"));
        shadowOf(activity.mGridView).populateItems();
        assertTrue(((CheckBox) activity.mGridView.getChildAt(1).findViewById(R.id.manage_vout_activity_gridview_item_checkbox_id)).isChecked());

        // From a partial selection the button ticks every row; pressed again with all rows ticked,
        // it clears them.
        click(activity.getWindow().getDecorView(), R.id.manage_vout_activity_allselect_btn_id2);
        assertEquals(Arrays.asList(true, true), column(activity, "gridview_checkbox"));
        click(activity.getWindow().getDecorView(), R.id.manage_vout_activity_allselect_btn_id2);
        assertEquals(Arrays.asList(false, false), column(activity, "gridview_checkbox"));
    }

    @Test
    public void deleteTheTickedAfterAConfirm() {
        ManageAoutActivity activity = open();
        View screen = activity.getWindow().getDecorView();
        // With nothing ticked, delete only shows a toast.
        click(screen, R.id.manage_vout_activity_delete_btn_id);
        assertEquals(activity.getString(R.string.manage_aout_activity_noselect_toast_text), ShadowToast.getTextOfLatestToast());

        activity.mGridView.performItemClick(activity.mGridView.getChildAt(1), 1, 1);
        click(screen, R.id.manage_vout_activity_delete_btn_id);
        // Cancel in the confirm dialog leaves the ticked file on disk.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.custom_dialog_cancel_button_id);
        assertTrue(older.exists());

        click(screen, R.id.manage_vout_activity_delete_btn_id);
        // Confirm deletes only the ticked file, removes its row from the model, and passes its
        // path to the media scanner.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.custom_dialog_confirm_button_id);
        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertEquals(Arrays.asList("b.m4a"), column(activity, "gridview_filename"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(older.getPath()));
    }

    @Test
    public void shareTheTickedOneOrMany() {
        ManageAoutActivity activity = open();
        View screen = activity.getWindow().getDecorView();
        // With nothing ticked, share only shows a toast.
        click(screen, R.id.manage_vout_activity_share_btn_id);
        assertEquals(activity.getString(R.string.manage_aout_activity_noselect_share_toast_text), ShadowToast.getTextOfLatestToast());

        activity.mGridView.performItemClick(activity.mGridView.getChildAt(0), 0, 0);
        click(screen, R.id.manage_vout_activity_share_btn_id);
        // The started intent carries the send intent in EXTRA_INTENT. One ticked file gives
        // ACTION_SEND with a single stream URI.
        Intent one = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertEquals(Uri.fromFile(newer), one.getParcelableExtra(Intent.EXTRA_STREAM));

        click(screen, R.id.manage_vout_activity_allselect_btn_id2);
        click(screen, R.id.manage_vout_activity_share_btn_id);
        // With both rows ticked, ACTION_SEND_MULTIPLE carries both URIs in list order, newest
        // first.
        Intent many = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, many.getAction());
        assertEquals(Arrays.asList(Uri.fromFile(newer), Uri.fromFile(older)), many.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theNotesXHidesItForGood() {
        ManageAoutActivity activity = open();
        // The note starts visible and its X hides it. A newly opened screen keeps it hidden, so
        // the choice is stored beyond the activity instance.
        assertEquals(View.VISIBLE, activity.mNoteLayout.getVisibility());
        activity.mXImageView.performClick();
        assertEquals(View.GONE, activity.mNoteLayout.getVisibility());
        assertEquals(View.GONE, open().mNoteLayout.getVisibility());
    }

    /**
     * Calls the long-click listener directly with the row's view, then returns the popup the
     * application showed most recently.
     */
    PopupWindow longPress(ManageAoutActivity activity, int position) {
        ListView list = activity.mGridView;
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void longPressPlaysSharesAndShowsInfo() {
        ManageAoutActivity activity = open();
        // Play on row 1 (a.mp3) starts ACTION_VIEW with the file's path as data.
        click(longPress(activity, 1).getContentView(), R.id.batch_popup_window_play_text_view_id);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(older.getPath(), play.getData().getPath());

        click(longPress(activity, 1).getContentView(), R.id.batch_popup_window_share_text_view_id);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(older), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // The metadata shadow keys entries by data source. This transform maps any file descriptor
        // the retriever receives to the key "older", so the metadata added next applies to it.
        DataSource.setFileDescriptorTransform((fd, offset) -> "older");
        ShadowMediaMetadataRetriever.addMetadata("older", MediaMetadataRetriever.METADATA_KEY_DURATION, "90000000");
        ShadowMediaMetadataRetriever.addMetadata("older", MediaMetadataRetriever.METADATA_KEY_BITRATE, "64000");
        click(longPress(activity, 1).getContentView(), R.id.batch_popup_window_info_text_view_id);
        // Idling runs work posted to the main looper before the dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.video_info_popup_file_name_text) + "a.mp3",
                ((TextView) info.findViewById(R.id.audio_info_popup_file_name_text_view_id)).getText().toString());
        // The duration of 90,000,000 ms (25 hours) is expected to read 01:00:00.
        assertEquals(activity.getString(R.string.video_info_popup_duration_text) + "01:00:00",
                ((TextView) info.findViewById(R.id.audio_info_popup_duration_text_view_id)).getText().toString());

        // Row 0 now resolves to the key "untagged", which has no metadata, and the missing bitrate
        // reads "0 bps".
        DataSource.setFileDescriptorTransform((fd, offset) -> "untagged");
        click(longPress(activity, 0).getContentView(), R.id.batch_popup_window_info_text_view_id);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.main_activity_aud_bitrate_text) + "0 bps",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.audio_info_popup_bps_text_view_id)).getText().toString());
    }

    @Test
    public void selectAllWhileTheListLoadsLeavesTheNewRowsUnticked() {
        List<Runnable> background = new ArrayList<>();
        // Background work is only queued here, so the test decides when the file scan runs
        // relative to the select-all press.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ManageAoutActivity activity = Robolectric.setupActivity(ManageAoutActivity.class);
        // Runs the queued list load by hand. The press below then lands before the main looper is
        // idled, and the rows delivered after it stay unticked.
        background.get(0).run();
        click(activity.getWindow().getDecorView(), R.id.manage_vout_activity_allselect_btn_id2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(false, false), column(activity, "gridview_checkbox"));
    }

    @Test
    public void renameRefusesAnEmptyOrTakenNameAndReloadsTheList() throws Exception {
        // A third, newest file makes the order c.mp3, b.m4a, a.mp3, so row 2 is a.mp3 and the name
        // "c" is already taken.
        file("c.mp3", 1, 3_000_000L);
        ManageAoutActivity activity = open();
        click(longPress(activity, 2).getContentView(), R.id.batch_popup_window_rename_text_view_id);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.rename_dialog_filename_edit_text_id);
        // The edit field holds the base name without its extension, and the title ends with the
        // extension in parentheses.
        assertEquals("a", name.getText().toString());
        assertTrue(((TextView) rename.findViewById(R.id.rename_dialog_title_text_view_id)).getText().toString().endsWith("(.mp3)"));

        // A name of only spaces is refused with a toast. The name "c" would give c.mp3, which
        // exists, so it is refused and the dialog stays open.
        name.setText("  ");
        click(rename.getWindow().getDecorView(), R.id.rename_dialog_confirm_button_id);
        assertEquals(activity.getString(R.string.rename_no_file_name_toast_text), ShadowToast.getTextOfLatestToast());
        name.setText("c");
        click(rename.getWindow().getDecorView(), R.id.rename_dialog_confirm_button_id);
        assertEquals(activity.getString(R.string.rename_file_name_exist_toast_text), ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isShowing());

        name.setText("d");
        click(rename.getWindow().getDecorView(), R.id.rename_dialog_confirm_button_id);
        // After idling, the dialog is closed, a.mp3 is gone, d.mp3 exists and the list model holds
        // d.mp3.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rename.isShowing());
        assertFalse(older.exists());
        assertTrue(new File(dir, "d.mp3").exists());
        assertTrue(column(activity, "gridview_filename").contains("d.mp3"));
    }
}
