package app.media;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import cn.calvitec.aout2.R;

/**
 * Rename dialog: a title, the file name field and two buttons. Its callers set the texts and the
 * button listeners after show().
 */
public class RenameDialog extends AlertDialog
{
    public RenameDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the callers' findViewById calls.
        setContentView(R.layout.rename_dialog);
        // AlertDialog keeps the soft keyboard away unless told that its content takes text.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        setCancelable(true);
    }
}
