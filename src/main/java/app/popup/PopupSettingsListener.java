/*
 * Opens the settings screen from the overflow menu after closing the popup; REORDER_TO_FRONT
 * brings a SettingsActivity already in the task forward instead of creating another.
 */
package app.popup;

import android.content.Intent;
import android.view.View;

import cn.calvitec.aout2.activity.SettingsActivity;

public class PopupSettingsListener implements View.OnClickListener {
    public final RightPopupWindow popup;
    public PopupSettingsListener(RightPopupWindow popup) {
        this.popup = popup;
    }
    @Override
    public void onClick(View v) {
        popup.popupWindow.dismiss();

        Intent intent = new Intent(popup.context, SettingsActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        popup.context.startActivity(intent);
    }
}
