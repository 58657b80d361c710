/*
 * Checks the support the app gives the pages in its web view: progress and offline display around
 * loading, image upload through a file chooser, geolocation prompts and the back key. The web
 * view's WebViewClient and WebChromeClient are called directly with made-up inputs. Robolectric
 * shadows provide the network state, permissions, package manager and external storage.
 */
package com.dorriro.myqueue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorriro.myqueue.utils.Constants;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageSupportTest extends AppTestCase {
    @Test
    public void loadingShowsTheProgressBarOrOfflineTheNoInternetText() {
        MainActivity activity = launch();
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        View progress = activity.findViewById(R.id.progress_bar);
        View noInternet = activity.findViewById(R.id.no_internet);

        // With a network, onPageStarted shows the progress bar and hides the offline text, and
        // onPageFinished hides the bar again.
        client.onPageStarted(webView, Constants.URL_HOT, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, noInternet.getVisibility());
        client.onPageFinished(webView, Constants.URL_HOT);
        assertEquals(View.GONE, progress.getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next page start shows the offline text instead of the
        // progress bar.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        client.onPageStarted(webView, Constants.URL_HOT, null);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, noInternet.getVisibility());
    }

    @Test
    public void imageUploadAsksForPermissionsThenHandsTheChosenImageOrNothingToThePage() {
        MainActivity activity = launch();
        WebChromeClient chrome = shadowOf(webView(activity)).getWebChromeClient();
        // A one-slot array lets the lambda record the value it is handed, including null.
        Uri[][] handed = new Uri[1][];
        ValueCallback<Uri[]> page = value -> handed[0] = value;

        // The request made at launch, kept so that a new request can be told apart from it by
        // identity.
        ShadowActivity.PermissionsRequest atLaunch = shadowOf(activity).getLastRequestedPermission();

        // Without the camera and storage permissions the chooser is refused: the call returns
        // false and a new permission request is made instead.
        assertFalse(chrome.onShowFileChooser(webView(activity), page, null));
        assertNotSame(atLaunch, shadowOf(activity).getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A camera activity registered for IMAGE_CAPTURE, so that taking a photo can be offered.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // As on a device, the public Pictures folder lies in the external storage folder.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        // With the permissions granted, a camera present and a Pictures folder available, the
        // chooser starts: the call returns true and one activity is started for a result.
        assertTrue(chrome.onShowFileChooser(webView(activity), page, null));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser wraps a gallery pick of any image type. The camera intent comes first among
        // the initial intents, and its output is a content URI rather than a file path.
        Intent gallery = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        Intent photo = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("content", ((Uri) photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());

        Uri image = Uri.parse("content://media/external/images/media/7");
        // RESULT_OK with data hands the page an array holding exactly that URI.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, handed[0]);

        assertTrue(chrome.onShowFileChooser(webView(activity), page, null));
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled chooser hands the page null. Because handed[0] still held the earlier URI,
        // reading null here proves the callback was called.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(handed[0]);
    }

    @Test
    public void geolocationPromptsAreAllowed() {
        MainActivity activity = launch();
        // Slots for the origin, allow and retain values that the callback receives.
        Object[] answer = new Object[3];

        shadowOf(webView(activity)).getWebChromeClient().onGeolocationPermissionsShowPrompt(Constants.HOST,
                (origin, allow, retain) -> {
                    answer[0] = origin;
                    answer[1] = allow;
                    answer[2] = retain;
                });

        // The prompt is answered for the origin asked about, with both allow and retain set to
        // true.
        assertArrayEquals(new Object[]{Constants.HOST, true, true}, answer);
    }

    @Test
    public void backKeyGoesBackInThePageHistoryBeforeLeaving() {
        MainActivity activity = launch();
        WebView webView = webView(activity);
        // Two history entries give the web view exactly one step back.
        shadowOf(webView).pushEntryToHistory(Constants.URL_HOME);
        shadowOf(webView).pushEntryToHistory(Constants.URL_HOT);

        // The first back press goes back one page and keeps the activity open.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // With one entry left there is no step back: the goBack count stays at 1 and the activity
        // finishes.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }
}
