package com.dorriro.myqueue;

import android.content.SharedPreferences;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.dorriro.myqueue.utils.Constants;
import com.dorriro.myqueue.utils.OkHttpHelper;

import java.util.Collections;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestCase {
    @Test
    public void emailLoginFromToolbarReturnsToTheScreenAndPageLeft() throws Exception {
        MainActivity activity = launch();
        // Starting from the hot tab lets the test check that login returns there and not to home.
        clickTab(activity, R.id.navigation_hot);
        clickToolbar(activity, R.id.action_login);
        assertEquals(R.id.action_login, activity.getCurrentFragment().getId());

        logIn(activity, EMAIL, PASSWORD);
        waitFor(() -> activity.getCurrentFragment().getId() == R.id.navigation_hot);

        assertEquals(Constants.URL_HOT, loadedUrl(activity));
        SharedPreferences preferences = activity.getMySharedPreferences();
        String session = preferences.getString(Constants.SESSION, "");
        assertTrue(session.startsWith("sid="));
        assertTrue(activity.isLogin());
        assertTrue(preferences.getString(Constants.AVATAR, "").startsWith(Constants.HOST + "avatar/"));
        // The web view's cookie for a site page equals the stored session string, so pages load as
        // the logged-in user.
        assertEquals(session, CookieManager.getInstance().getCookie(Constants.URL_HOT));
        // The token is sent asynchronously after login; DEVICE_TOKEN is the value launch() put
        // into the preferences.
        waitFor(() -> service.deviceTokens(session).contains(DEVICE_TOKEN));
    }

    @Test
    public void emailLoginErrorsShowAndSendNothingOrDropTheSession() throws Exception {
        MainActivity activity = launch();
        clickToolbar(activity, R.id.action_login);

        logIn(activity, "", "");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_mail_error).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_password_error).getVisibility());
        assertEquals(0, service.requestCount());

        // A stale session is stored first, to show that a refused login removes the key entirely
        // rather than keeping the old value.
        activity.getMySharedPreferences().edit().putString(Constants.SESSION, "sid=old").apply();
        logIn(activity, EMAIL, "wrong");
        waitFor(() -> activity.findViewById(R.id.ll_view_error).getVisibility() == View.VISIBLE);
        assertEquals("The e-mail address or the password is wrong.",
                ((TextView) activity.findViewById(R.id.tv_message_error)).getText().toString());
        assertFalse(activity.getMySharedPreferences().contains(Constants.SESSION));
        assertEquals(R.id.action_login, activity.getCurrentFragment().getId());
    }

    @Test
    public void deviceTokenWithoutSessionIsRefused() throws Exception {
        MainActivity activity = launch();
        OkHttpHelper helper = activity.getOkHttpHelper();
        Response response = helper.getHttpClient(activity, "").newCall(helper.postRequest("json",
                "{\"platform\":\"android\",\"device_token\":\"" + DEVICE_TOKEN + "\"}",
                Constants.URL_DEVICE_TOKEN_API)).execute();

        assertEquals(401, response.code());
        assertEquals(Collections.emptySet(), service.deviceTokens(""));
        assertFalse(activity.getMySharedPreferences().contains(Constants.SESSION));
    }

    @Test
    public void everyCookieOfAnAnswerIsKeptForTheApiAndThePages() throws Exception {
        MainActivity activity = launch();
        MockWebServer site = new MockWebServer();
        // One answer carries two Set-Cookie headers. The stored session joins both name=value
        // pairs with "; " and drops their attributes, which gives "sid=abc; lang=ja".
        site.enqueue(new MockResponse().addHeader("Set-Cookie", "sid=abc; Path=/; HttpOnly")
                .addHeader("Set-Cookie", "lang=ja; Path=/"));
        site.start();
        OkHttpHelper helper = activity.getOkHttpHelper();
        // The answer comes from a local server, not the site's host, and its cookies are still
        // stored.
        helper.getHttpClient(activity, "").newCall(helper.getRequest(site.url("/").toString())).execute().close();
        site.shutdown();

        assertEquals("sid=abc; lang=ja", activity.getMySharedPreferences().getString(Constants.SESSION, ""));
        clickTab(activity, R.id.navigation_hot);
        // Switching tab loads the page, and the page's cookie then carries the same two pairs.
        assertEquals("sid=abc; lang=ja", CookieManager.getInstance().getCookie(Constants.URL_HOT));
    }
}
