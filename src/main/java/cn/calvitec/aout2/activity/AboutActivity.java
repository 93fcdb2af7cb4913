/*
 * Shows an About screen: rows with the app name, version name and version code, followed by arrow
 * rows that open a privacy page, a third-party SDK page, a permission page, a mail composer and
 * the about_activity_app_beian page. onCreate builds the row maps through
 * StringUtil.addAndCreateMap, binds them with a SimpleAdapter, and routes each tap by its list
 * position to openWebPage or a mail intent. A receiver registered in onCreate and removed in
 * onDestroy lets any sender of the finish action close the screen. The shared lastTrimTime value
 * is reset to zero on create and on resume.
 */
package cn.calvitec.aout2.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import app.util.StringUtil;

import cn.calvitec.aout2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AboutActivity extends Activity {
	public ListView listView;
	/**
	 * Row maps fed to the SimpleAdapter; each holds an about_list_title text and, for tappable
	 * rows, an about_list_right_icon drawable id. A row's index here is the position that
	 * onItemClick receives.
	 */
	public List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	public SimpleAdapter adapter;
	/**
	 * Closes this screen when the finish action arrives; it is registered in onCreate and
	 * unregistered in onDestroy, and unregistering a receiver that was never registered throws.
	 */
	public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("AboutActivity", "onReceive: " + intent);
			finish();
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Reset each time this screen is created; it is set to zero again in onResume.
		CalviTec.lastTrimTime = 0;
		
        // Other screens register the same action, so one broadcast can close all of them together.
        IntentFilter intentFilter = new IntentFilter("cn.calvitec.aout2.finish.activity");
        registerReceiver(finishReceiver, intentFilter);
		   
		// The custom title must be requested before setContentView, and its layout set through
		// setFeatureInt afterwards; the platform rejects requestWindowFeature once content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_about);            
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.about_activity_title_bar); 
		        
        // titlebar
        ImageView mBackImageView = findViewById(R.id.about_activity_back_image_view);
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("AboutActivity", "mBackImageView onClick");
                finish();
            }
        });
        
		listView = findViewById(R.id.aboutList);
		
		items.clear();
        // Rows are built by filling a map and passing it to addAndCreateMap, which appends it to
        // items and returns a fresh empty map, so each put lands in the row added by the next
        // addAndCreateMap call.
        HashMap item = new HashMap();
        item.put("about_list_title", getText(R.string.about_activity_app_name_title).toString() + " : " + getText(R.string.about_activity_app_name).toString());
        item = StringUtil.addAndCreateMap(items, item);
        String versionName;
        try {
            // If the package is not found, the activity fails with a RuntimeException instead of
            // showing a partial list; String.valueOf turns a null versionName into the text null.
            versionName = String.valueOf(getPackageManager().getPackageInfo("cn.calvitec.aout2", PackageManager.GET_CONFIGURATIONS).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("AboutActivity", "Could not retrieve package info", e);
            throw new RuntimeException(e);
        }
        item.put("about_list_title", getText(R.string.about_activity_app_version_title).toString() + " : " + versionName);
        item = StringUtil.addAndCreateMap(items, item);
        String versionCode;
        try {
            // Same lookup again, this time reading the integer versionCode, which is shown under
            // the date title.
            versionCode = String.valueOf(getPackageManager().getPackageInfo("cn.calvitec.aout2", PackageManager.GET_CONFIGURATIONS).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("AboutActivity", "Could not retrieve package info", e);
            throw new RuntimeException(e);
        }
        item.put("about_list_title", getText(R.string.about_activity_app_date_title).toString() + " : " + versionCode);
        item = StringUtil.addAndCreateMap(items, item);
        item.put("about_list_title", getText(R.string.about_activity_copyright_title).toString() + " : " + getText(R.string.about_activity_copyright).toString());

        // Every row from here has a forward arrow and is tappable: privacy at index 3, third-party
        // SDKs at 4, permissions at 5, feedback at 6 and about_activity_app_beian at 7.
        item = new HashMap();
        item.put("about_list_title", getText(R.string.about_activity_privacy_title));
		item.put("about_list_right_icon", R.drawable.forward);
		item = StringUtil.addAndCreateMap(items, item);
  		
        item.put("about_list_title", getText(R.string.about_activity_3rd_sdk_title));
		item.put("about_list_right_icon", R.drawable.forward);
		item = StringUtil.addAndCreateMap(items, item);
		
        item.put("about_list_title", getText(R.string.about_activity_permission_title));
		item.put("about_list_right_icon", R.drawable.forward);
		item = StringUtil.addAndCreateMap(items, item);
				
        item.put("about_list_title", getText(R.string.about_activity_feedback_title));
		item.put("about_list_right_icon", R.drawable.forward);
		item = StringUtil.addAndCreateMap(items, item);

        item.put("about_list_title", getText(R.string.about_activity_app_beian));
		item.put("about_list_right_icon", R.drawable.forward);
		item = StringUtil.addAndCreateMap(items, item);
		
        item.put("about_list_title", getText(R.string.about_activity_website_title));
		item.put("about_list_right_icon", R.drawable.forward);		
		item = new HashMap();
		item.put("about_list_right_icon", R.drawable.forward); 
		item = new HashMap();
		item.put("about_list_title", null);
		items.add(item);  
  		// items now holds nine rows, indexes 0 to 8: name, version name, version code, the five
  		// arrow rows, and a last row whose title is null. The from keys and to ids pair by array
  		// position, so the title fills aboutListItemTitle and the icon id fills
  		// aboutListItemRightPic.
  		adapter = new SimpleAdapter(this, items,  
                R.layout.activity_about_list_item,
                new String[]{"about_list_title","about_list_right_icon"}, 
                new int[]{R.id.aboutListItemTitle,R.id.aboutListItemRightPic});  
  
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {  
            	// position is the row index in items; taps on rows 0 to 2 and 8 match no branch
            	// and do nothing, while 3, 4, 5 and 7 open pages and 6 opens a mail composer.
            	if (3 == position) {
					openWebPage(AboutActivity.this, "http://www.company.example/privacy_cn_aout2.html", (String)(AboutActivity.this.getText(R.string.about_activity_privacy_title)));
				} else if (4 == position) {
					openWebPage(AboutActivity.this, "http://www.company.example/third_party_sdk_company.html", (String)(AboutActivity.this.getText(R.string.about_activity_3rd_sdk_title)));
				} else if (5 == position) {
					openWebPage(AboutActivity.this, "file:///android_asset/permission_cn.html", (String)(AboutActivity.this.getText(R.string.about_activity_permission_title)));
				} else if (6 == position) {
					// ACTION_SENDTO with a mailto uri targets mail apps only; if none is
					// installed, startActivity throws ActivityNotFoundException, which is shown as
					// a long toast instead of crashing.
					Uri uri = Uri.parse("mailto:support@company.example");
			        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			        try {
			            startActivity(intent);
			        } catch (ActivityNotFoundException e) {
			            Toast.makeText(getApplicationContext(),
			            	getString(R.string.about_activity_mail_app_not_install), Toast.LENGTH_LONG).show();
			        } // catch.
				} else if (80 == position) {
					Intent i = new Intent();
					i.setAction (android.content.Intent.ACTION_VIEW);
					i.setData (Uri.parse("http://www.company.example"));
					startActivity(i);
				} else if (7 == position) {
					openWebPage(AboutActivity.this, "file:///android_asset/app_beian.html", (String)(AboutActivity.this.getText(R.string.about_activity_app_beian)));
				} // if.
            	
            } // onItemClick.
		});	// setOnItemClickListener.
	}
	
	/**
	 * Opens WebViewActivity with the page uri and its title in the HELP_URI and HELP_TITLE extras;
	 * the uri can be a remote page or a bundled asset path.
	 */
	public static void openWebPage(AboutActivity activity, String uri, String title)
	{
	  Intent intent = new Intent(activity,WebViewActivity.class);
	  intent.setAction(Intent.ACTION_MAIN);
	  intent.putExtra("HELP_URI", uri);
	  intent.putExtra("HELP_TITLE", title);
	  activity.startActivity(intent);
	}
	
    @Override
    public void onResume() {
        super.onResume();
    	
    	// Reset again on every return to this screen, not only on first creation.
    	CalviTec.lastTrimTime = 0L;
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the receiver would leak once the
		// activity is gone.
		unregisterReceiver(finishReceiver);
	}
    
}
