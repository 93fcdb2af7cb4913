/*
 * A simple dialog built from the custom_dialog layout: its cancel and confirm buttons both just
 * dismiss it, and the back key can also cancel it.
 */
package app.media;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.calvitec.aout2.R;

public class ConfirmDialog extends AlertDialog implements View.OnClickListener
{   
    /**
     * Public handles to the two buttons; they stay null until onCreate has run.
     */
    public Button cancelButton = null;
    public Button confirmButton = null;
    
    public ConfirmDialog(Context context) {
        super(context);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_dialog);
        
        setCancelable(true);
        
        TextView messageView = findViewById(R.id.custom_dialog_message_text_view_id);
        
        cancelButton = findViewById(R.id.custom_dialog_cancel_button_id);
        cancelButton.setOnClickListener(this);
        confirmButton = findViewById(R.id.custom_dialog_confirm_button_id);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both ids share one branch, so either button closes the dialog the same way.
        switch (view.getId()) {
        case R.id.custom_dialog_cancel_button_id:
        case R.id.custom_dialog_confirm_button_id:
            this.dismiss();
            break;
        default:
            break;            
        }
    }
}
