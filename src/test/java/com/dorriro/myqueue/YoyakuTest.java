/*
 * Checks YoyakuActivity, which opens the form address given as its "url" extra. After each
 * finished page it shows the WebView's title, and tints back and forward in colorPrimary where the
 * history allows that step and in grey where it does not; close finishes it. Following a link on
 * Constants.HOST closes it, as does Google Maps' AuthSuccess address (with RESULT_OK), while a
 * maps link is handed to an ACTION_VIEW intent before closing; a link within the form stays. The
 * helpers open a resumed activity, follow a link through the WebResourceRequest overload, and load
 * a page into history before its client hears of it.
 */
package com.dorriro.myqueue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorriro.myqueue.utils.Constants;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YoyakuTest {
    /**
     * An address off Constants.HOST; its /step2 page serves as a link that must not close the
     * activity.
     */
    private static final String FORM = "https://forms.reserve-portal.example/webform/webforms/7";

    private static YoyakuActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YoyakuActivity.class).putExtra("url", FORM);
        // setup() runs create, start, post-create, resume and visible, so the WebView and its
        // client exist before the test reaches them.
        return Robolectric.buildActivity(YoyakuActivity.class, intent).setup().get();
    }

    /** What the WebView hands its client when a link of the page is followed. */
    private static boolean follow(YoyakuActivity activity, final String url) {
        WebView webView = activity.findViewById(R.id.view_webview);
        // The request answers as a main-frame GET with a gesture and no redirect, as for a tap on
        // an ordinary link.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }

    private static PorterDuffColorFilter tint(int colorId) {
        // PorterDuffColorFilter compares by colour and mode, so the expected filter can be built
        // anew rather than fetched from the view.
        return new PorterDuffColorFilter(ContextCompat.getColor(RuntimeEnvironment.getApplication(), colorId), PorterDuff.Mode.SRC_IN);
    }

    /** What the WebView does when a page has loaded: it enters the history, then the client hears of it. */
    private static void pageLoaded(WebView webView, String url) {
        // After one load the history holds one entry, so back stays grey; the second page's load
        // gives it two, which turns back to colorPrimary.
        shadowOf(webView).pushEntryToHistory(url);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    @Test
    public void browsesWithTitleBackForwardAndClose() {
        YoyakuActivity activity = open();
        WebView webView = activity.findViewById(R.id.view_webview);
        ImageView back = activity.findViewById(R.id.btn_back);
        ImageView forward = activity.findViewById(R.id.btn_forward);
        assertEquals(FORM, shadowOf(webView).getLastLoadedUrl());

        pageLoaded(webView, FORM);
        assertEquals(webView.getTitle(), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(tint(R.color.browser_actions_bg_grey), back.getColorFilter());

        pageLoaded(webView, FORM + "/step2");
        assertEquals(tint(R.color.colorPrimary), back.getColorFilter());
        assertEquals(tint(R.color.browser_actions_bg_grey), forward.getColorFilter());

        back.performClick();
        // No entry is pushed here, because going back moves within the history instead of adding a
        // page; reporting the finish is what retints forward.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, FORM);
        assertEquals(FORM, webView.getUrl());
        assertEquals(tint(R.color.colorPrimary), forward.getColorFilter());
        forward.performClick();
        assertEquals(FORM + "/step2", webView.getUrl());

        activity.findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closesOnTheMainSiteOnAuthSuccessAndAfterAMapLink() {
        YoyakuActivity activity = open();
        // A page of the form's own site keeps the activity open; only the HOST link that follows
        // closes it.
        follow(activity, FORM + "/step2");
        assertFalse(activity.isFinishing());
        follow(activity, Constants.HOST + "reservationA");
        assertTrue(activity.isFinishing());

        // A fresh activity is needed for each case, as the previous one is already finishing.
        activity = open();
        follow(activity, "https://www.google.com/maps/api/js/ApplicationService.AuthSuccess?x=1");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        activity = open();
        follow(activity, "https://maps.google.com/maps?ll=35.6,139.7");
        // The maps link goes to whatever handles ACTION_VIEW, and the activity closes after
        // handing it over.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }
}
