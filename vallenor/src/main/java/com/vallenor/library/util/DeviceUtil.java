package com.vallenor.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/** Device facts (network, Play services, app version, screen) and the soft keyboard. */
public final class DeviceUtil {

    /**
     * Request code given to the error dialog; the activity's result for that dialog carries it.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private DeviceUtil() {
    }

    /** True when the active network can reach the internet. */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as offline.
        if (cm == null || cm.getActiveNetwork() == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // The capability means the network claims internet access, not that access was validated.
        // A captive portal still returns true.
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isGooglePlayServicesAvailable(Activity activity) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    /**
     * When the user can fix the missing/outdated Play services, shows Google's dialog for it and
     * returns true; returns false when nothing can be done.
     */
    public static boolean askGooglePlayServicesNotAvailable(Activity activity) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int result = availability.isGooglePlayServicesAvailable(activity);
        // Missing or outdated services that the user can't fix give false, and no dialog is shown.
        if (result != ConnectionResult.SUCCESS && availability.isUserResolvableError(result)) {
            availability.getErrorDialog(activity, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            return true;
        }
        return false;
    }

    public static String getPlayStoreAppUrl(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    /** The app's versionName, or "" when the package manager doesn't know it. */
    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest sets none.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Width of the display in pixels. */
    public static int getDisplayWidth(Context context) {
        // Current metrics, so the value changes with rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Hides the keyboard of the activity's focused view. */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focused = activity.getCurrentFocus();
        // Without a focused view, the decor view's window token is used.
        hideSoftKeyboard(focused != null ? focused : activity.getWindow().getDecorView(), activity);
    }

    public static void hideSoftKeyboard(View view, Activity activity) {
        if (view == null || activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0 hides the keyboard however it was opened, not only when it was opened
            // implicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Focuses the field and opens the keyboard on it. */
    public static void focusEditText(EditText editText, Activity activity) {
        if (editText == null || activity == null) {
            return;
        }
        editText.requestFocus();
        // Posted so the keyboard is requested after the focus change has been applied; an
        // immediate showSoftInput can have no effect.
        editText.post(() -> {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }
}
