/*
 * Collects and shows one media file's details. The handler, bound to the looper of the thread that
 * builds the object, reacts to MSG_GET_INFO by writing name, path, size, modified date, duration
 * and bitrate into text views that AudioInfoClickListener must assign first. Duration and bitrate
 * come from getMediaMessage, which stores them in shared fields. Other listeners in the package
 * read context, filePath and popupWindow, and RenameConfirmListener reads useAppStorage to pick
 * its target folder.
 */
package app.popup;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.ads.AdUtils;

import cn.calvitec.aout2.R;
import cn.calvitec.aout2.activity.ExtractAudioActivity;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds one file's path and popup state. AudioInfoClickListener fills the info text views before
 * message MSG_GET_INFO is sent.
 */
public class FileInfoPopup {
    public Context context;
    public View anchorView;
    public String filePath;
    public boolean useAppStorage = false;
    /**
     * Not set in this class; the play, share, rename and audio info listeners dismiss it on click,
     * so it must be assigned before any of them runs.
     */
    public PopupWindow popupWindow;
    public TextView pathText;
    public TextView dateText;
    public TextView sizeText;
    public TextView nameText;
    public TextView durationText;
    public TextView bitrateText;
    public FileInfoPopup(Context context,View anchorView,String filePath) {
        this.context = context;
        this.anchorView = anchorView;
        this.filePath = filePath;
    }
    /**
     * Raw metadata strings from getMediaMessage: duration in milliseconds and bitrate in bits per
     * second, or null when the retriever has no value.
     */
    public String duration="";
    public String bitrate="";
    public Handler handler = new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what)
            {
                case ExtractAudioActivity.MSG_GET_INFO:
                {
                    String namePath = context.getString(R.string.video_info_popup_file_name_text)+AdUtils.getFileName(filePath);
                    nameText.setText(namePath);
                    File file = new File(filePath);
                    // Size and date are written only when the file exists; otherwise those views
                    // keep whatever text the layout gives them.
                    if(file.exists())
                    {
                        String size = AdUtils.formatFileSize(file.length());
                        String fileSize = context.getString(R.string.main_activity_filesize_text)+size;
                        sizeText.setText(fileSize);

                        long modifiedTime = file.lastModified();
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String date = formatter.format(new Date(modifiedTime));
                        String fileDate = context.getString(R.string.video_info_popup_file_date_text)+date;
                        dateText.setText(fileDate);
                    }
                    String pathText1 = context.getString(R.string.video_info_popup_file_path_text)+filePath;
                    pathText.setText(pathText1);
                    getMediaMessage();
                    // A local copy, so the fields keep the values read for the next show.
                    String duration = FileInfoPopup.this.duration;
                    if(duration==null || duration.length() <= 0){
                        duration="00:00:00";
                    }else{
                        // Example: 3725000 ms becomes 3725 s, leaving 0 days, 1 hour, 2 minutes
                        // and 5 seconds, shown as 01:02:05.
                        int time = Integer.parseInt(duration);
                        time=time/1000;
                        int day = time/(60*60*24);
                        time=time-day*(60*60*24);
                        long hour = time/(60*60);
                        time=time-(int)hour*(60*60);
                        long min = time/(60);
                        time=time-(int)min*(60);
                        long second=time;
                        duration = String.format("%02d",hour)+":"+String.format("%02d",min)+":"+String.format("%02d",second);
                    }
                    duration = context.getString(R.string.video_info_popup_duration_text)+duration;
                    durationText.setText(duration);
                    // Digits are grouped by locale, for example 128000 shows as 128,000 bps. A missing
                    // or empty bitrate shows as 0.
                    String bitrateValue = bitrate == null || bitrate.length() <= 0 ? "0" : String.format("%,d", Integer.parseInt(bitrate));
                    String bitrateLabel = context.getString(R.string.main_activity_aud_bitrate_text)+bitrateValue+" bps";
                    bitrateText.setText(bitrateLabel);
                }
                break;
                default:
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which this
            // anonymous Handler does not override.
            return false;
        }
    });
    /*
     * 获取媒体的时长和码率
     */
    public void getMediaMessage() {
        // Reads duration and bitrate through MediaMetadataRetriever into the shared fields. If the
        // file cannot be opened, the IOException makes it return early and both fields keep their
        // earlier values, so an empty string or a previous file's numbers are shown.
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            File file = new File(filePath);
            // The retriever keeps its own copy of the descriptor, so the stream is closed here.
            try (FileInputStream inputStream = new FileInputStream(file.getAbsolutePath())) {
                FileDescriptor fileDescriptor = inputStream.getFD();
                retr.setDataSource(fileDescriptor);
            }
        } catch (IOException e1) {
            return;
        }
        duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        bitrate = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        // release() declares IOException; a failure there is ignored because the values are
        // already read.
        try {
            retr.release();
        } catch (IOException e) {
        }
    }
}
