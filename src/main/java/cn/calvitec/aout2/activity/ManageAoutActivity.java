/*
 * Lists the audio files found under cn.calvitec/aout/ on external storage, newest first, and lets
 * the user select them for deletion or sharing. LoadFilesTask collects the files off the main
 * thread into row maps, then on the main thread copies them into mFileList and builds a
 * SimpleAdapter over that same list. Each row map holds the path, name, formatted size, icon and a
 * Boolean under "gridview_checkbox", and every click handler reads or flips that key, then calls
 * notifyDataSetChanged. A long press opens a popup with play, share, info and rename actions for
 * one file. A broadcast on the finish action closes the screen; its receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package cn.calvitec.aout2.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.popup.ManageCancelListener;
import app.popup.ManageConfirmListener;
import app.popup.RightPopupWindow;
import app.popup.PlayClickListener;
import app.popup.ShareClickListener;
import app.popup.AudioInfoClickListener;
import app.popup.RenameClickListener;
import app.popup.FileInfoPopup;
import app.base.common.popup.GridViewBinder;
import app.ads.AdUtils;
import app.media.ConfirmDialog;

import cn.calvitec.aout2.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 管理所有生成的音频文件的列表页
 */
public class ManageAoutActivity extends Activity {
    /**
     * The view fields are looked up once in onCreate and used by the click handlers below.
     */
    public ImageView mBackImageView ;
    public ImageView mMoreImageView ;
    public ImageView mXImageView ;
    public RelativeLayout mNoteLayout ;
    public ListView mGridView ;
    public Button mSaveButton ;
    public Button mDeleteButton ;
    public Button mShareButton ;
    public Button mAllselectButton ;
    /**
     * Not found in onCreate; onPreExecute looks it up on first use, so it may be null before the
     * load task starts.
     */
    public ProgressBar mProgressBar;

    public SimpleAdapter mAdapter ;
    /**
     * Flipped on each press of the select-all button; toggling single rows does not change it.
     */
    public boolean mAllselectStatus = false ;

    /**
     * Backing list of the adapter: the same instance is passed to SimpleAdapter, so its contents
     * are changed in place and never replaced by a new list.
     */
    public List<Map<String, Object>> mFileList  = new  ArrayList<>();

    /**
     * Read only in doInBackground to pick the storage root; nothing here sets it to true.
     */
    public boolean mUseAppFilesDir = false;//是否使用应用FileDir目录存储文件

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears the time CalviTec.onTrimMemory records when the app UI is hidden. This is done in
        // both onCreate and onResume, so it is always 0 while this screen is in front.
        CalviTec.lastTrimTime = 0L;
        // Lets another screen close this one by sending the finish action; must stay paired with
        // the unregister in onDestroy.
        registerReceiver(finishReceiver, new IntentFilter("cn.calvitec.aout2.finish.activity"));

        // A window feature has to be requested before setContentView, and the custom title layout
        // is set only after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  //The title bar
        setContentView(R.layout.activity_manage_aout);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.manage_aout_activity_title_bar);

        mBackImageView = findViewById(R.id.manage_vout_activity_back_image_view);
        mMoreImageView = findViewById(R.id.manage_vout_activity_more_image_view);
        TextView noteTextView = findViewById(R.id.manage_vout_activity_note_text_view_id);
        mXImageView = findViewById(R.id.manage_vout_activity_note_x_img_id);
        TextView functionTextView = findViewById(R.id.manage_vout_activity_trascode_text_view);
        mNoteLayout = findViewById(R.id.manage_vout_activity_note_id);
        mGridView  = findViewById(R.id.manage_aout_activity_listview_id);
        mSaveButton = findViewById(R.id.manage_vout_activity_save_btn_id);
        mDeleteButton = findViewById(R.id.manage_vout_activity_delete_btn_id);
        mShareButton = findViewById(R.id.manage_vout_activity_share_btn_id);
        mAllselectButton = findViewById(R.id.manage_vout_activity_allselect_btn_id2);

        final SharedPreferences preferences = getSharedPreferences("CalviTecPreference", MODE_PRIVATE);
        // Defaults to true, so the note is shown until the user dismisses it once.
        boolean needDispNote =  preferences.getBoolean("needDispNote", true);
        if(!needDispNote) mNoteLayout.setVisibility(View.GONE);

        mXImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("ManageAoutActivity", "mXImageView onClick");
                mNoteLayout.setVisibility(View.GONE);//不再显示Note
                // commit writes synchronously, so the dismissal is stored before the click handler
                // returns.
                SharedPreferences.Editor editor = getSharedPreferences("CalviTecPreference", MODE_PRIVATE).edit();
                editor.putBoolean("needDispNote", false);
                editor.commit();
            }
        });

        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("ManageAoutActivity", "mBackImageView onClick");
                finish();
            }
        });

        mMoreImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("ManageAoutActivity", "mMoreImageView onClick");
                // A new popup anchored to the more icon is created on each click.
                new RightPopupWindow(ManageAoutActivity.this, mMoreImageView).showPopup();
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows with no file path are ignored, so they can never be selected by tapping.
                Map<String, Object> item = mFileList.get(position);
                if(item.get("gridview_file_url") == null){
                    return;
                }
                
                // Unboxes the stored Boolean; doInBackground puts false for every new row, so the
                // key is present for loaded rows.
                boolean isSelected = (boolean)item.get("gridview_checkbox");
                item.put("gridview_checkbox", !isSelected);//toggle
                mFileList.set(position, item);
                mAdapter.notifyDataSetChanged();
            }
        });

        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Log.v("ManageAoutActivity", "setOnItemLongClickListener");
                
                // Long press opens a popup for this single file; returning true below keeps the
                // tap handler from also toggling the row.
                Map<String, Object> item = mFileList.get(position);
                if(item.get("gridview_file_url") == null){
                    return true;
                }
                
                String fileUrl = (String) item.get("gridview_file_url");
                FileInfoPopup infoPopup = new FileInfoPopup(ManageAoutActivity.this, view, fileUrl);
                View popupView = LayoutInflater.from(infoPopup.context).inflate(R.layout.batch_popup_window_layout, null);
                // The popup is created focusable; a non-null background together with
                // outside-touchable lets a touch outside it close it.
                infoPopup.popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                infoPopup.popupWindow.setContentView(popupView);
                infoPopup.popupWindow.setClippingEnabled(false);
                infoPopup.popupWindow.setTouchable(true);
                infoPopup.popupWindow.setOutsideTouchable(true);
                infoPopup.popupWindow.setBackgroundDrawable(new BitmapDrawable());
                TextView playTextView = popupView.findViewById(R.id.batch_popup_window_play_text_view_id);
                TextView shareTextView = popupView.findViewById(R.id.batch_popup_window_share_text_view_id);
                TextView infoTextView = popupView.findViewById(R.id.batch_popup_window_info_text_view_id);
                TextView manageTextView = popupView.findViewById(R.id.batch_popup_window_managevout_text_view_id);
                TextView renameTextView = popupView.findViewById(R.id.batch_popup_window_rename_text_view_id);
                // The rename entry is made visible and the labels set to the audio texts before
                // the actions are wired to the popup.
                renameTextView.setVisibility(View.VISIBLE);
                playTextView.setText(R.string.extract_audio_activity_result_play_audio_btn_text);
                shareTextView.setText(R.string.extract_audio_activity_result_share_btn_text);
                infoTextView.setText(R.string.extract_audio_activity_result_audio_info_btn_text);
                playTextView.setOnClickListener(new PlayClickListener(infoPopup));
                shareTextView.setOnClickListener(new ShareClickListener(infoPopup));
                infoTextView.setOnClickListener(new AudioInfoClickListener(infoPopup));
                renameTextView.setOnClickListener(new RenameClickListener(infoPopup));

                // 弹窗位于长按条目下方，超出屏幕底部时向上移动
                int offsetY = AdUtils.dpToPx(60.0F);
                // Places the popup 60 dp below the row's y, clamped to at least 60 dp, then shifts
                // it up if its assumed 200 dp height would pass the screen bottom. E.g. at 2 px
                // per dp with y = 1500 and a 1800 px screen: popupY = 1500 + 120 = 1620, bottom =
                // 400 + 1620 = 2020, so popupY becomes 1620 - 220 = 1400.
                int popupY = (int) infoPopup.anchorView.getY() + offsetY;
                Log.v("AoutPopWindow", "y is " + popupY);
                if (popupY < offsetY) {
                    popupY = offsetY;
                }
                int screenHeight = infoPopup.context.getResources().getDisplayMetrics().heightPixels;
                int popupBottom = AdUtils.dpToPx(200.0F) + popupY;
                if (popupBottom > screenHeight) {
                    popupY -= popupBottom - screenHeight;
                }
                Log.v("AoutPopWindow", "x is " + infoPopup.anchorView.getX());
                infoPopup.popupWindow.showAtLocation(infoPopup.anchorView, Gravity.LEFT | Gravity.TOP,
                        (int) infoPopup.anchorView.getX(), popupY);
                return true;//消耗事件，否则LongClick触发后还会触发OnItemClick
            }
        });

        // Only logs the click.
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("ManageAoutActivity", "mSaveButton onClick");
            }
        });

        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("ManageAoutActivity", "mDeleteButton onClick");
                final ManageAoutActivity mainActivity = ManageAoutActivity.this;
                // With an empty list nothing happens beyond a log line; with rows but none checked
                // a toast is shown instead of the dialog.
                if(mainActivity.mFileList.size() > 0 ){
                    //弹出对话框
                    boolean isSelected = false;
                    for (Map<String, Object>  vout : mainActivity.mFileList) {
                        // Null entries are skipped; a checked row is found by unboxing its
                        // Boolean.
                        if(vout != null && (boolean)vout.get("gridview_checkbox")){
                            isSelected = true;
                            break;
                        }
                    }
                    if(isSelected) {
                        final ConfirmDialog confirmDialog = new ConfirmDialog(mainActivity);
                        // The dialog is shown first so its layout exists before its views are
                        // looked up and labelled.
                        confirmDialog.show();
                        TextView mDialogTitle = confirmDialog.findViewById(R.id.custom_dialog_title_text_view_id);
                        TextView mDialogMessage = confirmDialog.findViewById(R.id.custom_dialog_message_text_view_id);
                        Button mDialogButtonCancel = confirmDialog.findViewById(R.id.custom_dialog_cancel_button_id);
                        Button mDialogButtonConfirm = confirmDialog.findViewById(R.id.custom_dialog_confirm_button_id);
                        mDialogTitle.setText(mainActivity.getString(R.string.activity_dialog_alert_title));
                        mDialogMessage.setText(mainActivity.getString(R.string.manage_aout_activity_dialog_delete_vid));
                        mDialogButtonCancel.setText(mainActivity.getString(R.string.activity_dialog_cancel));
                        mDialogButtonConfirm.setText(mainActivity.getString(R.string.activity_dialog_confirm));

                        // What cancel and confirm do is left to ManageCancelListener and
                        // ManageConfirmListener, which get both the activity and the dialog.
                        mDialogButtonCancel.setOnClickListener(new ManageCancelListener(mainActivity, confirmDialog));
                        mDialogButtonConfirm.setOnClickListener(new ManageConfirmListener(mainActivity, confirmDialog));
                    } else {
                        Log.v("ManageAoutActivity", "deleteAction : not select to delete.");
                        Toast.makeText(mainActivity.getApplicationContext(),
                                R.string.manage_aout_activity_noselect_toast_text, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.v("ManageAoutActivity", "deleteAction : have no vout vid.");
                }
            }
        });

        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("ManageAoutActivity", "mShareButton onClick");
                final ManageAoutActivity mainActivity = ManageAoutActivity.this;
                if(mainActivity.mFileList.size() > 0 ){
                    ArrayList<Uri> selectUrlList  = new ArrayList<>();
                    // Collects a file Uri for each checked row, in list order, i.e. newest file
                    // first.
                    for (Map<String, Object>  vout : mainActivity.mFileList) {
                        if(vout != null && (boolean)vout.get("gridview_checkbox")){
                            selectUrlList.add(Uri.fromFile(new File((String)vout.get("gridview_file_url"))));
                        }
                    }
                    if(selectUrlList.size() > 0){
                        Intent shareIntent;
                        if(selectUrlList.size() == 1){//single
                            shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, selectUrlList.get(0));
                            shareIntent.setType("audio/*");
                        }else{//multiple
                            shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                            shareIntent.setType("*/*");
                            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, selectUrlList);
                        }
                        // Wrapped in a chooser so the user picks the receiving app each time.
                        mainActivity.startActivity(Intent.createChooser(shareIntent,
                                mainActivity.getResources().getText(R.string.transcode_activity_result_share_btn_text)));
                    } else {
                        Toast.makeText(mainActivity.getApplicationContext(),
                                R.string.manage_aout_activity_noselect_share_toast_text,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.v("ManageAoutActivity", "mShareButton : have no vout vid.");
                }
            }
        });

        mAllselectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("ManageAoutActivity", "mAllselectButton onClick, allSelectStatus is" + mAllselectStatus);
                ManageAoutActivity mainActivity = ManageAoutActivity.this;
                // Pressing twice returns every row to unchecked; rows without a file path keep
                // their current value.
                mainActivity.mAllselectStatus = !mAllselectStatus;
                for(int i = 0; i < mainActivity.mFileList.size(); i ++){
                    Map<String, Object> item = mainActivity.mFileList.get(i);
                    if(item.get("gridview_file_url") != null){
                        item.put("gridview_checkbox", mainActivity.mAllselectStatus);
                        mainActivity.mFileList.set(i, item);
                    }
                }
                // Before the first load has finished there is no adapter and no row yet.
                if (mainActivity.mAdapter != null) mainActivity.mAdapter.notifyDataSetChanged();
            }
        });

        // Starts the first load; the list stays empty and the adapter null until onPostExecute
        // runs.
        new LoadFilesTask().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        CalviTec.lastTrimTime = 0L;
    }

    /**
     * Any intent matching the registered filter closes the screen.
     */
    public BroadcastReceiver finishReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("ManageAoutActivity", "onReceive: " + intent);
            finish();
        }
    };

    /**
     * Static so it can be called with the activity from the task; the null check covers a bar that
     * onPreExecute has not looked up yet, and an IllegalArgumentException from it is swallowed.
     */
    public static void hideProgressBar(ManageAoutActivity activity){
        try {
            if (activity.mProgressBar != null) {
                activity.mProgressBar.setVisibility(View.INVISIBLE);
            }
        }catch(IllegalArgumentException e){

        }
    }

    /**
     * LoadFilesTask
     */
    public class LoadFilesTask extends AsyncTask<Void, Integer, Boolean> {
        // Rows built in the background; the shown list takes them on the main thread when done.
        public List<Map<String, Object>> loadedFiles = new ArrayList<>();

        /**
         * Runs on the main thread before doInBackground, so showing the bar here is done before
         * any files are read.
         */
        @Override
        public void onPreExecute() {
            Log.d("ManageAoutActivity", "onPreExecute()");

            if(mProgressBar == null){
                mProgressBar = findViewById(R.id.manage_vout_activity_gridview_progressbar_id);
            }
            mProgressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Runs on a worker thread and only fills loadedFiles, leaving mFileList and the views
         * untouched; it always returns true.
         */
        @Override
        public Boolean doInBackground(Void... voids) {
            File root = null;
            // The app-specific Movies directory is used only on API 30 and above and only when
            // mUseAppFilesDir is true. Otherwise the shared external storage root is used. In both
            // cases files are read from cn.calvitec/aout/ below that root.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && mUseAppFilesDir) {
                root = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            }else{
                root = Environment.getExternalStorageDirectory();
            }
            
            // Files in subfolders of that directory are included, and all are ordered newest
            // first.
            List<File> fileList = listFilesSortedByDate(new File(root,  "cn.calvitec/aout/").getPath());
            for(File file : fileList){//遍历所有文件
                HashMap<String, Object> item = new HashMap<>();
                item.put("gridview_file_url", file.getPath());
                item.put("gridview_filename", file.getName());

                try {
                    // A file that no longer exists gets size 0 formatted; any exception while
                    // reading the size leaves an empty size text.
                    long fileS = 0;
                    if (file.exists()) {
                        FileInputStream fis = new FileInputStream(file);
                        try {
                            fileS = fis.getChannel().size();
                        } finally {
                            fis.close();
                        }
                    } else {
                        Log.e("FileUtil", "文件不存在!");
                    }
                    item.put("gridview_filesize", AdUtils.formatFileSize(fileS));
                } catch (Exception e){
                    item.put("gridview_filesize", "");
                }
                
                // Each row is given the same mp3 drawable as its thumbnail, decoded once per file.
                Bitmap mp3Ico = BitmapFactory.decodeResource(getResources(), R.drawable.mp3);
                item.put("gridview_thumb_nail", mp3Ico);
                item.put("gridview_checkbox", false);
                loadedFiles.add(item);
            }
            return true;
        }

        /**
         * Runs on the main thread, so replacing the list contents and setting the adapter here is
         * done where views may be touched.
         */
        @Override
        public void onPostExecute(Boolean aBoolean) {
            hideProgressBar(ManageAoutActivity.this);
            mFileList.clear();//    首先清空原始list内元素
            mFileList.addAll(loadedFiles);

            // The four keys map to the four item views in the same order; GridViewBinder is set as
            // the binder for these values.
            mAdapter = new SimpleAdapter(
                    ManageAoutActivity.this,
                    mFileList,
                    R.layout.activity_manage_aout_griditem,
                    new String[]{"gridview_thumb_nail", "gridview_checkbox", "gridview_filesize", "gridview_filename"},
                    new int[]{R.id.manage_vout_activity_gridview_item_img_id,
                            R.id.manage_vout_activity_gridview_item_checkbox_id,
                            R.id.manage_vout_activity_gridview_item_filesize_id,
                            R.id.manage_vout_activity_gridview_item_filename_id,
                    }
            );
            mAdapter.setViewBinder(new GridViewBinder(ManageAoutActivity.this));
            mGridView.setAdapter(mAdapter);

        }
    }

    /**
     * 递归获取一个目录下的所有文件
     */
    public static List<File> collectFiles(String realPath, List<File> list) {
        // Appends every plain file found under realPath, at any depth, to list and returns that
        // same list. A path that is not a directory, or one whose listing returns null, leaves
        // list unchanged.
        File realFile = new File(realPath);
        if (realFile.isDirectory()) {
            File[] subfiles = realFile.listFiles();
            if (subfiles == null) {
                return list;
            }
            for (File file : subfiles) {
                if (file.isDirectory()) {
                    collectFiles(file.getAbsolutePath(), list);
                } else {
                    list.add(file);
                }
            }
        }
        return list;
    }

    public static List<File> listFilesSortedByDate(String path){
        // The list is filled by collectFiles, then sorted in place.
        List<File> mlist = new ArrayList<>();
        collectFiles(path, mlist);
        if(mlist == null || mlist.size() == 0){
            return mlist;
        }
        // Sorts by lastModified, newest first: times 300, 100 and 200 end up as 300, 200, 100;
        // equal times keep their found order because Collections.sort is stable.
        Collections.sort(mlist, new Comparator<File>() {
            public int compare(File o1, File o2) {
                if (o1.lastModified() > o2.lastModified()) {
                    return -1;
                } else if (o1.lastModified() == o2.lastModified()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        return mlist;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate; calling it without that registration would
        // throw.
        unregisterReceiver(finishReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
