package com.dorriro.myqueue.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 共通方法: login expiry and connectivity
 */
public class CommonUtils {

    /**
     * Whether the stored expiry (milliseconds since the epoch) has passed.
     */
    public static boolean isDateExpires(long expireDate) {
        // At exactly expireDate the login already counts as expired.
        return System.currentTimeMillis() >= expireDate;
    }

    /**
     * The expiry of a login that starts now and lasts the server's session_lifetime, in seconds.
     */
    public static long getDateExpired(String sessionLifetime) {
        // session_lifetime is in seconds, so "3600" gives now + 3,600,000 ms. Long.parseLong
        // throws NumberFormatException on an empty or non-numeric value.
        return System.currentTimeMillis() + Long.parseLong(sessionLifetime) * 1000L;
    }

    /**
     * Whether the device has a connected network.
     */
    public static boolean getConnectivityStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is active.
        return networkInfo != null && networkInfo.isConnected();
    }
}
