/*
 * Static helpers for concatenation, builders, verbose logging and filling lists of row maps.
 */
package app.util;

import android.util.Log;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.List;

public class StringUtil {
	public static String appendInt(String s, int i) {
		return s + i;
	}
	
	public static String concatFragment(String l, Fragment s, String r) {
		return l + s + r;
	}
	
	public static String concat(String l, String r) {
		return l + r;
	}
	
	public static String concat3(String a, String b, String c) {
		return a + b + c;
	}
	
	public static StringBuilder newBuilder(String s) {
		StringBuilder b = new StringBuilder();
		return b.append(s);
	}
	
	/**
	 * Appends the given map to the list and returns a new empty HashMap, so callers can fill one
	 * row, add it, and carry on with the fresh map.
	 */
	public static HashMap addAndCreateMap(List list, HashMap map)
	{
		list.add(map);
		return new HashMap();
	}
	
	public static void logVerbose(String msg, Fragment fragment, String tag) {
		Log.v(tag, msg + fragment);
	}
}
