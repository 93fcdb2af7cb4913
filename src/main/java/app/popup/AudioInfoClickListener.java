/*
 * Opens the audio details dialog for the file held by a FileInfoPopup. It closes the popup menu
 * and shows a toast if there is no path. Otherwise it shows a dialog, hands that dialog's text
 * views to the popup, then asks the popup's handler to fill them.
 */
package app.popup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import cn.calvitec.aout2.R;
import cn.calvitec.aout2.activity.ExtractAudioActivity;

//属性
public class AudioInfoClickListener implements View.OnClickListener {
    public final FileInfoPopup popup;
    public AudioInfoClickListener(FileInfoPopup popup) {
        this.popup = popup;
    }
    @Override
    public void onClick(View v) {
        popup.popupWindow.dismiss();
        if (popup.filePath == null) {
            Toast.makeText(popup.context, R.string.transcode_activity_file_not_exist_toast_text, Toast.LENGTH_SHORT).show();
            return;
        }
        Dialog dialog = new AlertDialog.Builder(popup.context, R.style.MyAlertDialog).show();
        // The custom layout is set after show(), once the dialog's window exists; the view lookups
        // below depend on it.
        dialog.getWindow().setContentView(R.layout.extract_audio_activity_audio_info);
        dialog.setCanceledOnTouchOutside(true);
        // These references replace any from an earlier dialog, so the handler writes into the
        // dialog just shown.
        popup.pathText = dialog.getWindow().findViewById(R.id.audio_info_popup_file_path_text_view_id);
        popup.dateText = dialog.getWindow().findViewById(R.id.audio_info_popup_file_date_text_view_id);
        popup.sizeText = dialog.getWindow().findViewById(R.id.audio_info_popup_file_size_text_view_id);
        popup.nameText = dialog.getWindow().findViewById(R.id.audio_info_popup_file_name_text_view_id);
        popup.durationText = dialog.getWindow().findViewById(R.id.audio_info_popup_duration_text_view_id);
        popup.bitrateText = dialog.getWindow().findViewById(R.id.audio_info_popup_bps_text_view_id);
        // MSG_GET_INFO is the only message the popup's handler acts on.
        popup.handler.sendEmptyMessage(ExtractAudioActivity.MSG_GET_INFO);
    }
}
