/*
 * Hosts the app's single-activity shell. A toolbar and a bottom navigation bar drive a Navigation
 * component graph whose screens show web pages through the WebView client and chrome client built
 * here. Login state lives in private shared preferences as a session string plus an expiry time:
 * isLogin reads them, and loginAfter posts to a check URL with OkHttp, then stores the avatar and
 * expiry, registers the device token and calls loginRedirect to return to the screen saved when
 * login began. The WebView client turns chosen URLs into external intents or navigation actions,
 * and clears the session when certain pages report a false status. A broadcast receiver registered
 * in onStart marks new notifications, and the chrome client and onActivityResult together carry a
 * file chooser result back to the page.
 */
package com.dorriro.myqueue;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.dorriro.myqueue.utils.CircleTransform;
import com.dorriro.myqueue.utils.CommonUtils;
import com.dorriro.myqueue.utils.Constants;
import com.dorriro.myqueue.utils.OkHttpHelper;
import com.dorriro.myqueue.utils.PermissionHelper;
import com.dorriro.myqueue.utils.WebViewHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import q.rorbin.badgeview.QBadgeView;

public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    private NavController navController;
    private Toolbar toolbar;
    /**
     * Toolbar login item, assigned in onCreateOptionsMenu; switchAvatar sets its icon, so it must
     * not run before the menu exists.
     */
    private MenuItem actionIsLogin;
    private WebViewHelper webViewHelper;
    private OkHttpHelper okHttpHelper;
    /**
     * URL the WebView showed when the toolbar login item was tapped; loginRedirect uses it as a
     * fallback when its caller passes no URL.
     */
    private String urlBeforeHeadLogin;
    private BroadcastReceiver mReceiver;
    private QBadgeView qBadgeView;
    /**
     * Destination id saved on the same tap (the register destination is never saved), used by
     * loginRedirect when no fragment id is passed.
     */
    private Integer fragmentIdBeforeHeadLogin;
    private WebViewClient webViewClient;
    private SharedPreferences sharedPreferences;
    /**
     * Page callback held from onShowFileChooser until onActivityResult answers it and sets it back
     * to null.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * "file:"-prefixed path of the temp file the camera was told to write to; onActivityResult
     * hands it to the page when the result carries no data.
     */
    private String mCameraPhotoPath;
    private final static int FILE_REQUEST_CODE = 1;
    private WebChromeClient webChromeClient;
    private BottomNavigationView navView;
    /**
     * Set by the broadcast receiver when a reservation or message notice arrives;
     * onNavigationItemSelected reads it to pick the notifications icon.
     */
    private boolean notificationIcon = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The title is blanked so the toolbar shows only the logo set as the home indicator below.
        toolbar =  findViewById(R.id.my_toolbar);
        toolbar.setTitle("");
        qBadgeView = new QBadgeView(this);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.logo);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Runs on every launch, but only asks Firebase for a token when none is stored yet.
        getDeviceToken();
        navView = findViewById(R.id.nav_view);
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // The custom listener set right after replaces the one NavigationUI installs, so every
        // bottom-item tap goes through onNavigationItemSelected.
        NavigationUI.setupWithNavController(navView, navController);

        navView.setOnNavigationItemSelectedListener(this);
        Bundle bundle = new Bundle();
        Intent intent = getIntent();
        String action = intent.getAction();
        // A view intent (deep link) opens its path inside the home screen.
        if (action != null && action.equals(Intent.ACTION_VIEW)) {
            Uri uri = intent.getData();

            if (uri != null) {
                // The leading slash is stripped before appending to Constants.HOST, e.g. a path
                // "/shop/5" becomes HOST + "shop/5".
                bundle.putString("targetUrl", Constants.HOST + uri.getPath().replaceFirst("^/", ""));
                switchFragment(R.id.action_navigation_home_self, bundle);
            }
        }
        // Extras from a notification tap; the URL is followed only when it starts with
        // Constants.HOST, and the screen extra picks the destination, with any other value going
        // to home.
        String url = intent.getStringExtra("notification_url");
        if(url != null && url.startsWith(Constants.HOST)) {
            String screen = intent.getStringExtra("notification_screen");
            if(screen != null) {
                switch (screen) {
                    case "reservation":
                        bundle.putString("targetUrl", url);
                        switchFragment(R.id.action_navigation_home_to_navigation_reservation, bundle);
                        break;
                    case "message":
                        bundle.putString("targetUrl", url);
                        switchFragment(R.id.action_navigation_home_to_navigation_notifications, bundle);
                        break;
                    default:
                        bundle.putString("targetUrl", url);
                        switchFragment(R.id.action_navigation_home_self, bundle);
                        break;
                }

            }
        }
        // Asks for storage, camera and location together at start, if any of them is still
        // missing.
        requestStatePermissions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Caches the login item before switchAvatar, which sets its icon.
        getMenuInflater().inflate(R.menu.action_bar, menu);
        this.actionIsLogin = menu.findItem(R.id.action_login);
        switchAvatar();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        WebView webView = findViewById(R.id.view_webview);

        if(item.getItemId() == R.id.action_login) {
            // Tapping the login item resets the toolbar badge to 0, undoing the badge the receiver
            // sets for a reservation notice.
            qBadgeView.bindTarget(toolbar).setBadgeNumber(0).setGravityOffset(8, 10, true);
        }

        // The home (logo) button maps each current destination to the graph action that leads back
        // to home; on home itself it re-navigates home.
        if(item.getItemId() == android.R.id.home) {
            NavDestination nowFragment = getCurrentFragment();
            switch (nowFragment.getId()) {
                case R.id.navigation_home:
                    switchFragment(R.id.action_navigation_home_self, null);
                    break;
                case R.id.navigation_reservation:
                    switchFragment(R.id.action_navigation_reservation_to_navigation_home, null);
                    break;
                case R.id.navigation_notifications:
                    switchFragment(R.id.action_navigation_notifications_to_navigation_home, null);
                    break;
                case R.id.navigation_hot:
                    switchFragment(R.id.action_navigation_hot_to_navigation_home, null);
                    break;
                case R.id.navigation_favorite:
                    switchFragment(R.id.action_navigation_favorite_to_navigation_home, null);
                    break;
                case R.id.action_login:
                    switchFragment(R.id.action_action_login_to_navigation_home, null);
                    break;
                case R.id.action_register:
                    switchFragment(R.id.action_action_register_to_navigation_home, null);
                    break;
                case R.id.action_webview:
                    switchFragment(R.id.action_action_webview_to_navigation_home, null);
                    break;
            }
        }
        // For a logged-in user the login item opens the page's own menu through JavaScript instead
        // of navigating.
        if(item.getItemId() == R.id.action_login && webView != null) {
            if(isLogin()) {
                webView.loadUrl("javascript:openNaviMenu()");
                return true;
            }
            // Before going to login, saves where the user was (except on the register screen) so
            // loginRedirect can return there after a successful login.
            NavDestination nowFragment = getCurrentFragment();
            if(nowFragment.getId() != R.id.action_register) {
                fragmentIdBeforeHeadLogin = nowFragment.getId();
            }
            urlBeforeHeadLogin = webView.getUrl();
            return NavigationUI.onNavDestinationSelected(item, navController) || super.onOptionsItemSelected(item);
        } else if(item.getItemId() == R.id.action_search) {
                if(webView != null) {
                    webView.loadUrl("javascript:openSearch()");
                } else {
                    NavDestination nowFragment = getCurrentFragment();
                    if(nowFragment.getId() == R.id.action_login) {
                        Bundle bundle = new Bundle();
                        bundle.putString("targetUrl", Constants.URL_SEARCH);
                        switchFragment(R.id.action_action_login_to_navigation_home, bundle);
                    }
                }
            return true;
        }
        return NavigationUI.onNavDestinationSelected(item, navController) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The swap to the active icon only happens while the receiver has flagged a new notice.
        if(item.getItemId() == R.id.navigation_notifications) {
            if(this.notificationIcon) {
                item.setIcon(R.drawable.icon_notice_active);
            }
        }
        return NavigationUI.onNavDestinationSelected(item, navController);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // we are declaring an IntentFilter and registering it dynamically as our Receiver
        // we are filtering it with UPDATE_ACTION action
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UPDATE_ACTION");
        // onStart runs on every return to the foreground, so the previous receiver is removed
        // before a fresh one is registered, keeping a single receiver registered.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String screen = intent.getStringExtra("screen");
                final Menu menu = navView.getMenu();
                // A reservation notice marks the notifications tab and binds a badge with number
                // -1 to the toolbar; a message notice only marks the tab.
                if("reservation".equals(screen)) {
                    menu.findItem(R.id.navigation_notifications).setIcon(R.drawable.icon_bell_message);
                    notificationIcon = true;
                    qBadgeView.bindTarget(toolbar).setBadgeNumber(-1).setGravityOffset(8, 10, true);
                }
                if("message".equals(screen)) {
                    menu.findItem(R.id.navigation_notifications).setIcon(R.drawable.icon_bell_message);
                    notificationIcon = true;
                }
            }
        };
        registerReceiver(mReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Releases the receiver registered in the latest onStart.
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onBackPressed() {
        WebView webView = findViewById(R.id.view_webview);
        // Back steps through the WebView's own history first, and only leaves the screen when the
        // page has none.
        if(webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public NavDestination getCurrentFragment() {
        // Returns null when the controller has no current destination; several callers here use
        // the result without checking.
        return this.navController.getCurrentDestination();
    }

    public void switchFragment(int fragmentId, Bundle bundle) {
        // Looks the controller up again on each call before navigating with the given graph action
        // and optional arguments.
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        navController.navigate(fragmentId, bundle);
    }

    public SharedPreferences getMySharedPreferences() {
        if(sharedPreferences == null) {
            // Created on first use; the file is named after the package and kept private to the
            // app.
            sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /**
     * Removes only the session and expiry, so isLogin turns false while the stored avatar and
     * device token stay.
     */
    public void removeSharedPreferences(){
        getMySharedPreferences().edit().remove(Constants.SESSION).apply();
        getMySharedPreferences().edit().remove(Constants.EXPIRES).apply();
    }

    public OkHttpHelper getOkHttpHelper() {
        // Built once on first use and shared by every request this activity sends.
        if(okHttpHelper == null) {
            okHttpHelper = new OkHttpHelper();
        }
        return okHttpHelper;
    }

    public WebViewHelper getWebViewHelper() {
        if (webViewHelper == null) {
            this.webViewHelper = new WebViewHelper(this);
        }
        return webViewHelper;
    }

    public void getDeviceToken() {
        String device_token = getMySharedPreferences().getString(Constants.DEVICE_TOKEN, "");
        // An empty stored token means none has been fetched; a failed fetch stores nothing, so the
        // next launch tries again.
        if("".equals(device_token)) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        return;
                    }
                    // Get new Instance ID token
                    String token = task.getResult().getToken();
                    // Stored for postRegisterDeviceToken, which sends it to the server after each
                    // successful login.
                    getMySharedPreferences().edit().putString(Constants.DEVICE_TOKEN, token).apply();
                }
            });
        }
    }

    /**
     * Logged in only when a session string is stored and its expiry is above 0 and not yet past by
     * CommonUtils.isDateExpires; an empty session or a 0 expiry gives false.
     */
    public boolean isLogin() {
        String session = getMySharedPreferences().getString(Constants.SESSION, "");
        if(!"".equals(session)) {
            long expireDate = getMySharedPreferences().getLong(Constants.EXPIRES, 0);
            if(expireDate > 0) {
                return !CommonUtils.isDateExpires(expireDate);
            }
        }
        return false;
    }

    /**
     * Posts postData as JSON to checkLoginUrl using the stored session. loginFrom decides how an
     * error is handled (2 and 3 go to registration, other values show the message), and the three
     * navigation arguments are passed on to loginRedirect on success.
     */
    public void loginAfter(String checkLoginUrl, final JSONObject postData, final Integer nowFragmentId, final String nowUrl, final Bundle nowBundle, final Integer loginFrom) {
        okHttpHelper = getOkHttpHelper();
        String session = getMySharedPreferences().getString(Constants.SESSION, "");
        OkHttpClient okHttpClient = okHttpHelper.getHttpClient(this, session);
        Request request = okHttpHelper.postRequest("json", postData.toString(), checkLoginUrl);

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only cancels the call: no message is shown and no state is
                // changed.
                call.cancel();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on OkHttp's background thread; the view and navigation
                // work is then posted to the main thread, where they must run.
                final String result = response.body().string();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject dataJson = new JSONObject(result).getJSONObject("data");
                            // A present, non-null "error" object in "data" means the check failed.
                            JSONObject errorJson = dataJson.isNull("error") ? null : dataJson.getJSONObject("error");
                            if(errorJson != null) {
                                // For loginFrom 2 and 3 the profile fields in postData are
                                // forwarded to the register page in the web view, with absent or
                                // null fields sent as empty strings; other sources show the
                                // server's message and drop the stored session.
                                if (loginFrom == 2 || loginFrom == 3) {
                                    String type = loginFrom == 2 ? "fb" : "line";
                                    String real_email = postData.isNull("real_email") ? "" : postData.optString("real_email");
                                    String id = postData.isNull("id") ? "" : postData.optString("id");
                                    String birthday = postData.isNull("birthday") ? "" : postData.optString("birthday");
                                    String state = postData.isNull("state") ? "" : postData.optString("state");
                                    String picture_url = postData.isNull("picture_url") ? "" : postData.optString("picture_url");
                                    String call_name = postData.isNull("call_name") ? "" : postData.optString("call_name");
                                    String registerUrl = Constants.URL_REGISTER + "?real_email=" + real_email + "&&id=" + id + "&&type=" + type + "&&birthday=" + birthday + "&&state=" + state + "&&picture_url=" + picture_url + "&&call_name=" + call_name;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("targetUrl", registerUrl);
                                    switchFragment(R.id.action_action_login_to_action_webview, bundle);
                                } else {
                                    String errorMessage = errorJson.getString("message");
                                    LinearLayout errorView = findViewById(R.id.ll_view_error);
                                    errorView.setVisibility(View.VISIBLE);
                                    TextView tvMesage = findViewById(R.id.tv_message_error);
                                    tvMesage.setText(errorMessage);
                                    removeSharedPreferences();
                                }
                                // Stops here so nothing of a failed check reaches the stored
                                // avatar and expiry.
                                return;
                            }
                            String avatar = dataJson.getString("avatar");
                            String sessionLiftTime = dataJson.getString("session_lifetime");
                            getMySharedPreferences().edit().putString(Constants.AVATAR, avatar).apply();
                            // The expiry time written here is computed from the server's
                            // session_lifetime by CommonUtils.getDateExpired, and isLogin compares
                            // it on later checks.
                            getMySharedPreferences().edit().putLong(Constants.EXPIRES, CommonUtils.getDateExpired(sessionLiftTime)).apply();
                            // The token is registered only after the expiry is written, and
                            // loginRedirect then re-checks isLogin before moving on.
                            postRegisterDeviceToken();
                            // A missing "data", "avatar" or "session_lifetime" throws
                            // JSONException, which is only printed, leaving the user on the
                            // current screen.
                            loginRedirect(nowFragmentId, nowUrl, nowBundle);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void postRegisterDeviceToken() {
        JSONObject postData = new JSONObject();
        try {
            postData.put("platform", "android");
            // Sends whatever token is stored, which is an empty string if the Firebase fetch has
            // not finished yet.
            postData.put("device_token", getMySharedPreferences().getString(Constants.DEVICE_TOKEN, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        okHttpHelper = getOkHttpHelper();
        String session = getMySharedPreferences().getString(Constants.SESSION, "");
        OkHttpClient okHttpClient = okHttpHelper.getHttpClient(this, session);
        Request request = okHttpHelper.postRequest("json", postData.toString(), Constants.URL_DEVICE_TOKEN_API);

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The reply is closed unread to release the connection; the result of the
                // registration is not checked.
                response.close();
            }
        });
    }

    /**
     * Does nothing unless isLogin holds. Null arguments fall back to the fragment id and URL saved
     * when the toolbar login item was tapped; the resulting id picks the graph action out of the
     * login screen. Whenever a URL is in play for the five tab screens, the bundle must be
     * non-null, because the URL is put into it as targetUrl.
     */
    public void loginRedirect(Integer fragmentId, String url, Bundle bundle){
        if(!isLogin()) {
            return;
        }
        switchAvatar();
        // For example, a toolbar login started on the hot tab saves that tab, so a call with a
        // null id lands back on hot, with the saved page URL as targetUrl.
        fragmentId = fragmentId != null ? fragmentId : fragmentIdBeforeHeadLogin;
        url = url != null ? url : this.urlBeforeHeadLogin;
        if(fragmentId != null) {
            switch (fragmentId) {
                case R.id.navigation_home:
                    if(url != null) {
                        bundle.putString("targetUrl", url);
                    }
                    switchFragment(R.id.action_action_login_to_navigation_home, bundle);
                    break;
                case R.id.navigation_reservation:
                    if(url != null) {
                        bundle.putString("targetUrl", url);
                    }
                    switchFragment(R.id.action_action_login_to_navigation_reservation, bundle);
                    break;
                case R.id.navigation_notifications:
                    if(url != null) {
                        bundle.putString("targetUrl", url);
                    }
                    switchFragment(R.id.action_action_login_to_navigation_notifications, bundle);
                    break;
                case R.id.navigation_hot:
                    if(url != null) {
                        bundle.putString("targetUrl", url);
                    }
                    switchFragment(R.id.action_action_login_to_navigation_hot, bundle);
                    break;
                case R.id.navigation_favorite:
                    if(url != null) {
                        bundle.putString("targetUrl", url);
                    }
                    switchFragment(R.id.action_action_login_to_navigation_favorite, bundle);
                    break;
                // Coming from the login or register destination itself, the user is sent home
                // without a target URL; loginAfter's register path passes the register id.
                case R.id.action_login:
                    switchFragment(R.id.action_action_login_to_navigation_home, null);
                    break;
                case R.id.action_register:
                    switchFragment(R.id.action_action_register_to_navigation_home, null);
                    break;
                default:
                    break;
            }
        }
        else {
            // With no saved or passed fragment id, the user goes home.
            switchFragment(R.id.action_action_login_to_navigation_home, null);
        }
    }

    public void switchAvatar() {
        if(isLogin()) {
            // Loads the stored avatar URL into the login item as a centre-cropped circle, showing
            // the profile icon as placeholder; logged-out users get the plain profile icon.
            Glide.with(this).load(getMySharedPreferences().getString(Constants.AVATAR, "")).centerCrop().placeholder(R.drawable.icon_profile).transform(new CircleTransform()).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                    actionIsLogin.setIcon(drawable);
                }
            });
        } else {
            actionIsLogin.setIcon(R.drawable.icon_profile);
        }
    }

    public void showProgressBar() {
        ProgressBar progressBar = findViewById(R.id.progress_bar);
        // The progress bar and error view live in the current screen's layout, so each lookup may
        // find nothing and is then skipped.
        if(progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }
    public void closeProgressBar() {
        ProgressBar progressBar = findViewById(R.id.progress_bar);
        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
    public void showNetWorkError() {
        TextView errorView = findViewById(R.id.no_internet);
        if(errorView !=null){
            errorView.setVisibility(View.VISIBLE);
        }
    }
    public void closeNetWorkError () {
        TextView errorView = findViewById(R.id.no_internet);
        if(errorView !=null){
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Built once and shared by every screen's WebView, so mFilePathCallback is held in this
     * activity.
     */
    public WebChromeClient getWebChromeClient() {
        if(webChromeClient == null) {
            webChromeClient = new WebChromeClient() {
                @Override
                public boolean onShowFileChooser(
                        WebView webView, ValueCallback<Uri[]> filePathCallback,
                        WebChromeClient.FileChooserParams fileChooserParams) {

                    mFilePathCallback = filePathCallback;

                    // When camera or storage access is missing, the permission request is shown
                    // and false is returned, which tells the WebView that no chooser is open.
                    if (PermissionHelper.isMarshmallowOrHigher() && !checkStatePermissions()) {
                        requestStatePermissions();
                        return false;
                    }
                    Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    contentSelectionIntent.setType("image/*");

                    // The camera option is added only when some app can take the capture. Its
                    // output goes to a FileProvider URI for a new temp file, and the matching
                    // "file:" path is kept for onActivityResult.
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        File photoFile = null;
                        try {
                            photoFile = createImageFile();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }

                        if (photoFile != null) {
                            mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                                    MainActivity.this, getPackageName() + ".fileprovider", photoFile));
                        }
                    }
                    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                    chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                    chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                    // The chooser offers the image picker as its main intent and the camera
                    // capture as an extra entry.
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePictureIntent});

                    startActivityForResult(chooserIntent, FILE_REQUEST_CODE);
                    return true;
                }

                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                    // Grants location to the page's origin and asks the WebView to keep that
                    // grant.
                    callback.invoke(origin, true, true);
                }
            };
        }
        return webChromeClient;
    }

    private boolean checkStatePermissions() {
        // Only camera and storage matter for the file chooser; location is not checked here.
        return PermissionHelper.haveCameraStatePermission(this) && PermissionHelper.haveStorageStatePermission(this);
    }

    private void requestStatePermissions() {
        // On Android 6 and later all three permissions are requested together when any one is
        // missing.
        if (PermissionHelper.isMarshmallowOrHigher() && (!PermissionHelper.haveCameraStatePermission(this) || !PermissionHelper.haveStorageStatePermission(this) || !PermissionHelper.haveLocationStatePermission(this))) {
            String[] permissions = new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            PermissionHelper.requestPermission(this, permissions);
        }
    }

    private File createImageFile() throws IOException
    {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timestamp = df.format(new Date());

        // Creates a uniquely named temp file such as img_<yyyyMMdd_HHmmss>_<random>.jpg in the
        // shared Pictures directory, throwing IOException when it can't be made.
        return File.createTempFile("img_"+timestamp+"_",".jpg",Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_REQUEST_CODE)
        {
            // A cancelled chooser hands the page null, so that its file input works again.
            Uri[] uris = null;
            // A successful result with no data string is read as a camera capture and answered
            // with the saved photo path; a result with data gives the picked content URI.
            if (resultCode == RESULT_OK && (data == null || data.getDataString() == null)) {
                if (mCameraPhotoPath != null) {
                    uris = new Uri[]{Uri.parse(mCameraPhotoPath)};
                }
            }
            else if (resultCode == RESULT_OK)
            {
                String dataString = data.getDataString();
                uris = new Uri[]{ Uri.parse(dataString) };
            }
            // Every chooser result must reach the callback, null included, before it is cleared.
            mFilePathCallback.onReceiveValue(uris);
            mFilePathCallback = null;
        }
    }
    public WebViewClient getWebViewClient() {
        if(webViewClient == null) {
            webViewClient = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Share links, mail, phone and map links listed here open in external apps;
                    // returning true keeps the WebView from loading them itself.
                    if(url.startsWith("http://lineit.line.me") || url.startsWith("https://lineit.line.me")) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    } else if(url.startsWith("mailto:")){
                        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                        return true;
                    } else if(url.startsWith("tel:")) {
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                        return true;
                    } else if(url.startsWith("https://www.google.com/maps?ll=") || url.startsWith("https://maps.google.com/maps?ll=")) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    } else if (url.startsWith("http://www.facebook.com/sharer/sharer.php")) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    }else if (url.contains("forms.reserve-portal.example/webform/webforms/")){
                        Intent yoyakuIntent = new Intent(MainActivity.this, YoyakuActivity.class);
                        yoyakuIntent.putExtra("url", url);
                        startActivity(yoyakuIntent);
                        return true;
                    }
                    Bundle bundle = new Bundle();
                    NavDestination nowFragment = getCurrentFragment();
                    if(nowFragment != null) {
                        // A link to the login URL leaves for the login screen, passing the source
                        // destination and the page's current URL as "FragmentId" and "Url" so
                        // login can come back.
                        if(url.startsWith(Constants.URL_LOGIN)) {
                            switch (nowFragment.getId()) {
                                case R.id.navigation_home:
                                    bundle.putInt("FragmentId", R.id.navigation_home);
                                    bundle.putString("Url", view.getUrl());
                                    switchFragment(R.id.action_navigation_home_to_action_login, bundle);
                                    break;
                                case R.id.navigation_hot:
                                    bundle.putInt("FragmentId", R.id.navigation_hot);
                                    bundle.putString("Url", view.getUrl());
                                    switchFragment(R.id.action_navigation_hot_to_action_login, bundle);
                                    break;
                                case R.id.action_webview:
                                    switchFragment(R.id.action_action_webview_to_action_login, null);
                                    break;
                            }
                        } else if(url.startsWith(Constants.URL_LOGOUT)) {
                            removeSharedPreferences();
                            switchAvatar();
                            switch (nowFragment.getId()) {
                                case R.id.navigation_home:
                                    bundle.putInt("FragmentId", R.id.navigation_home);
                                    bundle.putString("Url", view.getUrl());
                                    switchFragment(R.id.action_navigation_home_self, bundle);
                                    break;
                                case R.id.navigation_reservation:
                                    bundle.putInt("FragmentId", R.id.navigation_reservation);
                                    bundle.putString("Url", view.getUrl());
                                    switchFragment(R.id.action_navigation_reservation_to_action_login, bundle);
                                    break;
                                case R.id.navigation_notifications:
                                    bundle.putInt("FragmentId", R.id.navigation_notifications);
                                    bundle.putString("Url", view.getUrl());
                                    switchFragment(R.id.action_navigation_notifications_to_action_login, bundle);
                                    break;
                                case R.id.navigation_hot:
                                    bundle.putInt("FragmentId", R.id.navigation_hot);
                                    bundle.putString("Url", view.getUrl());
                                    switchFragment(R.id.action_navigation_hot_self, bundle);
                                    break;
                                case R.id.navigation_favorite:
                                    bundle.putInt("FragmentId", R.id.navigation_favorite);
                                    bundle.putString("Url", view.getUrl());
                                    switchFragment(R.id.action_navigation_favorite_to_action_login, bundle);
                                    break;
                            }
                        } else if(url.startsWith(Constants.URL_MEMBER_CHANGE)) {
                            switch (nowFragment.getId()) {
                                case R.id.navigation_home:
                                    bundle.putInt("FragmentId", R.id.navigation_home);
                                    bundle.putString("Url", view.getUrl());
                                    switchFragment(R.id.action_navigation_home_self, bundle);
                                    break;
                                case R.id.navigation_reservation:
                                    bundle.putInt("FragmentId", R.id.navigation_reservation);
                                    bundle.putString("Url", view.getUrl());
                                    switchFragment(R.id.action_navigation_reservation_to_action_login, bundle);
                                    break;
                                case R.id.navigation_notifications:
                                    bundle.putInt("FragmentId", R.id.navigation_notifications);
                                    bundle.putString("Url", view.getUrl());
                                    switchFragment(R.id.action_navigation_notifications_to_action_login, bundle);
                                    break;
                                case R.id.navigation_hot:
                                    bundle.putInt("FragmentId", R.id.navigation_hot);
                                    bundle.putString("Url", view.getUrl());
                                    switchFragment(R.id.action_navigation_hot_self, bundle);
                                    break;
                                case R.id.navigation_favorite:
                                    bundle.putInt("FragmentId", R.id.navigation_favorite);
                                    bundle.putString("Url", view.getUrl());
                                    switchFragment(R.id.action_navigation_favorite_to_action_login, bundle);
                                    break;
                                }
                        }
                    }
                    // All other links, and the ones that also triggered navigation above, are
                    // still loaded by the WebView.
                    return false;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Checked at each page start: online shows the progress bar, offline shows the
                    // no-internet view instead.
                    if(CommonUtils.getConnectivityStatus(getApplication())) {
                        showProgressBar();
                        closeNetWorkError();
                    } else {
                        closeProgressBar();
                        showNetWorkError();
                    }
                }

                @Override
                public void onPageFinished(final WebView view, final String url) {
                    super.onPageFinished(view, url);
                    NavDestination nowFragment = getCurrentFragment();
                    closeProgressBar();
                    // When registration ends on the login URL, the page markup is read to find the
                    // new member id and log in with it.
                    if(url.startsWith(Constants.URL_LOGIN) && nowFragment != null && nowFragment.getId() == R.id.action_register) {
                        view.evaluateJavascript("(function() { return (document.getElementsByTagName('html')[0].innerHTML); })();",
                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                        if(value.contains("member_id")) {
                                            // The markup comes back JSON-encoded, so escaped
                                            // quotes are restored first. For example, if the
                                            // second comma field is "member_id":"42"}</body>,
                                            // splitting on quotes leaves "42" at index 3.
                                            String[] result = value.replace("\\\"", "\"").split(",")[1].split("\"");
                                            JSONObject postData = new JSONObject();
                                            try {
                                                postData.put("member_id", result[3]);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // loginFrom 4 means a register-screen login, so an
                                            // error shows the message instead of going to
                                            // registration, and success leaves register for home.
                                            loginAfter(Constants.URL_REGISTER_API, postData, R.id.action_register, null, null, 4);
                                        }
                                    }
                                });

                    }
                    // The favourite, booking and notice pages are treated as logged out when their
                    // markup contains a status of false.
                    if(url.startsWith(Constants.URL_FAVOURITE)){
                        view.evaluateJavascript("(function() { return (document.getElementsByTagName('html')[0].innerHTML); })();",
                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                        // Inside the JSON-encoded markup quotes arrive as
                                        // backslash-quote, so this matches a status field set to
                                        // false.
                                        if(value.contains("status\\\":false")) {
                                            removeSharedPreferences();
                                            switchAvatar();
                                        }
                                    }
                                });
                    }
                    if(url.startsWith(Constants.URL_BOOKING)){
                        view.evaluateJavascript("(function() { return (document.getElementsByTagName('html')[0].innerHTML); })();",
                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                        if(value.contains("status\\\":false")) {
                                            removeSharedPreferences();
                                            switchAvatar();
                                        }
                                    }
                                });
                    }
                    if(url.startsWith(Constants.URL_NOTICE)){
                        view.evaluateJavascript("(function() { return (document.getElementsByTagName('html')[0].innerHTML); })();",
                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                        if(value.contains("status\\\":false")) {
                                            removeSharedPreferences();
                                            switchAvatar();
                                        }
                                    }
                                });
                    }
                }
            };
        }
        return webViewClient;
    }

}
