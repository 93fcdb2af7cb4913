/*
 * Handles the choice to save under a new name when the output already exists. It closes the dialog
 * and looks for a numbered variant of outputBasePath that has no file yet. It shows that path in
 * the activity's path field, then starts extraction the same way ExtractConfirmListener does.
 */
package app.popup;

import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import app.media.ConfirmDialog;

import cn.calvitec.aout2.R;
import cn.calvitec.aout2.activity.ExtractAudioActivity;
import cn.calvitec.aout2.activity.CalviTec;

import java.io.File;

public class ExtractConfirmRetryListener implements View.OnClickListener {

    public final ConfirmDialog dialog;
    public final ExtractAudioActivity activity;

    public ExtractConfirmRetryListener(final ExtractAudioActivity activity, final ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Log.v("ExtractAudioActivity", "mDialogButtonCancel onClick");

        dialog.dismiss();

        boolean found = false;

        final String path = activity.outputBasePath;
        // Tries suffixes (1) through (99) in order, and the first missing file wins. For example,
        // with base "/x/song" it checks formatOutputPath("/x/song(1)"), then "(2)", and so on. If
        // all 99 exist, found stays false and nothing starts, even though the dialog is already
        // closed.
        for (int i = 1; i < 100; i++) {
            final String output = path + "(" + i + ")";
            final String outputMimeType = activity.outputMimeType;
            final String outputFilePath = activity.formatOutputPath(output);

            final File outF = new File(outputFilePath);
            if (outF.exists()) {
                Log.d("ExtractAudioActivity", "File : " + outputFilePath + " exist, try another");
            }
            else {
                found = true;

                activity.outFilePath = outputFilePath;
                final String extDir = Environment.getExternalStorageDirectory().toString();
                final String appDir = activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES).toString();

                // Strips the app-specific movies directory first, because it lies inside external
                // storage, and falls back to the storage root. For example,
                // "/storage/emulated/0/Music/a(1).mp3" with that root shows as "/Music/a(1).mp3".
                String shouldBeDisplayInEditText = activity.outFilePath;
                if (activity.outFilePath.contains(appDir)) {
                    shouldBeDisplayInEditText = activity.outFilePath.replace(appDir, "");
                }
                else if (activity.outFilePath.contains(extDir)) {
                    shouldBeDisplayInEditText = activity.outFilePath.replace(extDir, "");
                }

                activity.mOutFilePathEdit.setText(shouldBeDisplayInEditText);
                break;
            }
        }

        // Uses the same reset and start sequence as ExtractConfirmListener, and runs only when a
        // free name was found.
        if (found) {

            activity.mStatusTextView.setText(R.string.transcode_activity_extracting_text);
            activity.transcodeState = 101;
            activity.mProgressText.setText("0%");
            activity.mProgressBar.setProgress(0);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && activity.scopedStorage) {
                CalviTec.getDefaultUri();
                activity.transcodeUri(null, activity.outFilePath);
            } else {
                activity.transcodePath(activity.videoPath, activity.outFilePath);
            }
        }
    }
}
