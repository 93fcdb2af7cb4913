/*
 * Starts a rename. It closes the file popup, shows a RenameDialog, fills its field with the
 * current name without extension and puts the extension in the title. It then wires cancel and
 * confirm listeners that share the popup and the dialog.
 */
package app.popup;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.ads.AdUtils;
import app.media.RenameDialog;

import cn.calvitec.aout2.R;

//重命名
public class RenameClickListener implements View.OnClickListener {
    public final FileInfoPopup popup;
    public RenameClickListener(FileInfoPopup popup) {
        this.popup = popup;
    }
    @Override
    public void onClick(View v) {
        popup.popupWindow.dismiss();

        RenameDialog mDialog = new RenameDialog(popup.context);
        // show() comes first so the dialog's views exist for the lookups below.
        mDialog.show();

        final TextView mDialogTitle = mDialog.findViewById(R.id.rename_dialog_title_text_view_id);
        final EditText mDialogFileNameEditText = mDialog.findViewById(R.id.rename_dialog_filename_edit_text_id);
        final Button mDialogButtonCancel = mDialog.findViewById(R.id.rename_dialog_cancel_button_id);
        final Button mDialogButtonConfirm = mDialog.findViewById(R.id.rename_dialog_confirm_button_id);

        String title = popup.context.getString(R.string.transcode_activity_rename_btn_text);
        if(popup.filePath!=null){
            String fileName = AdUtils.getFileNameWithoutExtension(popup.filePath);
            String fileExten = AdUtils.getFileExtension(popup.filePath);
            mDialogFileNameEditText.setText(fileName);
            // For example, if getFileExtension returns mp3 the title ends in (.mp3); with no path
            // the field stays empty and the title is bare.
            title = title+"(." + fileExten +")";
        }
        mDialogTitle.setText(title);

        mDialogButtonCancel.setText(R.string.activity_dialog_cancel);
        mDialogButtonConfirm.setText(R.string.activity_dialog_confirm);

        mDialogButtonCancel.setOnClickListener(new RenameCancelListener(popup,mDialog));
        mDialogButtonConfirm.setOnClickListener(new RenameConfirmListener(popup,mDialogFileNameEditText,mDialog));
    }
}
