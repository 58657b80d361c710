package com.dorriro.myqueue;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dorriro.myqueue.utils.Constants;
import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.HttpUrl;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import queueservice.QueueServiceStandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the host does around the app: Android starts the content providers that the manifest
 * declares, the launcher starts the activity of the MAIN/LAUNCHER filter, and the site's host
 * (src/test/hosts) is this machine, where the queue service's stand-in serves.
 */
public abstract class AppTestCase {
    protected static final String EMAIL = "hanako@example.com";
    protected static final String PASSWORD = "secret-1";
    protected static final String DEVICE_TOKEN = "device-token-1";

    protected final QueueServiceStandIn service = new QueueServiceStandIn();

    @Before
    public void startHost() throws Exception {
        // Started before any activity, in the order Android would run the manifest's providers, so
        // Firebase and Facebook are initialised when MainActivity asks for them.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        service.addUser(EMAIL, PASSWORD, "M100", "fb-100", "line-100");
        service.start(siteCertificate());
    }

    @After
    public void stopHost() throws Exception {
        // Lets the next test's FirebaseInitProvider initialise the default app again; without it a
        // second default app cannot be created.
        FirebaseApp.clearInstancesForTest();
        service.shutdown();
    }

    /**
     * The site's certificate, one per JVM (each Robolectric sandbox has its own statics): kept in a
     * PKCS12 file that the JVM's trust store properties name.
     */
    private static HeldCertificate siteCertificate() throws Exception {
        // Must match the javax.net.ssl.trustStorePassword set below, or loading the store in later
        // sandboxes fails.
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        String path = System.getProperty("javax.net.ssl.trustStore");
        HeldCertificate certificate;
        // No trust store yet means the first test in this JVM. Later sandboxes reuse the same
        // certificate, since the JVM's default SSL context reads these properties only once.
        if (path == null) {
            String host = HttpUrl.get(Constants.HOST).host();
            // Named for Constants.HOST's host so that hostname verification of the site's URLs
            // passes.
            certificate = new HeldCertificate.Builder().commonName(host).addSubjectAlternativeName(host).build();
            // load(null, null) creates an empty store that entries can be added to.
            store.load(null, null);
            store.setCertificateEntry("site", certificate.certificate());
            store.setKeyEntry("site-key", certificate.keyPair().getPrivate(), password,
                    new Certificate[]{certificate.certificate()});
            File file = File.createTempFile("site", ".p12");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                store.store(out, password);
            }
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            // Set only after the file is written, so the properties never name an incomplete
            // store.
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
        } else {
            try (InputStream in = new FileInputStream(path)) {
                store.load(in, password);
            }
            // The aliases "site" and "site-key" must match those written above.
            X509Certificate cert = (X509Certificate) store.getCertificate("site");
            certificate = new HeldCertificate(
                    new KeyPair(cert.getPublicKey(), (PrivateKey) store.getKey("site-key", password)), cert);
        }
        // Glide's HttpsURLConnection keeps the first trust it sees: trust the site there too.
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
        return certificate;
    }

    /** Starts MainActivity as the launcher does, from the manifest's launch intent. */
    protected MainActivity launch() {
        // Resolves the MAIN/LAUNCHER activity from the manifest, so a missing launcher filter
        // fails here.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dorriro.myqueue");
        return launch(intent);
    }

    protected MainActivity launch(Intent intent) {
        // The token that Firebase handed to MyFirebaseMessagingService.onNewToken.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dorriro.myqueue", 0).edit()
                .putString("device_token", DEVICE_TOKEN).apply();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Launches, then logs in by e-mail from the toolbar's login item and waits until Home shows. */
    protected MainActivity launchLoggedIn() throws Exception {
        MainActivity activity = launch();
        clickToolbar(activity, R.id.action_login);
        logIn(activity, EMAIL, PASSWORD);
        // Both must hold: isLogin alone can be true before the login screen has returned to Home.
        waitFor(() -> activity.isLogin() && activity.getCurrentFragment().getId() == R.id.navigation_home);
        return activity;
    }

    /** Types the e-mail and password on the login screen and clicks the login button. */
    protected static void logIn(MainActivity activity, String email, String password) {
        // Runs posted work first so the login screen's views exist before they are filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.edt_mail)).setText(email);
        ((EditText) activity.findViewById(R.id.edt_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    /** Runs the main looper until the condition holds, as the stand-in's replies come in. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static void clickTab(MainActivity activity, int itemId) {
        activity.findViewById(itemId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void clickToolbar(MainActivity activity, int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        // Goes through the menu as a tap would, so the activity's options-item handling runs.
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the logo, the toolbar's home button. */
    protected static void clickLogo(MainActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        // The toolbar's home button is its ImageButton child; every such child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment of the screen that shows, once the main looper ran what was posted. */
    protected static Fragment shownFragment(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // The NavHostFragment's primary navigation fragment is the destination now shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    protected static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.view_webview);
    }

    protected static String loadedUrl(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // Only the last URL handed to loadUrl, not where the page later navigated.
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }
}
