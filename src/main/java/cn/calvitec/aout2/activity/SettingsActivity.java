/*
 * Shows the app's toggle settings as a list and writes each change to the "CalviTecPreference"
 * preferences file. onCreate reads three booleans, builds one row map per toggle, and binds the
 * maps to the list through a SimpleAdapter. The click listener then flips the stored value for the
 * tapped position, swaps the icon in the row map and refreshes the adapter. The row order built in
 * onCreate and the position checks in the click handler have to agree. A broadcast receiver
 * registered in onCreate and released in onDestroy lets another part of the app close this screen.
 */
package cn.calvitec.aout2.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import app.util.StringUtil;

import cn.calvitec.aout2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings screen of toggle rows. Each row is backed by a boolean in the "CalviTecPreference"
 * preferences file, and tapping a row flips that value and its on/off icon.
 */
public class SettingsActivity extends Activity {

    public ListView settingsList;
    public SimpleAdapter settingsAdapter;

    /**
     * Backing data for settingsAdapter, indexed by list position. Each map holds a drawable id
     * under "settings_list_icon" and a title under "settings_list_title". The click handler edits
     * these maps in place instead of rebuilding the list.
     */
    public List<Map<String, Object>> settingsItems = new ArrayList<Map<String, Object>>();

    /**
     * Closes this screen when "cn.calvitec.aout2.finish.activity" is broadcast. It is registered in
     * onCreate and unregistered in onDestroy, and the two must stay paired, because unregistering
     * a receiver that was never registered throws IllegalArgumentException.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("SettingsActivity", "onReceive: " + intent);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The shared CalviTec.lastTrimTime is reset here and again in onResume, as every screen in
        // this package does on create and resume.
        CalviTec.lastTrimTime = 0;

        registerReceiver(finishReceiver, new IntentFilter("cn.calvitec.aout2.finish.activity"));

        // The custom title feature has to be requested before setContentView and filled in with
        // setFeatureInt after it. Android rejects a feature request made once content has been
        // added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_settings);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.settings_activity_title_bar);

        ImageView mBackImageView = findViewById(R.id.settings_activity_back_image_view);
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("SettingsActivity", "mBackImageView onClick");
                finish();
            }
        });

        settingsList = findViewById(R.id.settingsList);
        settingsList.setVerticalScrollBarEnabled(false);
        settingsList.setFastScrollEnabled(false);

        // Clearing first ensures the list holds only the rows built below.
        settingsItems.clear();
        HashMap<String, Object> item;

        item = new HashMap<String, Object>();
        // The default of true here must match the default read for "isVibrator" in the click
        // handler. Otherwise, on a fresh install the icon and the first toggle would disagree.
        final boolean vibratorOn = getSharedPreferences("CalviTecPreference", MODE_PRIVATE).getBoolean("isVibrator", true);
        item.put("settings_list_icon", vibratorOn ? R.drawable.on : R.drawable.off);
        item.put("settings_list_title", (String) getText(R.string.settings_activity_close_vibrator_title));
        // item is replaced by the map this call returns, so the next row's values are written into
        // that returned map rather than into the one just passed in.
        item = StringUtil.addAndCreateMap(settingsItems, item);

        final boolean keepScreenOn = getSharedPreferences("CalviTecPreference", MODE_PRIVATE).getBoolean("isKeepScreenOn", true);
        item.put("settings_list_icon", keepScreenOn ? R.drawable.on : R.drawable.off);
        item.put("settings_list_title", (String) getText(R.string.settings_activity_keep_screen_on_title));
        item = StringUtil.addAndCreateMap(settingsItems, item);

        // built but never added to the list
        final boolean hideAdvanceButton = getSharedPreferences("CalviTecPreference", MODE_PRIVATE).getBoolean("ishideAdvanceButton", false);
        item.put("settings_list_icon", hideAdvanceButton ? R.drawable.on : R.drawable.off);
        item.put("settings_list_title", (String) getText(R.string.settings_activity_hide_advance_button_on_title));

        item = new HashMap<String, Object>();
        // This row defaults to false, and so does the click handler's read of "isAdDoNotTrace", so
        // a fresh install shows the off icon.
        final boolean adDoNotTrace = getSharedPreferences("CalviTecPreference", MODE_PRIVATE).getBoolean("isAdDoNotTrace", false);
        item.put("settings_list_icon", adDoNotTrace ? R.drawable.on : R.drawable.off);
        item.put("settings_list_title", (String) getText(R.string.settings_activity_ad_do_not_trace_on_title));
        item = StringUtil.addAndCreateMap(settingsItems, item);

        // built but never added to the list
        final boolean useRotate = getSharedPreferences("CalviTecPreference", MODE_PRIVATE).getBoolean("isShowTestRotateButton", false);
        item.put("settings_list_icon", useRotate ? R.drawable.on : R.drawable.off);
        item.put("settings_list_title", (String) getText(R.string.settings_activity_show_test_button_on_title));

        // The two key arrays pair up by index, so the icon id goes to settingsListItemPic and the
        // title to settingsListItemTitle. SimpleAdapter treats an Integer bound to an ImageView as
        // a drawable resource id.
        settingsAdapter = new SimpleAdapter(this,
                settingsItems,
                R.layout.activity_settings_list_item,
                new String[] {"settings_list_icon", "settings_list_title"},
                new int[] {R.id.settingsListItemPic, R.id.settingsListItemTitle});
        settingsList.setAdapter(settingsAdapter);

        settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The current value is re-read from preferences on every tap instead of trusting
                // the icon. Each tap therefore toggles relative to what is actually stored.
                final SharedPreferences preferences = getSharedPreferences("CalviTecPreference", MODE_PRIVATE);
                final SharedPreferences.Editor editor = preferences.edit();

                // Boxed ids are used so the map values stay Integers, the same type autoboxed into
                // the row maps in onCreate.
                final Integer on = Integer.valueOf(R.drawable.on);
                final Integer off = Integer.valueOf(R.drawable.off);

                String key = null;
                // Positions 0, 1 and 2 are tied to "isVibrator", "isKeepScreenOn" and
                // "isAdDoNotTrace", the order the rows were added in onCreate. A tap on any other
                // position changes nothing but still refreshes the list.
                if (0 == position) {
                    key = "isVibrator";
                    final boolean isVibrator = preferences.getBoolean(key, true);
                    if (!isVibrator) {
                        settingsItems.get(position).put("settings_list_icon", on);
                        editor.putBoolean(key, true);
                    } else {
                        settingsItems.get(position).put("settings_list_icon", off);
                        editor.putBoolean(key, false);
                    }
                    // commit writes synchronously, so a later read here or elsewhere in the app
                    // sees the new value. For example, a stored true becomes false, and the icon
                    // becomes R.drawable.off.
                    editor.commit();
                } else if (1 == position) {
                    key = "isKeepScreenOn";
                    final boolean isKeepScreenOn = preferences.getBoolean(key, true);
                    if (!isKeepScreenOn) {
                        settingsItems.get(position).put("settings_list_icon", on);
                        editor.putBoolean(key, true);
                    } else {
                        settingsItems.get(position).put("settings_list_icon", off);
                        editor.putBoolean(key, false);
                    }
                    editor.commit();
                } else if (2 == position) {
                    key = "isAdDoNotTrace";
                    final boolean isAdDoNotTrace = preferences.getBoolean(key, false);
                    if (!isAdDoNotTrace) {
                        settingsItems.get(position).put("settings_list_icon", on);
                        editor.putBoolean(key, true);
                    } else {
                        settingsItems.get(position).put("settings_list_icon", off);
                        editor.putBoolean(key, false);
                    }
                    editor.commit();
                }

                // The row maps were changed in place. Without this call the list would keep
                // showing the old icon until it is rebuilt.
                settingsAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        CalviTec.lastTrimTime = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This releases the receiver registered in onCreate, the matching half of the required
        // pairing.
        unregisterReceiver(finishReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
