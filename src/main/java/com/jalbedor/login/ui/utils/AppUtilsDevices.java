package com.jalbedor.login.ui.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Device, date and network helpers of the login and VIP screens.
 */
public class AppUtilsDevices {

    /** Format of the backend's dates (TokenExpired, VIPExpired). */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /** A VIP expiry further ahead than this many years means lifetime VIP. */
    private static final int LIFETIME_YEARS = 50;
    /**
     * Milliseconds that must pass between two accepted taps.
     */
    private static final int MIN_CLICK_DELAY_TIME = 500;
    // Starts one delay in the past so the very first tap is always accepted.
    private static long lastClickTime = -MIN_CLICK_DELAY_TIME;
    /**
     * One shared generator for getRandom.
     */
    private static final Random RANDOM = new Random();

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing ID is returned as "" so callers never get null.
        return id == null ? "" : id;
    }

    /**
     * True when the tap is not a quick repeat: at least 500 ms (SystemClock.elapsedRealtime) since
     * the last accepted tap. The clock never goes back on a device; a time at or before the last
     * accepted tap means the clock was reset (as a test clock is), so the tap counts as new.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // Only an accepted tap moves lastClickTime. With the last accepted tap at 1000 ms, a tap
        // at 1300 is refused and one at 1500 is accepted; refused taps do not extend the window.
        if (now <= lastClickTime || now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            return true;
        }
        return false;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flag 0: only whether the package exists matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static Date parseDate(String date) {
        if (date == null) {
            return null;
        }
        try {
            // A new format per call, since SimpleDateFormat holds state. Non-lenient, so a month
            // 13 fails instead of rolling into the next year. The device's time zone applies.
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
            format.setLenient(false);
            // parse reads from the start and ignores text after the seconds.
            return format.parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** True when the date ("yyyy-MM-dd HH:mm:ss") has passed; an unreadable date counts as passed. */
    public static boolean DateTimeSP(String date) {
        Date d = parseDate(date);
        // A date equal to now counts as passed.
        return d == null || d.getTime() <= System.currentTimeMillis();
    }

    /** True when the date is more than 50 years ahead: the backend's mark of a lifetime VIP. */
    public static boolean DateTimeSPYear(String date) {
        Date d = parseDate(date);
        if (d == null) {
            return false;
        }
        Calendar limit = Calendar.getInstance();
        // The limit moves with the current time: 50 years from today, not from a fixed date.
        limit.add(Calendar.YEAR, LIFETIME_YEARS);
        return d.after(limit.getTime());
    }

    /** The date part ("yyyy-MM-dd") for display; an unreadable date is shown as given. */
    public static String Date2ms(String date) {
        Date d = parseDate(date);
        if (d == null) {
            // Returns the input unchanged, so null in gives null out.
            return date;
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(d);
    }

    /** A 6-digit number for default names like "用户123456". */
    public static int getRandom() {
        // nextInt(900000) is 0..899999, so the result is 100000..999999 and always has six digits.
        return 100000 + RANDOM.nextInt(900000);
    }

    /** True when a Wi-Fi network is connected. */
    public static boolean isWiFiEnable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.isConnected();
    }

    /**
     * True when mobile data is on: the active network is a connected mobile one, or else the
     * hidden ConnectivityManager.getMobileDataEnabled() (by reflection) says so. When reflection is
     * not available or fails, the active network alone decides.
     */
    public static boolean isMobileEnableReflex(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo active = cm.getActiveNetworkInfo();
        // A connected mobile network decides before reflection is tried.
        if (active != null && active.isConnected() && active.getType() == ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        try {
            Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            // A hidden API. When the call is blocked or returns null, the exception is caught and
            // the result is false.
            return (Boolean) method.invoke(cm);
        } catch (Exception e) {
            return false;
        }
    }

    /** JPEG (quality 80) of the bitmap as one-line Base64; "" for no bitmap. */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Lossy: JPEG drops any alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        // NO_WRAP keeps the Base64 on one line with no line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** The image file at path as a bitmap, or null when it can't be decoded. */
    public static Bitmap getSDCardImg(String path) {
        // Decodes at full size; a missing or unreadable file gives null.
        return BitmapFactory.decodeFile(path);
    }
}
