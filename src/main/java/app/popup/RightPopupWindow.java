/*
 * Builds the overflow menu popup and the storage permission dialog used by its listeners.
 * showPopup inflates the menu, wires its three items to listeners that each receive this object
 * and close popupWindow first, and shows it below the anchor. PopupVoutListener calls
 * showPermissionDialog and openAllFilesSettings when storage access is missing.
 */
package app.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.ads.AdUtils;
import app.media.ConfirmDialog;

import cn.calvitec.aout2.R;

public class RightPopupWindow {
    public Context context;
    public View anchorView;
    public PopupWindow popupWindow;
    public AlertDialog dialog;

    public RightPopupWindow(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
    }

    public void showPopup() {
        // 使用LayoutInflater.from(context).inflate()函数将其转换为View
        View view = LayoutInflater.from(context).inflate(R.layout.popup_window_layout, null);
        // 注意，宽和高都要使用WRAP_CONTENT
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The last constructor argument makes the window focusable, so it takes key and touch
        // focus while open; setContentView repeats the view given to the constructor.
        popupWindow.setContentView(view);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // 设置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        TextView mPopupVoutText = view.findViewById(R.id.popup_window_vout_text_view_id);
        TextView mPopupSettingsText = view.findViewById(R.id.popup_window_settings_text_view_id);
        TextView mPopupAboutText = view.findViewById(R.id.popup_window_about_text_view_id);
        mPopupVoutText.setOnClickListener(new PopupVoutListener(this));
        mPopupSettingsText.setOnClickListener(new PopupSettingsListener(this));
        mPopupAboutText.setOnClickListener(new PopupAboutListener(this));
        // Shown 30 pixels below the anchor's bottom edge, left-aligned with it.
        popupWindow.showAsDropDown(anchorView, 0, 30);
    }

    /**
     * 显示权限对话框
     *
     * @param context 上下文
     */
    public final void showPermissionDialog(Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialog);
        // The dialog is shown before its content view is replaced, since its window content is set
        // up on show. The field keeps the latest dialog, replacing any earlier one.
        dialog = alertDialogBuilder.show();
        dialog.getWindow().setContentView(R.layout.permision_dialog);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.TOP;
        // Pinned to the top of the screen, 10 dp down, converted to pixels by AdUtils.dpToPx.
        layoutParams.y = AdUtils.dpToPx(10.0F);
        dialog.getWindow().setAttributes(layoutParams);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
    }

    public static void openAllFilesSettings(ConfirmDialog dialog, Context context, View v1){
        Log.v("RightPopWindow", "mDialogButtonConfirm onClick");
        dialog.dismiss();
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        // The package: URI points the settings page at this app's own all-files access switch.
        intent.setData(Uri.parse("package:"+context.getPackageName()));
        context.startActivity(intent);
    }
}
