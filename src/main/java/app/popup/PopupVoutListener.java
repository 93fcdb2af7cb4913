/*
 * Opens the file management screen from the overflow menu, but only once storage access is in
 * place. On Android 11 and later it needs all-files access; without it, it shows the permission
 * dialog plus a confirm dialog that leads to the system setting. On Android 6 to 10 it builds a
 * list of runtime permissions to request, throttled by timestamps and counters kept in shared
 * preferences. Below that it goes straight on. Whenever a request or prompt is shown, the screen
 * is not opened during this click.
 */
package app.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.media.ConfirmDialog;

import cn.calvitec.aout2.R;
import cn.calvitec.aout2.activity.ManageAoutActivity;

import java.util.ArrayList;

public class PopupVoutListener implements View.OnClickListener {
    public final RightPopupWindow popup;
    public PopupVoutListener(RightPopupWindow popup) {
        this.popup = popup;
    }
    @Override
    public void onClick(View v) {
        popup.popupWindow.dismiss();
        // Stays false unless a branch below proves access, and it gates the launch at the end.
        boolean checkResult = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)//android 11+
        {
            if (Environment.isExternalStorageManager()) {
                checkResult = true;
            }
            else
            {
                checkResult = false;
                // The layout dialog from showPermissionDialog appears first and the ConfirmDialog
                // is shown over it, so both are open together.
                popup.showPermissionDialog(popup.context);
                ConfirmDialog dialog = new ConfirmDialog(popup.context);
                dialog.show();
                final TextView mDialogTitle = dialog.findViewById(R.id.custom_dialog_title_text_view_id);
                final TextView mDialogMessage = dialog.findViewById(R.id.custom_dialog_message_text_view_id);
                final Button mDialogButtonCancel = dialog.findViewById(R.id.custom_dialog_cancel_button_id);
                final Button mDialogButtonConfirm = dialog.findViewById(R.id.custom_dialog_confirm_button_id);
                mDialogTitle.setText(popup.context.getString(R.string.activity_dialog_alert_title));
                mDialogMessage.setText(popup.context.getString(R.string.main_activity_androidr_accept_stroge_permission_toast_text));
                mDialogButtonCancel.setText(popup.context.getString(R.string.main_activity_androidr_deny_stroge_permission_toast_text));
                mDialogButtonConfirm.setText(popup.context.getString(R.string.main_activity_androidr_ok_stroge_permission_toast_text));
                mDialogButtonCancel.setOnClickListener(new PopCancelListener(popup,dialog));
                // Confirm closes this dialog and opens the all-files access page for this package;
                // access is checked again on the next click of the menu item.
                mDialogButtonConfirm.setOnClickListener(v1-> RightPopupWindow.openAllFilesSettings(dialog, popup.context, v1));

            }
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissionList = new ArrayList<String>();
            boolean writePermission = false;
            // READ is asked at most once per 48 hours (172800000 ms). A stored time of 0, the
            // default, makes the first check qualify. Inside the window the app details settings
            // page opens instead, if any activity can handle it.
            if (ContextCompat.checkSelfPermission(popup.context, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                SharedPreferences preferences = popup.context.getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE);
                long permissionTime = preferences.getLong("externalStoragePermissionTime", 0);
                long currentTime = System.currentTimeMillis();
                long diffTime = currentTime - permissionTime;
                if (diffTime > 172800000) {
                    permissionList.add("android.permission.READ_EXTERNAL_STORAGE");
                    // Marks that storage was requested now, so WRITE is only added alongside READ.
                    writePermission=true;
                    permissionTime = currentTime;
                    SharedPreferences.Editor ed = popup.context.getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE).edit();
                    ed.putLong("externalStoragePermissionTime", permissionTime);
                    // commit() writes synchronously, so the timestamp is stored before the request
                    // dialog appears.
                    ed.commit();
                }else{
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromParts("package", popup.context.getPackageName(), null);
                    intent.setData(uri);
                    if(intent.resolveActivity(popup.context.getPackageManager()) != null){
                        popup.context.startActivity(intent);
                    }
                }
            }
            // WRITE is never requested alone: if READ is granted or still inside its 48-hour
            // window, a missing WRITE permission is not asked for.
            if (ContextCompat.checkSelfPermission(popup.context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                if(writePermission == true){
                    permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
                }
            }
            if (ContextCompat.checkSelfPermission(popup.context, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                SharedPreferences preferences = popup.context.getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE);
                // The counter is stored as an int and widened to long here; it is cast back when
                // saved.
                long readPhoneTimes = preferences.getInt("readPhonePermissionTimes", 0);
                long permissionTime = preferences.getLong("readPhonePermissionTime", 0);
                long currentTime = System.currentTimeMillis();
                long diffTime = currentTime - permissionTime;
                // Phone state is requested at most twice in total, with at least 48 hours between
                // tries. For example, a second attempt 30 hours after the first is skipped, and
                // after two attempts it is never added again.
                if (readPhoneTimes < 2 && diffTime > 172800000) {
                    permissionList.add("android.permission.READ_PHONE_STATE");
                    readPhoneTimes = readPhoneTimes + 1;
                    SharedPreferences.Editor ed = popup.context.getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE).edit();
                    ed.putInt("readPhonePermissionTimes", (int) readPhoneTimes);
                    ed.commit();
                    permissionTime = currentTime;
                    // Each key gets its own editor and commit, so the counter and the time are
                    // written in two separate steps.
                    ed = popup.context.getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE).edit();
                    ed.putLong("readPhonePermissionTime", permissionTime);
                    ed.commit();
                }
            }
            if (ContextCompat.checkSelfPermission(popup.context, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                SharedPreferences preferences = popup.context.getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE);
                long locationPermissionTimes = preferences.getInt("locationPermissionTimes", 0);
                long permissionTime = preferences.getLong("locationPermissionTime", 0);
                long currentTime = System.currentTimeMillis();
                long diffTime = currentTime - permissionTime;
                // Location follows the same rule as phone state, with its own counter and time
                // keys.
                if (locationPermissionTimes < 2 && diffTime > 172800000) {
                    permissionList.add("android.permission.ACCESS_COARSE_LOCATION");
                    locationPermissionTimes = locationPermissionTimes + 1;
                    SharedPreferences.Editor ed = popup.context.getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE).edit();
                    ed.putInt("locationPermissionTimes", (int) locationPermissionTimes);
                    ed.commit();
                    permissionTime = currentTime;
                    ed = popup.context.getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE).edit();
                    ed.putLong("locationPermissionTime", permissionTime);
                    ed.commit();
                }
            }
            // Any pending request, even one only for phone state or location, keeps the management
            // screen closed for this click.
            if (permissionList.size()>0 ) {
                checkResult = false;
                popup.showPermissionDialog(popup.context);
                String[] permissions = permissionList.toArray(new String[permissionList.size()]);//将List转为数组
                // The cast needs the popup's context to be an Activity; request code 1 is what
                // that activity's permission result callback receives.
                ActivityCompat.requestPermissions((Activity)popup.context, permissions, 1);
            }
            else{
                // Inside the 48-hour window the settings page was opened instead, and the screen
                // waits for read access.
                checkResult = ContextCompat.checkSelfPermission(popup.context, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
            }
        }
        else{
            // Before Android 6, permissions are granted at install, so no check is made.
            checkResult = true;
        }
        if(checkResult == false)
        {
            return;
        }
        // Reached only when access is confirmed; REORDER_TO_FRONT reuses a running
        // ManageAoutActivity instead of stacking a new one.
        Intent intent = new Intent(popup.context, ManageAoutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setAction(Intent.ACTION_MAIN);
        popup.context.startActivity(intent);
    }
}
