package com.dorriro.myqueue;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the host does before and after the app: Android starts the content providers that the
 * manifest declares, then the launcher starts the activity of the MAIN/LAUNCHER filter.
 */
public abstract class AppTestCase {
    @Before
    public void startProviders() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Robolectric.setupContentProvider(FacebookInitProvider.class);
    }

    @After
    public void clearFirebase() {
        FirebaseApp.clearInstancesForTest();
    }

    /** Starts MainActivity as the launcher does, from the manifest's launch intent. */
    protected MainActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dorriro.myqueue");
        return launch(intent);
    }

    protected MainActivity launch(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        return controller.setup().get();
    }

    /** The fragment of the screen that shows, once the main looper ran what was posted. */
    protected static Fragment shownFragment(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    protected static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.view_webview);
    }

    protected static String loadedUrl(MainActivity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }
}
