/*
 * Robolectric tests that drive the settings, about, help and web page activities by tapping list
 * rows, then check stored preferences, row icons, started intents and toasts. The tap helper
 * builds a row view from the list's adapter and clicks it. The opened helper taps a row, asserts
 * that the next started activity is WebViewActivity, and returns its intent so a test can check
 * the HELP_URI and HELP_TITLE extras. The help test changes the JVM default locale, so the locale
 * captured when the test instance is built is put back after every test.
 */
package cn.calvitec.aout2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import cn.calvitec.aout2.R;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Settings, about, help and the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    /**
     * Captured when the instance is constructed, before any test body runs, so restoreLocale can
     * undo any Locale.setDefault made by the test.
     */
    final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * The row view comes straight from the adapter, with no recycled view, and the position is
     * also passed as the item id.
     */
    static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * getNextStartedActivity consumes the next queued started intent, so each call checks the
     * activity started by this tap; if nothing was started, the getComponent call throws before
     * the assertion.
     */
    static Intent opened(Activity activity, ListView list, int position) {
        tap(list, position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void settingsToggleTheStoredSwitchesAndTheirIcons() {
        // The screen starts with three rows: vibration and keep-screen-on show the on icon, and
        // the ad tracking row shows off.
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        SharedPreferences prefs = activity.getSharedPreferences("CalviTecPreference", 0);
        assertEquals(3, activity.settingsList.getAdapter().getCount());
        assertEquals(R.drawable.on, activity.settingsItems.get(0).get("settings_list_icon"));
        assertEquals(R.drawable.off, activity.settingsItems.get(2).get("settings_list_icon"));

        // The first read passes the row's default, so an absent key counts as that default. For
        // vibration (default true), one tap stores false and shows the off icon, and a second tap
        // stores true. The second read passes the opposite default, so it only passes if the value
        // was really written.
        String[] keys = {"isVibrator", "isKeepScreenOn", "isAdDoNotTrace"};
        boolean[] defaults = {true, true, false};
        for (int i = 0; i < keys.length; i++) {
            tap(activity.settingsList, i);
            assertEquals(!defaults[i], prefs.getBoolean(keys[i], defaults[i]));
            assertEquals(defaults[i] ? R.drawable.off : R.drawable.on, activity.settingsItems.get(i).get("settings_list_icon"));
            tap(activity.settingsList, i);
            assertEquals(defaults[i], prefs.getBoolean(keys[i], !defaults[i]));
        }
        // A fresh activity shows the ad row off again, because the loop tapped each switch twice
        // and left it at its starting value.
        assertEquals(R.drawable.off, Robolectric.setupActivity(SettingsActivity.class).settingsItems.get(2).get("settings_list_icon"));
    }

    @Test
    public void aboutShowsTheAppAndOpensItsPages() {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        ListView list = activity.listView;
        // The first three rows end with the app name, the version name after " : ", and the
        // version code after " : ".
        assertTrue(activity.items.get(0).get("about_list_title").toString().endsWith(activity.getString(R.string.about_activity_app_name)));
        assertTrue(activity.items.get(1).get("about_list_title").toString().endsWith(" : 1.0"));
        assertTrue(activity.items.get(2).get("about_list_title").toString().endsWith(" : 1"));

        // Rows 3, 4, 5 and 7 open web pages: two remote pages, then local assets for permissions
        // (which also carries a title) and the filing page.
        assertEquals("http://www.company.example/privacy_cn_aout2.html", opened(activity, list, 3).getStringExtra("HELP_URI"));
        assertEquals("http://www.company.example/third_party_sdk_company.html", opened(activity, list, 4).getStringExtra("HELP_URI"));
        Intent permissions = opened(activity, list, 5);
        assertEquals("file:///android_asset/permission_cn.html", permissions.getStringExtra("HELP_URI"));
        assertEquals(activity.getString(R.string.about_activity_permission_title), permissions.getStringExtra("HELP_TITLE"));
        assertEquals("file:///android_asset/app_beian.html", opened(activity, list, 7).getStringExtra("HELP_URI"));

        // With activity checking on, an intent that no installed app handles is not started, so
        // tapping row 6 (mail) shows the not-installed toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(list, 6);
        assertEquals(activity.getString(R.string.about_activity_mail_app_not_install), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpRowsOpenTheirLocalPagesByLocale() {
        // Asset names in row order; each row maps to the name plus "_cn.html" or "_en.html".
        String[] pages = {"media_basic", "transcode", "resolution", "format", "quality", "vcodec", "acodec",
                "share_to", "share_from", "circle", "out_name", "feedback"};
        HelpActivity activity = Robolectric.setupActivity(HelpActivity.class);
        assertEquals(pages.length, activity.listView.getAdapter().getCount());
        // The locale is changed after the activity is set up, so the expected suffix depends on
        // the locale when the row is tapped.
        Locale.setDefault(Locale.CHINA);
        for (int i = 0; i < pages.length; i++) {
            String uri = opened(activity, activity.listView, i).getStringExtra("HELP_URI");
            assertEquals("file:///android_asset/" + pages[i] + "_cn.html", uri);
        }
        // Taiwan still gets the Chinese page while Hong Kong (zh_HK) gets English, so the choice
        // rests on more than the language code. US English gets English.
        Locale.setDefault(Locale.TAIWAN);
        assertEquals("file:///android_asset/feedback_cn.html", opened(activity, activity.listView, 11).getStringExtra("HELP_URI"));
        Locale.setDefault(new Locale("zh", "HK"));
        assertEquals("file:///android_asset/feedback_en.html", opened(activity, activity.listView, 11).getStringExtra("HELP_URI"));
        Locale.setDefault(Locale.US);
        assertEquals("file:///android_asset/media_basic_en.html", opened(activity, activity.listView, 0).getStringExtra("HELP_URI"));
    }

    @Test
    public void webPageScreenShowsTheUriUnderTheTitle() {
        // The URI and the title arrive as intent extras. The web view loads the URI and the header
        // text view shows the title.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, new Intent()
                .putExtra("HELP_URI", "file:///android_asset/format_cn.html").putExtra("HELP_TITLE", "格式")).setup().get();
        assertEquals("file:///android_asset/format_cn.html", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals("格式", ((TextView) activity.findViewById(R.id.help_activity_help_text_view)).getText().toString());
        // The back image finishes the activity.
        activity.findViewById(R.id.help_activity_back_image_view).performClick();
        assertTrue(activity.isFinishing());
    }
}
