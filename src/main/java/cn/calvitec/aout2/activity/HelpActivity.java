/*
 * Shows a Help screen of twelve topics; tapping a row opens a bundled HTML page in
 * WebViewActivity, in a Chinese or English version chosen from the device locale. onCreate builds
 * the rows with StringUtil.addAndCreateMap, binds them through a SimpleAdapter, and maps each tap
 * position to one pair of asset pages, with isChineseLocale picking which page of the pair to
 * open. As in the About screen, a receiver for the finish action closes the activity; it is
 * registered in onCreate and removed in onDestroy. The shared lastTrimTime value is reset on
 * create and resume.
 */
package cn.calvitec.aout2.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import java.util.Locale;
import java.util.Map;

public class HelpActivity extends Activity {
	public ListView listView;
	/**
	 * Twelve row maps, each with a help_list_icon drawable id and a help_list_title text; a row's
	 * index is the position handled in onItemClick.
	 */
	public List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	public SimpleAdapter adapter;
	/**
	 * Ends this screen on the finish action; its lifetime runs from registration in onCreate to
	 * removal in onDestroy.
	 */
	public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("HelpActivity", "onReceive: " + intent);
			finish();
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// Reset on creation, and again in onResume.
		CalviTec.lastTrimTime = 0;
		
        // The About screen registers the same action, so one broadcast closes both.
        IntentFilter intentFilter = new IntentFilter("cn.calvitec.aout2.finish.activity");
        registerReceiver(finishReceiver, intentFilter);
        
		// requestWindowFeature must come before setContentView, and setFeatureInt after it, or the
		// custom title bar is rejected.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_help);            
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.help_activity_title_bar);
        
        // titlebar
        ImageView mBackImageView = this.findViewById(R.id.help_activity_back_image_view);
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("HelpActivity", "mBackImageView onClick");
                finish();
            }
        });
        
		listView = this.findViewById(R.id.helpList);
	    // The scroll bar and the fast-scroll thumb are both turned off for this list.
	    listView.setVerticalScrollBarEnabled(false);
	    listView.setFastScrollEnabled(false);
		
		items.clear();
        // Each row's icon and title go into the current map; addAndCreateMap then appends it and
        // hands back a fresh map, so the puts before each call belong to the row that call adds.
        HashMap item = new HashMap();
		item.put("help_list_icon", R.drawable.forward);
        // Row order fixes the tap positions: 0 basic manual, 1 compress video, 2 resolution, 3
        // video format, 4 quality, 5 video codec, 6 audio codec, 7 share to, 8 share from, 9
        // circle transcode, 10 output file name, 11 feedback.
        item.put("help_list_title", (String) this.getText(R.string.help_activity_basic_manual_title));
        item = StringUtil.addAndCreateMap(items, item);
        item.put("help_list_icon", R.drawable.forward);
        item.put("help_list_title", (String) this.getText(R.string.help_activity_compress_video_title));
        item = StringUtil.addAndCreateMap(items, item);
		item.put("help_list_icon", R.drawable.forward);
        item.put("help_list_title", (String) this.getText(R.string.help_activity_resolution_title));
        item = StringUtil.addAndCreateMap(items, item);
		item.put("help_list_icon", R.drawable.forward);
        item.put("help_list_title", (String) this.getText(R.string.help_activity_video_format_title));       
        item = StringUtil.addAndCreateMap(items, item);
		item.put("help_list_icon", R.drawable.forward);
        item.put("help_list_title", (String) this.getText(R.string.help_activity_video_quality_title));
        item = StringUtil.addAndCreateMap(items, item);
		item.put("help_list_icon", R.drawable.forward);
        item.put("help_list_title", (String) this.getText(R.string.help_activity_video_codec_title));
        item = StringUtil.addAndCreateMap(items, item);
		item.put("help_list_icon", R.drawable.forward);
        item.put("help_list_title", (String) this.getText(R.string.help_activity_audio_codec_title));
        item = StringUtil.addAndCreateMap(items, item);
		item.put("help_list_icon", R.drawable.forward);
        item.put("help_list_title", (String) this.getText(R.string.help_activity_share_to_title));
        item = StringUtil.addAndCreateMap(items, item);	
		item.put("help_list_icon", R.drawable.forward);
        item.put("help_list_title", (String) this.getText(R.string.help_activity_share_from_title));
        item = StringUtil.addAndCreateMap(items, item);        
		item.put("help_list_icon", R.drawable.forward);
        item.put("help_list_title", (String) this.getText(R.string.help_activity_circle_transcode_title));
        item = StringUtil.addAndCreateMap(items, item);        
		item.put("help_list_icon", R.drawable.forward);
        item.put("help_list_title", (String) this.getText(R.string.help_activity_out_file_name_title));
        item = StringUtil.addAndCreateMap(items, item);  
		item.put("help_list_icon", R.drawable.forward);
        item.put("help_list_title", (String) this.getText(R.string.help_activity_feedback_name_title));
        // The last row is appended directly because no further map is needed; items ends with 12
        // entries, indexes 0 to 11.
        items.add(item);
    	// Keys and view ids pair by array position: help_list_icon fills helpListItemPic and
    	// help_list_title fills helpListItemTitle.
    	adapter = new SimpleAdapter(this, items,  
      			R.layout.activity_help_list_item,
      			new String[]{"help_list_icon","help_list_title"}, 
      			new int[]{R.id.helpListItemPic,R.id.helpListItemTitle});  
  
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {  
				// Each branch opens the asset page for its row: the _cn file when isChineseLocale
				// returns true, the _en file otherwise. For example, row 3 under a zh_CN locale
				// opens format_cn.html, and under en_US opens format_en.html.
				if (0 == position) {
					// The locale is checked on each tap rather than once in onCreate.
					if (isChineseLocale(HelpActivity.this))
						openWebPage(HelpActivity.this, "file:///android_asset/media_basic_cn.html");
					else                 
						openWebPage(HelpActivity.this, "file:///android_asset/media_basic_en.html");
				} // if.
				else if (1 == position) {
					if (isChineseLocale(HelpActivity.this))                 
						openWebPage(HelpActivity.this, "file:///android_asset/transcode_cn.html");
					else                 
						openWebPage(HelpActivity.this, "file:///android_asset/transcode_en.html");
				} // if.
				else if (2 == position) {
					if (isChineseLocale(HelpActivity.this))                     
						openWebPage(HelpActivity.this, "file:///android_asset/resolution_cn.html");
					else                     
						openWebPage(HelpActivity.this, "file:///android_asset/resolution_en.html");
				} // if.
				else if (3 == position) {
					if (isChineseLocale(HelpActivity.this))                     
						openWebPage(HelpActivity.this, "file:///android_asset/format_cn.html");                 	
					else  
						openWebPage(HelpActivity.this, "file:///android_asset/format_en.html");
				} // if.
				else if (4 == position) {
					if (isChineseLocale(HelpActivity.this))                     
						openWebPage(HelpActivity.this, "file:///android_asset/quality_cn.html");		            		
					else   
						openWebPage(HelpActivity.this, "file:///android_asset/quality_en.html");
				} // if.
				else if (5 == position) {	            	
					if (isChineseLocale(HelpActivity.this))                   
						openWebPage(HelpActivity.this, "file:///android_asset/vcodec_cn.html");
					else                         
						openWebPage(HelpActivity.this, "file:///android_asset/vcodec_en.html");
				} // if.
				else if (6 == position) {	            	
					if (isChineseLocale(HelpActivity.this))                   
						openWebPage(HelpActivity.this, "file:///android_asset/acodec_cn.html");
					else                         
						openWebPage(HelpActivity.this, "file:///android_asset/acodec_en.html");
				} // if.
				else if (7 == position) {	            	
					// Rows 7 and 8 split sharing into two pages, sharing out of the app and
					// sharing into it, following the titles set in onCreate.
					if (isChineseLocale(HelpActivity.this))                   
						openWebPage(HelpActivity.this, "file:///android_asset/share_to_cn.html");
					else                         
						openWebPage(HelpActivity.this, "file:///android_asset/share_to_en.html");
				} // if.
				else if (8 == position) {	            	
					if (isChineseLocale(HelpActivity.this))                   
						openWebPage(HelpActivity.this, "file:///android_asset/share_from_cn.html");
					else                         
						openWebPage(HelpActivity.this, "file:///android_asset/share_from_en.html");
				} // if.
				else if (9 == position) {	            	
					if (isChineseLocale(HelpActivity.this))                   
						openWebPage(HelpActivity.this, "file:///android_asset/circle_cn.html");
					else                         
						openWebPage(HelpActivity.this, "file:///android_asset/circle_en.html");
				} // if.
				else if (10 == position) {	            	
					if (isChineseLocale(HelpActivity.this))                   
						openWebPage(HelpActivity.this, "file:///android_asset/out_name_cn.html");
					else                         
						openWebPage(HelpActivity.this, "file:///android_asset/out_name_en.html");
				} // if.
				else if (11 == position) {	            	
					// The feedback row opens a page here, whereas the About screen's feedback row
					// opens a mail composer.
					if (isChineseLocale(HelpActivity.this))                   
						openWebPage(HelpActivity.this, "file:///android_asset/feedback_cn.html");
					else                         
						openWebPage(HelpActivity.this, "file:///android_asset/feedback_en.html");
				} // if.
            }
		});	    
    }
    
    @Override
    public void onResume() {
        super.onResume();
    	
    	// Cleared again on every return to the screen.
    	CalviTec.lastTrimTime = 0L;
    }
    
    /**
     * Starts WebViewActivity with only the HELP_URI extra; no HELP_TITLE extra is put, unlike the
     * About screen's openWebPage.
     */
    public static void openWebPage(HelpActivity helpActivity, String uri)
    {
      Intent intent = new Intent(helpActivity,WebViewActivity.class);
      intent.setAction(Intent.ACTION_MAIN);
      intent.putExtra("HELP_URI", uri);
      helpActivity.startActivity(intent);
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
	/**
	 * Reads the default locale. The language is rewritten to a tag only for zh with country cn or
	 * tw (giving zh-CN or zh-TW) and for pt with br or pt. For example, zh_CN and zh_TW return
	 * true, zh_HK stays zh and returns false, and pt_BR becomes pt-BR and returns false, so
	 * English pages open.
	 */
	public static boolean isChineseLocale(HelpActivity helpActivity) {
		Locale locale = Locale.getDefault();
		String  language = locale.getLanguage();
		// Lowercased so that the comparisons with cn, tw, br and pt match the uppercase country
		// codes Locale reports, such as CN.
		String  country  = locale.getCountry().toLowerCase();
		if ("zh".equals(language)) {
			if ("cn".equals(country)) {
				language = "zh-CN";
			} // if.
			else if ("tw".equals(country)) {
				language = "zh-TW";
			} // if.
		} // if.
		else if ("pt".equals(language)) {
			if ("br".equals(country)) {
				language = "pt-BR";
			} // if.
			else if ("pt".equals(country)) {
				language = "pt-PT";
			} // if.			
		} // if.
		// Only zh-CN and zh-TW count as Chinese; the pt tags built above end up false like any
		// other language.
		return (language != null && (language.trim().equals("zh-CN") || language.trim().equals("zh-TW")));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(finishReceiver);
	}

}
