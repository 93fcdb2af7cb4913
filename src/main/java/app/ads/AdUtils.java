/*
 * Static Android helpers built around fetching remote ad settings and detecting the phone's ROM.
 * loadAdConfig calls isRomType to pick a brand code and posts it to a server. It then copies each
 * non-empty field of the JSON reply into static fields of CalviTec and reports back through
 * AdConfigCallback. isRomType caches its answer in romBrand and romVersion, so only the first call
 * runs getprop processes through getSystemProperty. The remaining methods are independent helpers
 * for pixel conversion, file-size text, path and URL parsing, content-provider lookups, media
 * scanning and HTTP method checks.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.media.MediaScanLogger;

import cn.calvitec.aout2.activity.CalviTec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AdUtils {

    /**
     * Held in a static field, so it outlives any one component; the annotation only silences the
     * StaticFieldLeak lint warning.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context appContext = null;

    /**
     * Builds a new client on every call and returns at once, because the request is enqueued.
     * Callback methods then run on OkHttp's background thread, so callers must switch threads
     * before touching views. On a transport failure only a log line is written and none of the
     * callback's methods run.
     */
    public static void loadAdConfig(final AdConfigCallback callback) {

        final OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

        // Stays "xx" when none of the four brands match. The first isRomType call caches the
        // brand, so the later checks are plain string compares.
        String uiType  = "xx";
        if (isRomType("EMUI")) {
            Log.v("AdConfig", "is HW. ");
            uiType = "hw";
        }
        else if (isRomType("MIUI")) {
            Log.v("AdConfig", "is MI. ");
            uiType = "mi";
        }
        else if (isRomType("OPPO")) {
            Log.v("AdConfig", "is OP. ");
            uiType = "op";
        }
        else if (isRomType("VIVO")) {
            Log.v("AdConfig", "is VI. ");
            uiType = "vi";
        }
        else {
            Log.v("AdConfig", "is ELSE. ");
        }

        final FormBody formBody = new FormBody.Builder()
                .add("ui_type", uiType)
                .build();

        final Request request = new Request.Builder()
                .url("http://www.vendor.example/adaout2/newapi.php")
                .post(formBody)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("AdConfig", "adconfig call failed", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it, so the body is consumed before the
                // status is checked.
                String resBody = response.body().string();

                Log.v("AdConfig", "onResponse code " + response.code());

                // Only exactly 200 counts as success; any other status, including other 2xx codes,
                // goes to onError.
                if (200 == response.code()) {
                    //success
                    Log.v("AdConfig", "adconfig jsonStr " + resBody);

                    try {
                        JSONObject config = new JSONObject(resBody);

                        // optString returns an empty string for a missing key, so the length test
                        // keeps the current CalviTec value whenever the server leaves a field out.
                        String flag = config.optString("flag");
                        if ((flag != null) && (flag.length() > 0)) {
                            CalviTec.adSwitch = flag;
                        }

                        String miSplash = config.optString("misplash");
                        if ((miSplash != null) && (miSplash.length() > 0)) {
                            CalviTec.miSplash = miSplash;
                        }

                        String splash = config.optString("splash");
                        if ((splash != null) && (splash.length() > 0)) {
                            CalviTec.splashAd = splash;
                        }

                        String insert = config.optString("insert");
                        if ((insert != null) && (insert.length() > 0)) {
                            CalviTec.forceInsertAd = insert;
                        }

                        String type = config.optString("type");
                        if ((type != null) && (type.length() > 0)) {
                            CalviTec.adType = type;
                        }

                        String reward = config.optString("reward");
                        if ((reward != null) && (reward.length() > 0)) {
                            CalviTec.rewardAd = reward;
                        }

                        // optInt yields 0 for a missing or non-numeric key. Only a positive number
                        // replaces refreshIntervalSeconds, and it is stored unchanged.
                        int probeAdMinutes = config.optInt("probeAdMinutes");
                        if (probeAdMinutes > 0) {
                            CalviTec.refreshIntervalSeconds = probeAdMinutes;
                        }

                        String trace = config.optString("trace");
                        if ((trace != null) && (trace.length() > 0)) {
                            CalviTec.adTraceSetting = trace;
                        }

                        // The opt getters do not throw, so a JSONException can only come from
                        // parsing. In that case onError runs before any CalviTec field has
                        // changed.
                        callback.onSuccess();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError();
                    }
                } else {
                    callback.onError();
                }
            }
        });
    }

    /**
     * Uses the system-wide display density, not an Activity's. Adding 0.5 before truncating rounds
     * to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dpToPx(final float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Integer division chooses the largest unit the length reaches, and float division formats it
     * to two decimals. For example, 1536 gives 1536/1024 = 1, so the result is "1.50KB". 5000000
     * gives "4.77MB", and 0 gives "0B". Every result ends with three spaces.
     */
    public static String formatFileSize(final long length) {
        DecimalFormat df = new DecimalFormat("0.00");
        String fileSizeString;
        if (length / (1024 * 1024 * 1024) >= 1) {
            fileSizeString = df.format((float) length / (1024 * 1024 * 1024)) + "GB   ";
        } else if (length / (1024 * 1024) >= 1) {
            fileSizeString = df.format((float) length / (1024 * 1024)) + "MB   ";
        } else if (length / 1024 >= 1) {
            fileSizeString = df.format((float) length / 1024) + "KB   ";
        } else {
            fileSizeString = length + "B   ";
        }
        return fileSizeString;
    }

    /**
     * Asks the content resolver for the single "_data" column and returns it from the first row.
     * It returns null when the cursor is null or empty. getColumnIndexOrThrow throws if the
     * provider has no such column, and the finally block closes the cursor either way.
     */
    public static String getDataColumn(Context context, Uri uri, String selection,
                                       String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    public static String buildUrlWithQuery(HttpUrl httpUrl) {
        String queryString = httpUrl.encodedPath();
        final String query = httpUrl.encodedQuery();
        if (query != null) {
            queryString = queryString + '?' + query;
        }
        return queryString;
    }

    /**
     * Null MIME types let the scanner infer the type from the file extension. Completion is
     * reported to MediaScanLogger, and any exception is printed and swallowed.
     */
    public static void scanMediaFile(Context context, String filePathToScan) {
        try {
            String[] paths = {filePathToScan};
            MediaScannerConnection.scanFile(context, paths, null, new MediaScanLogger());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Null until the first isRomType call; after that it holds the detected brand in upper case.
     */
    public static String romBrand;
    /**
     * Holds the property value that identified the ROM. For Flyme it is Build.DISPLAY, and on the
     * manufacturer fallback it is "unknown".
     */
    public static String romVersion;

    /**
     * Determine if Rom Type
     * @return whether type of rom
     */
    public static boolean isRomType(String type) {
        // Once a brand is cached, every later call is a simple comparison with no process
        // launches.
        if (romBrand != null) {
            return romBrand.equals(type);
        }

        // Probes run in a fixed order, and the first non-empty property decides the brand. Each
        // assignment inside the condition stores romVersion before it is tested. Up to five
        // getprop processes may run on the first call.
        if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.miui.ui.version.name"))) {
            return (romBrand = "MIUI").equals(type);
        }
        if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.build.version.emui"))) {
            return (romBrand = "EMUI").equals(type);
        }
        if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.build.version.opporom"))) {
            return (romBrand = "OPPO").equals(type);
        }
        if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.vivo.os.version"))) {
            return (romBrand = "VIVO").equals(type);
        }
        if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.smartisan.version"))) {
            return (romBrand = "SMARTISAN").equals(type);
        }

        // Last resort: a Flyme marker in the display build string, otherwise the upper-cased
        // manufacturer. Callers must therefore pass upper-case names such as "SAMSUNG".
        if ((romVersion = Build.DISPLAY).toUpperCase().contains("FLYME")) {
            romBrand = "FLYME";
        } else {
            romVersion = "unknown";
            romBrand = Build.MANUFACTURER.toUpperCase();
        }
        return romBrand.equals(type);
    }

    /**
     * Returns the text after the last dot anywhere in the string. For example, "a/b.mp4" gives
     * "mp4", but "a.b/c" gives "b/c". With no dot, or a dot as the last character, the input is
     * returned unchanged, including null or empty input.
     */
    public static String getFileExtension(String fileUrl) {
        String separator = ".";
        int index = 0;
        String ext = fileUrl;
        if(null!=fileUrl&& fileUrl.length()>0){
            index = fileUrl.lastIndexOf(separator);
            if(index>-1 && index  < fileUrl.length()-1){
                ext = fileUrl.substring(index + 1);
            }
        }
        return ext;
    }

    /**
     * Returns the text after the last slash: "/m/x.mp3" gives "x.mp3" and "/m/" gives "". A bare
     * "x.mp3" gives null because it has no slash. fullPath must not be null.
     */
    public static String getFileName(String fullPath) {
        String fileName;
        String separator = "/";
        int index = fullPath.lastIndexOf(separator);
        if(index != -1)
        {
            fileName = fullPath.substring(index+1);
        }
        else
        {
            fileName = null;
        }

        return fileName;
    }

    /**
     * Needs a slash and a later dot. For example, "/s/clip.mp4" gives "clip". "clip.mp4" and
     * "/a.b/clip" both give null, since the first has no slash and in the second the last dot
     * comes before the last slash.
     */
    public static String getFileNameWithoutExtension(String fullPath) {
        String fileNameWithOutExt;
        if(null!=fullPath&& fullPath.length()>0){
            int endIndex = fullPath.lastIndexOf("/");
            int endPointIndex = fullPath.lastIndexOf(".");
            if(endIndex>=0 && endPointIndex > endIndex) {
                fileNameWithOutExt = fullPath.substring((endIndex + 1), (endPointIndex));
            }
            else
            {
                fileNameWithOutExt = null;
            }
        }
        else
        {
            fileNameWithOutExt = null;
        }

        return fileNameWithOutExt;
    }

    /**
     * Runs the getprop shell command and returns the first line of its output. It returns null
     * when there is no output or an IOException occurs. isRomType treats null and empty results
     * alike through TextUtils.isEmpty.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            Log.e("Rom", "Unable to read prop " + propName, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    /**
     * Case-sensitive: only upper-case "GET" and "HEAD" count as bodiless, so "get" is reported as
     * having a body. A null method throws.
     */
    public static boolean hasRequestBody(String method) {
        return !(method.equals("GET") || method.equals("HEAD"));
    }
}
