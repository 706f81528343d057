/*
 * Holds process-wide static state and the helpers every screen uses. setup_applications must run
 * first: it fills in the device identity, the version, the server addresses and the admin id list.
 * Until then those fields keep their empty or zero defaults. Screens then read and overwrite the
 * shared fields directly, for example set_server_url repointing every later request. Settings go
 * through one private SharedPreferences file. The block list goes through
 * DatabaseHandler.mydatabase, which must be open and have its table before any block-list call.
 */
package com.oblania.schat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Process-wide settings, the device and user identity, and helpers shared by every screen.
 */
public class Functions {
    /**
     * Empty until setup_applications reads the system ANDROID_ID; every server request sends it as
     * the caller's identity.
     */
    public static String android_id = "";
    /**
     * Stays 0 if the package lookup fails.
     */
    public static int app_ver = 0;
    public static String prog_id = "";
    public static String adv_id = "";
    /**
     * Kept as the text "1" or "0" rather than a boolean, the same style as the privilege flags.
     */
    public static String is_emulator = "0";
    public static String User_Name = "";
    public static String User_Name_android = "";
    public static String lang_code = "ar";
    public static String new_line = System.getProperty("line.separator");
    public static Resources mResources;

    // chat server addresses; setup_applications reads them from the settings
    public static String server_controler = "";
    /**
     * Every request class posts here; system_activity replaces it through set_server_url, so later
     * requests from any screen go to that system's server.
     */
    public static String sChate_process_php = "";

    public static int is_golden_member = 0;
    public static boolean AdvOn = false;
    public static InterstitialAd mInterstitial;
    // points above this count make the user golden: no ads
    public static int adv_points_to_show = 1000;

    public static int min_points_transfer = 50;
    public static int min_golden_days_transfer = 1;
    public static int min_points_alert = 50;
    public static int min_golden_days_alert = 1;

    // the viewer's privilege flags, "1" or "0", stored by each profile fetch
    public static String CanBan = "0";
    public static String is_super = "0";
    public static String is_admin = "0";
    /**
     * An empty array until setup_applications loads R.array.admin_Android_id.
     */
    public static String[] admin_Android_id = new String[0];

    public static String Selected_package_name = "";
    public static String selected_chat_name = "";
    public static String selected_chat_id = "";

    /**
     * One fetched profile, held as server strings plus the view state derived from them;
     * noti_bar_visiblity starts hidden.
     */
    public static class user_profile {
        public String my_points = "0";
        public String my_golden_days = "0";
        public String req_points = "0";
        public String req_golden_days = "0";
        public String support = "0";
        public String support_text = "";
        public int noti_bar_visiblity = View.GONE;
        public String bv_isCharging = "0";
        public String bv_usbCharge = "0";
        public String bv_acCharge = "0";
        public String bv_level = "0";
        public String bv_scale = "0";
        public String bv_batteryPct = "";
        public int batteryPct;
        public int battery_image_res;
        public int tv_bv_batteryPct_TextColor;
        public int chat_custom_color_bg;
        public int chat_custom_color_header;
        public int chat_custom_color_header_text;
        public int chat_custom_color_msgBody;
        public int chat_custom_color_username;
    }

    public static class admin_privilege {
        public boolean CanBan;
        public boolean CanSeeBan;
        public boolean is_super;
        public boolean is_admin;
        public boolean is_admin_key;
        public boolean is_key_user;
        public String privilege_as_text = "";
    }

    /**
     * The chat colours the user picked from another member's profile.
     */
    public static class chat_custom_color {
        /**
         * These are static, so there is only one set for the whole process, whichever profile they
         * were copied from.
         */
        public static int chat_custom_color_bg;
        public static int chat_custom_color_header;
        public static int chat_custom_color_header_text;
        public static int chat_custom_color_msgBody;
        public static int chat_custom_color_username;
    }

    public static void setup_applications(Context context) {
        android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            app_ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        User_Name_android = Build.MODEL;
        prog_id = context.getPackageName();
        // Any fingerprint containing "generic" counts as an emulator; everything else is reported
        // as "0".
        is_emulator = Build.FINGERPRINT.contains("generic") ? "1" : "0";
        server_controler = context.getString(R.string.server_controler);
        sChate_process_php = context.getString(R.string.sChate_process_php);
        admin_Android_id = context.getResources().getStringArray(R.array.admin_Android_id);
    }

    public static void set_server_url(String server_url) {
        sChate_process_php = server_url;
    }

    public static void set_Selected_package_name(String package_name) {
        Selected_package_name = package_name;
    }

    public static void set_selected_chat_name(String chat_name) {
        selected_chat_name = chat_name;
    }

    public static void set_selected_chat_id(String chat_id) {
        selected_chat_id = chat_id;
    }

    /**
     * Every get and set below shares this one private file named "settings".
     */
    private static SharedPreferences settings(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static int getINIValue_int(String key, int default_value, Context context) {
        // Returns default_value when the key was never stored; the start-up test reads "PP
        // accepted" this way.
        return settings(context).getInt(key, default_value);
    }

    public static String getINIValue_string(String key, String default_value, Context context) {
        return settings(context).getString(key, default_value);
    }

    public static void setINIValue_int(String key, int value, Context context) {
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // read straight after sees the new value.
        settings(context).edit().putInt(key, value).apply();
    }

    public static String getTextFromAsset(Context context, String file_name) {
        try {
            // Reads the asset as UTF-8 through WebRequest.read; a missing or unreadable asset
            // yields "" rather than an exception.
            return WebRequest.read(context.getAssets().open(file_name));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        // Changes the JVM default locale as well, which affects default-locale formatting anywhere
        // in the process; add_to_time pins Locale.US to avoid that.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // The current configuration is copied so that only its locale changes before it is pushed
        // back into these resources.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static void showmessage(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void vibrate_device(Context context, int milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The int is widened to the long duration that the vibrate call takes.
        vibrator.vibrate(milliseconds);
    }

    public static Spanned fromHtml(String html) {
        // From API 24 the flag-taking overload is used; older devices fall back to the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /**
     * The value in red when it is below min_value, else in blue.
     */
    public static Spanned int_to_html(String value, int min_value) {
        // value must be a decimal integer, or parseInt throws NumberFormatException; for example
        // "30" with min_value 50 is red, while "50" is not below the minimum and is blue.
        String color = Integer.parseInt(value) < min_value ? "red" : "blue";
        return fromHtml("<font color=" + color + ">" + value + "</font>");
    }

    public static Spanned you_have_points(String points, Context context) {
        // The whole line, including points, is parsed as HTML, so markup inside points is rendered
        // rather than shown as text.
        return fromHtml(context.getString(R.string.lang_balance) + ": " + points + " " + context.getString(R.string.lang_points));
    }

    public static Spanned you_have_golden_days(String golden_days, Context context) {
        return fromHtml(context.getString(R.string.lang_balance) + ": " + golden_days + " " + context.getString(R.string.lang_golden_days));
    }

    /**
     * The date and time the given number of minutes from now.
     */
    public static String add_to_time(int minutes) {
        Calendar calendar = Calendar.getInstance();
        // Calendar rolls over day, month and year, so 20 minutes added at 23:50 gives the next
        // date at 00:10; negative minutes give a past time.
        calendar.add(Calendar.MINUTE, minutes);
        // Locale.US keeps the digits Western whatever updateResources set as the default locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(calendar.getTime());
    }

    /**
     * A span of minutes as days, hours and minutes, leaving out the parts that are 0.
     */
    public static String min_to_time(int minutes) {
        // Worked example: 1500 minutes gives 1 day (1500/1440), 1 hour (60/60) and 0 minutes, so
        // the minutes part is dropped.
        int days = minutes / 1440;
        int hours = minutes % 1440 / 60;
        String time = "";
        if (days > 0) time += days + " يوم ";
        if (hours > 0) time += hours + " ساعة ";
        // The minutes part is also written when nothing else was, so 0 gives "0" minutes rather
        // than an empty string.
        if (minutes % 60 > 0 || time.isEmpty()) time += minutes % 60 + " دقيقة";
        // trim removes the trailing space that the day and hour parts leave.
        return time.trim();
    }

    public static boolean user_Can_can_see_user_option() {
        // True if any one of the three flags is exactly "1"; a null flag would throw here.
        return CanBan.equals("1") || is_admin.equals("1") || is_super.equals("1");
    }

    public static boolean is_user_in_block_list(Context context, String user_android_id) {
        // The id is bound as a query argument, not pasted into the SQL.
        Cursor cursor = DatabaseHandler.mydatabase.rawQuery("SELECT android_id FROM block_list WHERE android_id = ?", new String[]{user_android_id});
        // moveToFirst is true only when a matching row exists, and the cursor is closed before the
        // result is returned.
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }

    public static void add_user_to_block_list(Context context, String user_android_id) {
        // Because android_id is the primary key, OR IGNORE makes a second add of the same id do
        // nothing.
        DatabaseHandler.mydatabase.execSQL("INSERT OR IGNORE INTO block_list (android_id) VALUES (?)", new Object[]{user_android_id});
    }

    public static void remove_user_from_block_list(Context context, String user_android_id) {
        // Removing an id that is not in the list changes nothing and raises no error.
        DatabaseHandler.mydatabase.execSQL("DELETE FROM block_list WHERE android_id = ?", new Object[]{user_android_id});
    }
}
