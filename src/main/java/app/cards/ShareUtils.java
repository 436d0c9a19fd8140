/*
 * Static helpers with no shared state: launching share, browser, store and mail intents; finding
 * or creating a named Firebase app and handing out its auth and database handles; requesting a
 * custom sign-in token over HTTP with a SHA-1 checksum of the body; and small conversions. Room
 * entries flow from JSON in Preferences through Gson into sorted ItemEntry lists. The three
 * Firebase methods repeat the same find-by-name then initialize step, so an app created by any one
 * is reused by the others with its first options.
 */
package app.cards;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dalrenex.facex.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.models.ItemEntry;
import app.models.LevelEntry;
import network.HttpClient;
import network.TokenCallback;

public class ShareUtils {


    /**
     * Generic share in any app.
     *
     * @param activity current class of activity
     * @param content  text to be share.
     */
    public static void shareText(Activity activity, String content) {
        // A null activity does nothing. The chooser lists every handler for plain text, and the
        // new-task flag is kept on the wrapped intent.
        if (activity != null) {
            Intent shareIntent = new Intent();
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                    activity.getResources().getString(R.string.genric_share_subject));
            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
            shareIntent.setType("text/plain");
            activity.startActivity(Intent.createChooser(shareIntent, activity.getResources().getText(R.string.share)));
        }
    }

    /**
     * Share to whatsapp.
     */
    public static void shareToWhatsapp(Activity activity, String content) {
        if (activity != null) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // Pinning one package skips the chooser; when that app is absent startActivity throws
            // ActivityNotFoundException and a toast is shown instead.
            sendIntent.setPackage("com.whatsapp");
            sendIntent.putExtra(Intent.EXTRA_TEXT, content);
            try {
                activity.startActivity(sendIntent);
            } catch (android.content.ActivityNotFoundException ex) {
                ToastHelper.getInstance().showPositionedToast("Whatsapp have not been installed.", false);
            }
        }
    }

    /**
     * Subclassing keeps the HashMap<String, Integer> type argument at runtime, so Gson parses the
     * values as Integer.
     */
    static class StringIntMapType extends TypeToken<HashMap<String, Integer>> {
    }

    static class ByValueComparator implements Comparator<ItemEntry> {
        @Override
        public int compare(ItemEntry o1, ItemEntry o2) {
            // Ascending by getE; Integer.compare avoids the overflow a subtraction could give.
            return Integer.compare(o1.getE(), o2.getE());
        }
    }

    /**
     * A null list never matches. Blank entries are skipped, and a non-numeric entry throws
     * NumberFormatException to the caller. For {"4", " 7 ", ""} and target 7 the result is true.
     */
    private static boolean containsNumber(String[] list, int targetId) {
        if (list == null) return false;
        for (String id : list) {
            if (!id.trim().isEmpty() && Integer.parseInt(id.trim()) == targetId) {
                return true;
            }
        }
        return false;
    }

    /**
     * A URL that no app can handle is ignored silently.
     */
    public static void openUrl(Activity activity, String playUrl) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(playUrl)));
        } catch (ActivityNotFoundException anfe) {

        }
    }

    /**
     * Reuses the app registered under appName, or creates it from app_id, api_key and db_url; the
     * lookup avoids registering the same name twice, which initializeApp rejects. Returns null
     * when serverInfo lacks one of those keys during creation.
     */
    public static FirebaseSession getFirebaseSession(Activity activity, JSONObject serverInfo, String appName) {
        try {
            FirebaseApp firebaseApp = null;
            for (FirebaseApp ap : FirebaseApp.getApps(activity)) {
                Log.e("###", "appName : " + ap.getName());
                if (ap.getName().equals(appName)) {
                    firebaseApp = ap;
                    break;
                }
            }
            if (firebaseApp == null) {
                FirebaseOptions options = new FirebaseOptions.Builder()
                        .setApplicationId(serverInfo.getString("app_id"))
                        .setApiKey(serverInfo.getString("api_key"))
                        .setDatabaseUrl(serverInfo.getString("db_url")).build();
                FirebaseApp.initializeApp(activity, options, appName);
                firebaseApp = FirebaseApp.getInstance(appName);
                // Set only on creation, before any reference is taken from this database instance.
                FirebaseDatabase.getInstance(firebaseApp).setLogLevel(Logger.Level.DEBUG);
            }
            FirebaseAuth auth = FirebaseAuth.getInstance(firebaseApp);
            DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance(firebaseApp).getReference();
            FirebaseSession firebaseSession = new FirebaseSession();
            firebaseSession.setAuth(auth);
            firebaseSession.setDatabaseReference(firebaseDatabase);
            return firebaseSession;

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("error", e.toString());
        }
        return null;
    }

    /**
     * Produces {"r1":100}, the key shape loadSortedItems parses.
     */
    public static String getDefaultJson() {
        Map<String, Integer> newMap = new HashMap<>();
        newMap.put("r1", 100);
        return new Gson().toJson(newMap);
    }

    /**
     * With isCheck set, keeps only rooms whose number is in the comma list for gameId 1 or 2; any
     * other gameId leaves that list null, so every room is dropped. Returns null, not an empty
     * list, when no JSON is stored or no entry qualifies.
     */
    public static List<ItemEntry> loadSortedItems(boolean isCheck, int gameId) {
        Type type = new StringIntMapType().getType();
        String roomJson = Preferences.getInstance().getBetRooms();
        List<ItemEntry> mapArray = null;
        if (roomJson != null && !roomJson.isEmpty()) {
            Map<String, Integer> map = new Gson().fromJson(roomJson, type);
            String roomIds = null;
            switch (gameId) {
                case 1:
                    roomIds = Preferences.getInstance().getFourPlayerRoomsId();
                    break;
                case 2:
                    roomIds = Preferences.getInstance().getFriendsRoomsId();
                    break;
            }

            String[] names = roomIds != null ? roomIds.trim().split(",") : null;

            if (map != null) {
                for (String key : map.keySet()) {
                    // Keys are a letter followed by a number: " r12 " trims to "r12", and
                    // substring(1) gives 12.
                    int rId = Integer.parseInt(key.trim().substring(1).trim());
                    if (isCheck) {
                        if (!containsNumber(names, rId)) {
                            continue;
                        }
                    }
                    int value = map.get(key);
                    ItemEntry entry = new ItemEntry();
                    entry.setId(rId);
                    entry.setE(value);
                    if (mapArray == null) {
                        mapArray = new ArrayList<>();
                    }
                    mapArray.add(entry);
                }
            }
            if (mapArray != null) {
                Collections.sort(mapArray, new ByValueComparator()); // Ascending order
            }
        }
        return mapArray;
    }

    /**
     * A BitmapDrawable that has a bitmap is returned as is. Any other drawable is painted into a
     * new ARGB_8888 bitmap of its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable b = (BitmapDrawable) drawable;
            if (b.getBitmap() != null)
                return b.getBitmap();
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            // Single color bitmap will be created of 1x1 pixel
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // draw paints only inside the drawable's bounds, so they are set to the full canvas first.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Hashes the bytes in the default charset; returns "" only when the algorithm is unavailable.
     */
    public static String sha1Hex(String postBody) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        byte byteData[] = postBody.getBytes();
        md.update(byteData, 0, byteData.length);
        byte byteDigest[] = md.digest();
        StringBuilder sb = new StringBuilder();
        for (byte b : byteDigest) {
            // Masking maps a byte to 0..255, and adding 0x100 forces three hex digits so
            // substring(1) keeps a zero-padded pair: 0x0A gives "10a" and then "0a". The result is
            // 40 characters.
            sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
        }
        String sh1Value = sb.toString();
        Log.e("CHECK SUM", "CheckSum:: " + sh1Value);
        return sh1Value;
    }

    /**
     * Below threshold the plain digits are returned. Otherwise the value is divided by 1000 per
     * unit (K, M, B) and formatted with '.' as decimal separator and at most one decimal. For
     * 1,500,000: 1500 K is still at least 1000, so the loop goes on, and 1.5 M gives "1.5M".
     */
    public static String formatCompactNumber(long cost, long threshold) {
        String value = String.valueOf(cost);
        if (cost >= threshold) {
            double coinValue = cost;
            String suffix = null;
            boolean tickEnough = false;
            DecimalFormat unitFormat = new DecimalFormat("0.#");
            DecimalFormatSymbols unusualSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
            unusualSymbols.setDecimalSeparator('.');
            unusualSymbols.setGroupingSeparator(',');
            unitFormat.setDecimalFormatSymbols(unusualSymbols);

            // The null-suffix test forces at least one division even below 1000: cost 500 with
            // threshold 100 gives "0.5K". Setting coinValue to 0 after formatting ends the loop.
            while ((coinValue >= 1000) || (suffix == null)) {
                // Once at B there is no further division: 5,000,000,000,000 reaches 5000 B, and
                // the next pass formats "5000B".
                if (suffix != null && suffix.equals("B")) {
                    // "B" is the largest unit, so format whatever is left
                    tickEnough = true;
                } else {
                    coinValue /= 1000;
                    suffix = getUnitSuffix(suffix);
                }

                if (!tickEnough && coinValue >= 1000) {
                    continue;
                }
                value = String.format(Locale.ENGLISH, "%1$s%2$s", unitFormat.format(coinValue), suffix);
                coinValue = 0;
            }
        }
        return value;
    }

    /**
     * Tries the stored preference, then the SIM country, then the network country unless the phone
     * is CDMA, and finally "IN". Only two-letter codes are accepted and they are uppercased;
     * exceptions from the telephony service also fall back to "IN".
     */
    public static String getCountryCode(Context context) {
        String country = Preferences.getInstance().getCountryCode();
        if (country != null && !country.isEmpty()) {
            return country;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "IN";
            }
            country = tm.getSimCountryIso();
            if (country != null && country.length() == 2) {
                return country.toUpperCase(Locale.ENGLISH);
            }
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                return "IN";
            } else {
                country = tm.getNetworkCountryIso();
                if (country != null && country.length() == 2) {
                    return country.toUpperCase(Locale.ENGLISH);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "IN";
    }

    public static String getLanguageName() {
        // Name of the default locale's language, shown in that locale, such as "English".
        return Locale.getDefault().getDisplayLanguage();
    }

    /**
     * Expects entries in ascending xp order and takes the level of the last entry whose xp is at
     * most the given xp. For entries with xp 0, 100 and 250 at levels 1, 2 and 3, xp 150 gives 2.
     * An empty list, or xp below the first entry, gives 0.
     */
    public static int getLevelForXp(int xp, List<LevelEntry> levelEntries) {
        int level = 0;
        for (LevelEntry levelEntry : levelEntries) {
            if (xp < levelEntry.getXp()) {
                break;
            }
            level = levelEntry.getL();
        }
        return level;
    }

    public static String getAppPackage(Context context) {
        return context.getPackageName();
    }

    /**
     * null gives K, K gives M, and anything else gives B, so B is the ceiling.
     */
    private static String getUnitSuffix(String inf) {
        if (inf == null) {
            return "K";
        }
        switch (inf) {
            case "K":
                return "M"; // 2nd Step
            case "M":
                return "B"; //3 Step
            default:
                return "B";
        }
    }

    /**
     * Falls back to a fixed string when this package's info cannot be found.
     */
    public static String getAppVersion(Context context) {
        String appVersion;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "4.2";
        }
        return appVersion;
    }

    /**
     * Only missing, outdated or disabled services show the resolution dialog and return false;
     * success and every other code return true. requireNonNull throws if no dialog can be built.
     */
    public static boolean checkPlayServices(Activity context) {
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        Dialog dialog = null;
        switch (result) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
                dialog = GoogleApiAvailability.getInstance().getErrorDialog(context, result, 0);
                Objects.requireNonNull(dialog).show();
                return false;
            default:
                return true;
        }
    }

    /**
     * Checks only that the active network reports connected, not that a server can be reached.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = conMgr != null ? conMgr.getActiveNetworkInfo() : null;
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public interface AuthCompleteListener {
        void onComplete(Task<AuthResult> task);
    }

    private static void notifyComplete(AuthCompleteListener listener, Task<AuthResult> task) {
        if (listener != null) {
            listener.onComplete(task);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the activity; when
     * nothing handles the URL, only a stack trace is logged.
     */
    public static void openViewUrl(Context context, String url) {
        try {
            Intent webIntent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(url));
            webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(webIntent);

        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    /**
     * Opens the store listing for this app's own package through the market: scheme; when nothing
     * handles that scheme, only a stack trace is logged.
     */
    public static void openPlayStore(Context context) {
        String appPackage = getAppPackage(context);
        String url = "market://details?id=" + appPackage;
        try {
            Intent webIntent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(url));
            webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(webIntent);

        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    /**
     * Absence shows up as NameNotFoundException, which maps to false.
     */
    private static boolean isPackageInstalled(String pkg, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the same app lookup as getFirebaseSession but sets no log level, and reads custem_token
     * from serverInfo even for an existing app. The listener receives the task later, when sign-in
     * completes; if a key is missing the listener is never called.
     */
    public static void signInWithCustomToken(Activity activity, JSONObject serverInfo, String appName, AuthCompleteListener listener) {
        try {
            FirebaseApp firebaseApp = null;
            for (FirebaseApp ap : FirebaseApp.getApps(activity)) {
                Log.e("###", "appName : " + ap.getName());
                if (ap.getName().equals(appName)) {
                    firebaseApp = ap;
                    break;
                }
            }
            if (firebaseApp == null) {
                FirebaseOptions options = new FirebaseOptions.Builder()
                        .setApplicationId(serverInfo.getString("app_id"))
                        .setApiKey(serverInfo.getString("api_key"))
                        .setDatabaseUrl(serverInfo.getString("db_url")).build();
                FirebaseApp.initializeApp(activity, options, appName);
                firebaseApp = FirebaseApp.getInstance(appName);
            }
            FirebaseAuth auth = FirebaseAuth.getInstance(firebaseApp);
            String token = serverInfo.getString("custem_token");
            auth.signInWithCustomToken(token) // Sign in with the given Custom Auth Token.
                    .addOnCompleteListener(task -> notifyComplete(listener, task));
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("error", e.toString());
        }
    }

    /**
     * Targets the mail package when it is installed, and otherwise any handler for message/rfc822;
     * when no handler exists a toast is shown. The body adds device, OS, app version and language
     * lines.
     */
    public static void sendFeedbackEmail(Context context, String title, int gameId) {
        String body = "\nDevice Name: " + Build.MANUFACTURER + " " + Build.MODEL + "\nOS Version: "
                + android.os.Build.VERSION.RELEASE + "\nPlatform: Android" + "\nApp version : "
                + getAppVersion(context) + "\nLanguage: " + getLanguageName();

        Intent intent = new Intent(Intent.ACTION_SEND);
        if (isPackageInstalled("com.google.android.gm", context)) {
            intent.setPackage("com.google.android.gm");
        }
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        String version = context.getResources().getString(R.string.write_to_us_subject) + " " + getAppVersion(context);
        intent.putExtra(Intent.EXTRA_SUBJECT, version);
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.write_to_us_body) + "\n\n\n" + "Feedback:" + "\n\n" + body);
        intent.setType("message/rfc822");
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException ex) {
            ToastHelper.getInstance().showPositionedToast("There is no email client installed.", false);
        }
    }

    /**
     * Builds {"header":{"call":"custom_tkn","versionName":...},"data":{"uid":...,"db":...}}; the
     * reply arrives through callback via postJson.
     */
    public static void requestCustomToken(String versionName, String uid, String db, TokenCallback callback) {
        JsonObject rowObj = new JsonObject();
        JsonObject header = new JsonObject();
        header.addProperty("call", "custom_tkn");
        header.addProperty("versionName", versionName);
        rowObj.add("header", header);
        JsonObject data = new JsonObject();
        data.addProperty("uid", uid);
        data.addProperty("db", db);
        rowObj.add("data", data);

        // The system property "facex.tokenUrl" points the request at another token server (the stand-in).
        String serviceUrl = System.getProperty("facex.tokenUrl", "https://token.example:8080/FirebaseAdmin/Token");
        postJson(callback, rowObj, serviceUrl);
    }

    /**
     * Serializes the body, wraps it with its SHA-1 hex checksum in a TokenRequest, serializes that
     * again, and posts it under the tag "custom_tkn" with callback attached.
     */
    private static void postJson(TokenCallback callback, JsonObject body, String url) {
        String json = new Gson().toJson(body);
        Log.d("json", "SERVICE_URL:: https://token.example:8080/FirebaseAdmin/Token");
        String checkSum = ShareUtils.sha1Hex(json);
        TokenRequest tokenRequest = new TokenRequest();
        tokenRequest.setJson(json);
        tokenRequest.setCheckSum(checkSum);
        Log.d("json", "msdWithRequestObject:: " + tokenRequest);
        HttpClient httpClient = new HttpClient();
        httpClient.setCallback(callback);
        String tag = "custom_tkn";
        httpClient.post(tag, url, new Gson().toJson(tokenRequest));
    }

    public interface FirebaseInitListener {
        void onInitialized(FirebaseAuth auth, DatabaseReference firebaseDatabase);
    }

    /**
     * Same find-or-create step as getFirebaseSession, but the handles go to the listener on the
     * calling thread instead of being returned. If serverInfo lacks a key during creation, the
     * listener is not called.
     */
    public static void initFirebaseWithListener(
            Activity activity,
            JSONObject serverInfo,
            String appName,
            FirebaseInitListener listener
    ) {
        try {
            FirebaseApp firebaseApp = null;

            for (FirebaseApp ap : FirebaseApp.getApps(activity)) {
                Log.e("###", "appName : " + ap.getName());
                if (ap.getName().equals(appName)) {
                    firebaseApp = ap;
                    break;
                }
            }

            if (firebaseApp == null) {
                FirebaseOptions options = new FirebaseOptions.Builder()
                        .setApplicationId(serverInfo.getString("app_id"))
                        .setApiKey(serverInfo.getString("api_key"))
                        .setDatabaseUrl(serverInfo.getString("db_url"))
                        .build();

                FirebaseApp.initializeApp(activity, options, appName);
                firebaseApp = FirebaseApp.getInstance(appName);

                FirebaseDatabase.getInstance(firebaseApp)
                        .setLogLevel(Logger.Level.DEBUG);
            }

            FirebaseAuth auth = FirebaseAuth.getInstance(firebaseApp);
            DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance(firebaseApp).getReference();

            if (listener != null) {
                listener.onInitialized(auth, firebaseDatabase);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("error", e.toString());
        }
    }

}
