/*
 * Captures the Play Store install referrer, serves it to the game, and reports it once to a
 * server. onReceive first forwards the broadcast to the Adjust and Google Analytics receivers,
 * then stores the decoded referrer both in shared preferences and in a private file. The static
 * getters call loadReferrer, which fills the shared cache referrer_string and its parsed map
 * referrals once per process, from preferences or else from the file. sendReferrerReport builds a
 * query from the package, version, optional device ids and the encrypted referrer, and fetches it
 * through contentFromURL on a background thread.
 */
package com.es.analytis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.es.utils.IOUtils;
import com.es.utils.LangUtils;
import com.es.utils.LogUtils;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomInstallReceiver extends BroadcastReceiver {
    /**
     * The referrer is kept in two stores, this private file and KEY_REFERRER in
     * KKP_GAME_PREFERENCE, so loadReferrer can fall back to the file when the preference is
     * missing.
     */
    public static final String FILE_REFERRER = "elestorm_file_referrer";
    public static final String KEY_REFERRER = "elestorm_referrer";
    /**
     * Holds the time of the last accepted report; any value above 0 makes sendReferrerReport
     * return at once.
     */
    public static final String KEY_REFERRER_REPORT_TIME = "elestorm_referrer_reported";
    public static final String KKP_GAME_PREFERENCE = "elestorm_game_preference";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both receivers get the intent before the null checks below, so they see every broadcast
        // this receiver is given.
        AdjustReferrerReceiver adjustReferrerReceiver = new AdjustReferrerReceiver();
        adjustReferrerReceiver.onReceive(context, intent);

        CampaignTrackingReceiver campaignTrackingReceiver = new CampaignTrackingReceiver();
        campaignTrackingReceiver.onReceive(context, intent);

        if (intent == null || context == null) return;
        if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
            Context c = context.getApplicationContext();
            String mReferrer = intent.getStringExtra("referrer");
            SharedPreferences settings = c.getSharedPreferences(KKP_GAME_PREFERENCE, Context.MODE_PRIVATE);
            // A broadcast with no referrer extra wipes both stores and leaves an empty cached
            // string, which loadReferrer treats as already loaded.
            if (mReferrer == null) {
                LogUtils.i("referrer is null");
                try {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.remove(KEY_REFERRER);
                    editor.commit();

                } catch (Exception ex) {
                    LogUtils.w(ex, "Failed to clear referrer");
                }
                IOUtils.deleteFile(c.getFileStreamPath(FILE_REFERRER));
                referrer_string = "";
            } else {
                // A referrer without '&' is taken as URL-encoded and decoded; one that already
                // contains '&' is kept raw. For example "a%3D1%26b%3D2" decodes to "a=1&b=2",
                // while "a=1&b=2" is stored unchanged.
                referrer_string = null;
                try {
                    if (!mReferrer.contains("&"))
                        referrer_string = Uri.decode(mReferrer.trim());
                } catch (Exception ex) {
                    LogUtils.w(ex, "Failed to decode referrer");
                }
                // If decoding threw, the trimmed raw text is used.
                if (referrer_string == null) referrer_string = mReferrer.trim();
                referrals = parseReferrer(referrer_string);
                LogUtils.i("CustomInstallReceiver: " + referrer_string);

                //save value
                try {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(KEY_REFERRER, referrer_string);
                    editor.commit();

                } catch (Exception ex) {
                    LogUtils.w(ex, "Failed to save referrer");
                }
                try {
                    // A failure in either store is only logged; the other store and the in-memory
                    // cache still hold the value.
                    IOUtils.writeBytesToFile(c.getFileStreamPath(FILE_REFERRER), referrer_string.getBytes("UTF-8"));

                } catch (Exception ex) {
                    LogUtils.w(ex, "Failed to save referrer in file");
                }
            }
        }
    }

    /**
     * null means not yet loaded; once loadReferrer or onReceive has run it is non-null, with ""
     * for no referrer.
     */
    private static String referrer_string = null;
    /**
     * Parsed key/value form of referrer_string, replaced whenever the string is parsed again.
     */
    private static HashMap<String, String> referrals = new HashMap();
    /** Report server, set by the game; the query is appended to it as is. None ("") ships. */
    public static String REQUEST_URL = "";

    /**
     * Loads only while referrer_string is null, so later calls reuse the cache without reading
     * either store again.
     */
    private static void loadReferrer(Context c) {
        if (referrer_string == null) {
            try {
                SharedPreferences settings = c.getSharedPreferences(KKP_GAME_PREFERENCE, Context.MODE_PRIVATE);
                referrer_string = settings.getString(KEY_REFERRER, null);

            } catch (Exception ex) {
                LogUtils.w(ex, "Failed to read referrer from preference");
            }
            // The file is read only when the preference gave nothing or could not be read.
            if (referrer_string == null) {
                try {
                    referrer_string = IOUtils.stringFromStream(c.openFileInput(FILE_REFERRER));
                } catch (Exception e) {
                    LogUtils.i("Failed to read referrer from file: " + e);
                }

            }
            // An empty string marks the cache as loaded even when neither store had a value.
            if (referrer_string == null) referrer_string = "";
            referrals = parseReferrer(referrer_string);
        }
    }

    /**
     * Splits on '&' and then at the first '=' of each token; tokens with no '=' are dropped, later
     * duplicates overwrite earlier ones, and values may hold further '='. For example
     * "a=1&b&c=x=y&a=2" gives {a=2, c=x=y}. An input that LangUtils.isEmpty rejects gives an empty
     * map.
     */
    private static HashMap<String, String> parseReferrer(String referrer) {
        HashMap<String, String> m = new HashMap();
        if (!LangUtils.isEmpty(referrer)) try {
            String[] tokens = referrer.split("&");
            for (String token : tokens) {
                int index = token.indexOf('=');
                if (index != -1) {
                    String key = token.substring(0, index);
                    String value = token.substring(index + 1);
                    m.put(key, value);
                }
            }
        } catch (Exception ex) {
            LogUtils.w(ex, "Failed to parse referrer");
        }
        return m;
    }

    public static String getReferrer(Context c) {
        loadReferrer(c);
        return referrer_string;
    }

    /**
     * Returns the cached map itself, not a copy, so every caller shares the same instance.
     */
    public static Map<String, String> getReferrals(Context c) {
        loadReferrer(c);
        return referrals;
    }

    public static String getReferrerValue(Context c, String key, String defVal) {
        loadReferrer(c);
        // The parsed map holds no null values, so defVal is returned only when key is absent.
        if (null == referrals.get(key)) {
            return defVal;
        } else {
            return referrals.get(key);
        }

    }

    /**
     * Builds a new JSONObject from the cached map on each call; if a put fails, the entries added
     * so far are returned.
     */
    public static JSONObject getReferralJSON(Context c) {
        loadReferrer(c);
        JSONObject o = new JSONObject();
        try {
            for (String key : referrals.keySet()) {
                o.put(key, referrals.get(key));
            }
        } catch (JSONException ex) {
            LogUtils.w(ex, "Failed to convert to json");
        }
        return o;
    }

    /**
     * A report is accepted at most once: the timestamp is stored only when the server answers
     * exactly "1", so any other reply or failure leaves the next call free to try again.
     * loadReferrer runs on the caller's thread, so the background thread reads an already filled
     * cache.
     */
    public static void sendReferrerReport(final Context c) {
        try {
            SharedPreferences sp = c.getSharedPreferences(KKP_GAME_PREFERENCE, Context.MODE_PRIVATE);
            long reported = sp.getLong(KEY_REFERRER_REPORT_TIME, 0);
            if (reported > 0) return;
            loadReferrer(c);
            new Thread() {
                @Override
                public void run() {
                    try {
                        String pkgName = c.getPackageName();
                        PackageInfo pkgInfo = c.getPackageManager().getPackageInfo(pkgName, 0);
                        int versionCode = pkgInfo.versionCode;
                        // The URL is REQUEST_URL plus the query; with no server set (empty) it has
                        // no scheme, so new URL throws inside the catch and nothing is stored.
                        String url = REQUEST_URL;
                        // Each parameter is followed by '&', so r comes last and ends the query.
                        url += "package=" + Uri.encode(pkgName) + "&";
                        url += "version=" + versionCode + "&";
                        try {
                            Map<String, String> config = IOUtils.mapFromStream(c.getAssets().open("game.config"), null);
                            // Device ids are added only when enable_device_referrer in the
                            // game.config asset reads as 1; any exception while reading the config
                            // or the ids skips them, and the report goes on without them.
                            int ENABLE_DEVICE_REFERRER = LangUtils.intValue(config.get("enable_device_referrer"), 0);
                            if (ENABLE_DEVICE_REFERRER == 1) {
                                TelephonyManager tm = ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE));
                                String ANDROID_ID = Settings.Secure.getString(
                                        c.getContentResolver(),
                                        Settings.Secure.ANDROID_ID);
                                // getDeviceId needs the READ_PHONE_STATE permission that
                                // AppActivity.hasAllPermissionNeed requests; without it the call
                                // throws and is caught below.
                                String TELE_DEVICE_ID = tm.getDeviceId();
                                url += "device1=" + Uri.encode(IOUtils.encrypt(ANDROID_ID)) + "&";
                                url += "device2=" + Uri.encode(IOUtils.encrypt(TELE_DEVICE_ID)) + "&";

                            }
                        } catch (Exception ex) {
                            LogUtils.w("Failed to get tele info: " + ex);
                        }
                        // Like the device ids, the referrer is passed through IOUtils.encrypt and
                        // then URL-encoded.
                        url += "r=" + Uri.encode(IOUtils.encrypt(referrer_string));
                        LogUtils.w("url---" + url);
                        URL reu = new URL(url);
                        String ret = contentFromURL(reu);
                        // Comparing with "1".equals also covers a null ret from a failed fetch.
                        if ("1".equals(ret)) {
                            SharedPreferences settings = c.getSharedPreferences(KKP_GAME_PREFERENCE, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putLong(KEY_REFERRER_REPORT_TIME, System.currentTimeMillis());
                            editor.commit();
                            LogUtils.i("checked market referrer");
                        } else {
                            LogUtils.i("invalid report response: " + ret);
                        }
                    } catch (Exception e) {
                        LogUtils.w("Failed to report referrer: " + e);
                    }
                }
            }.start();

        } catch (Exception ex) {
            LogUtils.w("Failed to send referrer: " + ex);
        }
    }

    /**
     * Chooses a decoder from the Content-Encoding header, matched case-insensitively by substring:
     * gzip gets GZIPInputStream, deflate gets InflaterInputStream, and a missing or other encoding
     * returns the raw stream.
     */
    public static InputStream getInputStream(@NonNull URLConnection con) throws Exception {
        InputStream ret = con.getInputStream();
        String encoding = con.getContentEncoding();
        if (encoding != null && encoding.toLowerCase().contains("gzip")) {
            ret = new GZIPInputStream(ret);
        } else if (encoding != null && encoding.toLowerCase().contains("deflate")) {
            ret = new InflaterInputStream(ret);
        }
        return ret;
    }

    /**
     * Returns null for a null url, a status other than 200, or any exception while connecting;
     * otherwise returns the decoded body stream.
     */
    public static InputStream inputStreamFromURL(@CheckForNull URL url) {
        InputStream ret = null;
        if (url != null) {
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // Only gzip is requested, but getInputStream also handles a deflate reply.
                urlConnection.setRequestProperty("Accept-Encoding", "gzip");
                // Waits up to 10 seconds to connect and 30 seconds between reads.
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(30000);
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.connect();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    ret = getInputStream(urlConnection);
                } else {
                    LogUtils.w("inputstream error code %d", urlConnection.getResponseCode());
                }
            } catch (Exception ex) {
                LogUtils.w("failed to open inputstream, %s", ex);
            }
        }
        return ret;
    }

    /**
     * Reads the body as UTF-8 in 1024-char chunks and returns it as one string, or null on
     * failure. A null stream from inputStreamFromURL makes the InputStreamReader constructor
     * throw, so every failed fetch ends in the catch with ret still null.
     */
    @CheckForNull
    public static String contentFromURL(URL url) {
        InputStreamReader reader = null;
        String ret = null;
        Exception error = null;
        StringBuilder b = LangUtils.acquireStringBuilder(1024);
        try {
            reader = new InputStreamReader(inputStreamFromURL(url), "utf-8");
            char[] buf = new char[1024];
            while (true) {
                int len = reader.read(buf);
                if (len == -1) {
                    break;
                }
                b.append(buf, 0, len);
            }
            ret = LangUtils.releaseStringBuilder(b);
        } catch (Exception ex) {
            error = ex;
            LogUtils.e("failed to get content from url: %s \n%s \n%s", url, ret, error);
        } finally {
            // The reader is closed whether reading succeeded or not.
            IOUtils.close(reader);
            LangUtils.releaseOnly(b);
        }
        LogUtils.w("content from url %s, \n%s", url, ret);

        return ret;
    }
}
