/*
 * Opens the about screen from the overflow menu, closing the popup first and reordering an
 * existing AboutActivity instance to the front rather than starting a second one.
 */
package app.popup;

import android.content.Intent;
import android.view.View;

import cn.calvitec.aout2.activity.AboutActivity;

public class PopupAboutListener implements View.OnClickListener {
    public final RightPopupWindow popup;
    public PopupAboutListener(RightPopupWindow popup) {
        this.popup = popup;
    }
    @Override
    public void onClick(View v) {
        popup.popupWindow.dismiss();

        Intent intent = new Intent(popup.context, AboutActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        popup.context.startActivity(intent);
    }
}
