/*
 * Deletes the files checked in the manage screen once the confirm dialog is accepted. It walks the
 * activity's file list, deletes each checked entry's file, passes its path to a media scan,
 * removes the entry and refreshes the adapter.
 */
package app.popup;

import android.util.Log;
import android.view.View;

import app.ads.AdUtils;
import app.media.ConfirmDialog;

import cn.calvitec.aout2.activity.ManageAoutActivity;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public class ManageConfirmListener implements View.OnClickListener {
    public final ManageAoutActivity activity;
    public final ConfirmDialog dialog;
    public ManageConfirmListener(ManageAoutActivity activity,ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v){
        Log.v("ManageAoutActivity", "mDialogButtonConfirm onClick");
        dialog.dismiss();
        // An explicit Iterator lets entries be removed during the walk through it.remove().
        for (Iterator<Map<String,Object>> it = activity.mFileList.iterator(); it.hasNext(); ) {
            Map<String, Object> fileObj = it.next();
            if(fileObj==null){continue;}
            // The flag is unboxed, so each non-null entry must hold a Boolean under this key.
            if((boolean)fileObj.get("gridview_checkbox"))
            {
                String path = (String)fileObj.get("gridview_file_url");
                if(path!=null){
                    File outputFile = new File(path);
                    if(outputFile.isFile() && outputFile.exists())
                    {
                        outputFile.delete();
                    }
                }
                if(path!=null){
                    AdUtils.scanMediaFile(activity, path);
                }
                // The entry leaves the list whether or not a path was present or the delete
                // worked.
                it.remove();
            }
        }
        activity.mAdapter.notifyDataSetChanged();
    }
}
