package app.popup;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import cn.calvitec.aout2.R;

//播放
public class PlayClickListener implements View.OnClickListener {
    public final FileInfoPopup popup;
    public PlayClickListener(FileInfoPopup popup) {
        this.popup = popup;
    }
    @Override
    public void onClick(View v) {
        popup.popupWindow.dismiss();
        // A null path only shows a toast. Otherwise the path is parsed as a URI unchanged and
        // handed to any video viewer.
        if (popup.filePath == null) {
            Toast.makeText(popup.context, R.string.transcode_activity_file_not_exist_toast_text, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(popup.filePath), "video/*");
        popup.context.startActivity(intent);
    }
}
