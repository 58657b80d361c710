/*
 * Drives the social login buttons of the login screen. For LINE, lineLogin takes the activity
 * request that the button started, checks it carries LineLoginApi.LOGIN_ACTION, and answers it
 * with RESULT_OK and a result intent holding the user id, display name and e-mail as LineLoginApi
 * reads them. A LINE id that logs in leads home; one that does not opens the web view on the
 * register page with the account's details in the query. The Facebook button is only checked to
 * start FacebookActivity.
 */
package com.dorriro.myqueue;

import android.app.Activity;
import android.content.Intent;

import com.dorriro.myqueue.utils.Constants;
import com.facebook.FacebookActivity;
import com.linecorp.linesdk.auth.LineLoginApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest extends AppTestCase {
    /** Clicks LINE's button on the login screen and hands back what the LINE app answers. */
    private static void lineLogin(MainActivity activity, String lineId, String name) {
        clickToolbar(activity, R.id.action_login);
        activity.findViewById(R.id.btn_line).performClick();
        // Robolectric matches the result handed back with receiveResult to this same intent, so
        // the activity gets the request code it used when starting LINE's login.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LineLoginApi.LOGIN_ACTION, request.intent.getAction());

        Intent result = new Intent()
                .putExtra(LineLoginApi.EXTRA_USER_ID, lineId)
                .putExtra(LineLoginApi.EXTRA_DISPLAY_NAME, name)
                .putExtra(LineLoginApi.EXTRA_EMAIL, "taro@example.com");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
    }

    @Test
    public void lineLoginLogsInThroughTheLineLoginApi() throws Exception {
        MainActivity activity = launch();
        // This test needs "line-100" to be a LINE id that logs in, and the next one needs
        // "line-999" not to.
        lineLogin(activity, "line-100", "Hanako");

        waitFor(() -> activity.isLogin());
        shownFragment(activity);
        assertEquals(R.id.navigation_home, activity.getCurrentFragment().getId());
    }

    @Test
    public void unknownSocialAccountOpensTheSocialRegisterPage() throws Exception {
        MainActivity activity = launch();
        lineLogin(activity, "line-999", "Taro");

        waitFor(() -> activity.getCurrentFragment().getId() == R.id.action_webview);
        String url = loadedUrl(activity);
        // The query is joined with "&&"; checking only its start and its end leaves whatever the
        // app puts between type and call_name unchecked.
        assertTrue(url, url.startsWith(Constants.URL_REGISTER + "?real_email=taro@example.com&&id=line-999&&type=line"));
        assertTrue(url, url.endsWith("&&call_name=Taro"));
    }

    @Test
    public void facebookButtonStartsTheSdkLogin() {
        MainActivity activity = launch();
        clickToolbar(activity, R.id.action_login);

        activity.findViewById(R.id.btn_facebook).performClick();

        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Only the component class is compared; the intent's extras are not checked.
        assertEquals(FacebookActivity.class.getName(), started.getComponent().getClassName());
    }
}
