/*
 * Carries out a rename when the dialog's confirm button is pressed. It checks the path and the
 * typed name, then builds a target inside a fixed subfolder of the chosen storage root, keeping
 * the old extension. It refuses a target that already exists, renames the file, passes both paths
 * to a media scan and reloads the manage screen's file list.
 */
package app.popup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.ads.AdUtils;
import app.media.RenameDialog;

import cn.calvitec.aout2.R;
import cn.calvitec.aout2.activity.ManageAoutActivity;

import java.io.File;

public class RenameConfirmListener implements View.OnClickListener {
    public final FileInfoPopup popup;
    public final EditText nameEdit;
    public final RenameDialog dialog;
    public RenameConfirmListener(FileInfoPopup popup,EditText nameEdit, RenameDialog dialog) {
        this.popup = popup;
        this.nameEdit = nameEdit;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v){
        Log.v("AoutPopWindow", "mDialogButtonConfirm onClick");
        // Without a path there is no file to rename, as the info item also says.
        if (popup.filePath == null) {
            Toast.makeText(popup.context, R.string.transcode_activity_file_not_exist_toast_text, Toast.LENGTH_SHORT).show();
            return;
        }
        String fileExten = AdUtils.getFileExtension(popup.filePath);
        // Surrounding spaces are trimmed, so a name of only spaces counts as empty.
        String name = nameEdit.getText().toString().trim();
        if (name == null || name.length() == 0) {
            Toast mToast = Toast.makeText(popup.context, R.string.rename_no_file_name_toast_text, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.TOP,0,100);
            mToast.show();
            return;
        }

        SharedPreferences preferences = popup.context.getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE);
        File outputDir;
        // App-specific storage is used only above Android 10 and when the popup was flagged for
        // it; otherwise the shared external storage root is used.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && popup.useAppStorage){
            //Android 11+
            outputDir = popup.context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        }
        else {
            outputDir = Environment.getExternalStorageDirectory();
        }
        String targetPath = new File(outputDir, "cn.calvitec/aout/").getAbsolutePath();
        // Example: name clip and extension mp4 give <root>/cn.calvitec/aout/clip.mp4, whatever
        // folder the source file was in.
        targetPath = targetPath + "/"+name+"." + fileExten;

        File mFile = new File(targetPath);
        if(mFile.exists())
        {
            Toast mToast = Toast.makeText(popup.context, R.string.rename_file_name_exist_toast_text, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.TOP,0,100);
            mToast.show();
            return;
        }

        File localFile = new File(popup.filePath);
        // A failed rename is told and the dialog stays open.
        if (localFile.exists() && !localFile.renameTo(new File(targetPath)))
        {
            Toast mToast = Toast.makeText(popup.context, R.string.rename_failure_toast_text, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.TOP,0,100);
            mToast.show();
            return;
        }
        AdUtils.scanMediaFile(popup.context, popup.filePath);
        AdUtils.scanMediaFile(popup.context, targetPath);
        dialog.dismiss();
        // The cast requires the popup to have been created with ManageAoutActivity as its context;
        // a new LoadFilesTask is started there after each confirm that gets this far.
        ManageAoutActivity activity = (ManageAoutActivity) popup.context;
        activity.new LoadFilesTask().execute();
    }
}
