package com.dorriro.myqueue;

import android.webkit.CookieManager;
import android.webkit.RoboCookieManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The host's CookieManager: Android's WebView ignores a null cookie value, where Robolectric's
 * RoboCookieManager throws.
 */
@Implements(CookieManager.class)
public class ShadowHostCookieManager {
    private static RoboCookieManager cookieManager;

    @Implementation
    protected static CookieManager getInstance() {
        if (cookieManager == null) {
            cookieManager = new RoboCookieManager() {
                @Override
                public void setCookie(String url, String value) {
                    if (value != null) {
                        super.setCookie(url, value);
                    }
                }
            };
        }
        return cookieManager;
    }

    @Resetter
    public static void reset() {
        cookieManager = null;
    }
}
