/*
 * Confirm-button handler that closes the dialog and resets the activity's status text,
 * transcodeState and progress display to zero. It then starts extraction into
 * activity.outFilePath. All activity fields are read at click time, so outFilePath, videoPath and
 * scopedStorage must be set before the button is pressed.
 */
package app.popup;

import android.os.Build;
import android.util.Log;
import android.view.View;

import app.media.ConfirmDialog;

import cn.calvitec.aout2.R;
import cn.calvitec.aout2.activity.ExtractAudioActivity;
import cn.calvitec.aout2.activity.CalviTec;

public class ExtractConfirmListener implements View.OnClickListener {

    public final ConfirmDialog dialog;
    public final ExtractAudioActivity activity;

    public ExtractConfirmListener(final ExtractAudioActivity activity, final ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Log.v("ExtractAudioActivity", "mDialogButtonConfirm onClick");

        dialog.dismiss();

        activity.mStatusTextView.setText(R.string.transcode_activity_extracting_text);
        activity.transcodeState = 101;
        activity.mProgressText.setText("0%");
        activity.mProgressBar.setProgress(0);

        // Above Android Q (API 29) with scopedStorage on, extraction runs through transcodeUri
        // with a null first argument after CalviTec.getDefaultUri(). Otherwise transcodePath reads
        // videoPath directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && activity.scopedStorage) {
            CalviTec.getDefaultUri();
            activity.transcodeUri(null, activity.outFilePath);
        } else {
            activity.transcodePath(activity.videoPath, activity.outFilePath);
        }
    }
}
