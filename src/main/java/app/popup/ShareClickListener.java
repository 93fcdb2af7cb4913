package app.popup;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import cn.calvitec.aout2.R;

import java.io.File;

//分享
public class ShareClickListener implements View.OnClickListener {
    public final FileInfoPopup popup;
    public ShareClickListener(FileInfoPopup popup) {
        this.popup = popup;
    }
    @Override
    public void onClick(View view) {
        popup.popupWindow.dismiss();
        if (popup.filePath == null) {
            Toast.makeText(popup.context, R.string.transcode_activity_file_not_exist_toast_text, Toast.LENGTH_SHORT).show();
            return;
        }
        if(popup.filePath==null)
        {
            Toast.makeText(popup.context,R.string.transcode_activity_infile_null_toast_text, Toast.LENGTH_SHORT).show();
        }
        else
        {
            File file = new File(popup.filePath);
            if (file.exists()){
                Intent shareintent = new Intent();
                shareintent.setAction(Intent.ACTION_SEND);
                shareintent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                shareintent.setType("video/*");
                // The chooser title comes from the share button text resource, and createChooser
                // lets the user pick the target app each time.
                popup.context.startActivity(Intent.createChooser(shareintent, popup.context.getResources().getText(R.string.transcode_activity_result_share_btn_text)));
            }
        }
    }
}
