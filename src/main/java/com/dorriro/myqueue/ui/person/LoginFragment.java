/*
 * Collects login credentials three ways: by email and password, through the Facebook SDK button,
 * and through LINE login. Each path turns its data into a JSON body and hands it to
 * MainActivity.loginAfter together with a matching API URL. The navigation id and URL of the
 * screen that opened login arrive as arguments and are forwarded to loginAfter along with a shared
 * Bundle. Facebook and LINE results come back through onActivityResult, which routes them by
 * request code. The Facebook callback manager is created in onCreateView, so those results are
 * handled only once the view exists.
 */
package com.dorriro.myqueue.ui.person;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.dorriro.myqueue.MainActivity;
import com.dorriro.myqueue.R;
import com.dorriro.myqueue.utils.Constants;

import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code for the LINE login activity; onActivityResult sends this code to callBackLine
     * and every other code to the Facebook callback manager.
     */
    private static final int REQUEST_CODE_LINE = 1;

    private LinearLayout llViewError;
    private EditText edtMail;
    private EditText edtPassword;
    private TextView tvMailError;
    private TextView tvPasswordError;
    private CheckBox cbRememberPW;
    /**
     * SDK button that actually runs Facebook login; the visible btn_facebook only clicks it.
     */
    private LoginButton realFBLogin;


    private MainActivity mainActivity;
    private CallbackManager callbackManager;
    /**
     * Filled from the Url and FragmentId arguments; both stay null when no arguments were given,
     * and fragmentId becomes 0 if arguments exist without that key, since Bundle.getInt defaults
     * to 0.
     */
    private String popBackUrl;
    private Integer fragmentId;
    /**
     * One Bundle shared by every navigation and login call from this fragment, so keys put by the
     * sign-up or forgot-password links remain in it when it is later passed to loginAfter.
     */
    private Bundle bundle = new Bundle();




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_fragment, container, false);

        mainActivity = (MainActivity)getActivity();
        if (getArguments() != null) {
            popBackUrl = getArguments().getString("Url");
            fragmentId = getArguments().getInt("FragmentId");
        }

        llViewError = view.findViewById(R.id.ll_view_error);
        edtMail = view.findViewById(R.id.edt_mail);
        edtPassword = view.findViewById(R.id.edt_password);
        tvMailError = view.findViewById(R.id.tv_mail_error);
        tvPasswordError = view.findViewById(R.id.tv_password_error);


        TextView tvSignUp = view.findViewById(R.id.tv_sign_up);
        tvSignUp.setOnClickListener(this);

        TextView tvForgetPW = view.findViewById(R.id.tv_forget_pw);
        tvForgetPW.setOnClickListener(this);
        cbRememberPW = view.findViewById(R.id.cb_remember_pw);

        Button btnLogin = view.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        Button btnFacebook = view.findViewById(R.id.btn_facebook);
        btnFacebook.setOnClickListener(this);
        realFBLogin = view.findViewById(R.id.real_btn_facebook);
        // Runs here, before any click, so the callback manager exists by the time onActivityResult
        // forwards a Facebook result.
        FaceBookLogin();
        Button btnLine = view.findViewById(R.id.btn_line);
        btnLine.setOnClickListener(this);


        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                Login();
                break;
            case R.id.btn_facebook:
                // The styled button forwards to the Facebook SDK login button
                realFBLogin.performClick();
                break;
            case R.id.btn_line:
                lineLogin();
                break;
            case R.id.tv_sign_up:
                if (mainActivity != null) {
                    // RegisterFragment reads targetUrl to choose the page it loads; the
                    // forgot-password case below reuses the same key for its own target.
                    bundle.putString("targetUrl", Constants.URL_REGISTER);
                    mainActivity.switchFragment(R.id.action_action_login_to_action_register, bundle);
                }
                break;
            case R.id.tv_forget_pw:
                if (mainActivity != null) {
                    bundle.putString("targetUrl", Constants.URL_FORGET);
                    mainActivity.switchFragment(R.id.action_action_login_to_action_webview, bundle);
                }
        }

    }

    /**
     * Sends email, password and the remember-me flag to the login API only when both fields are
     * non-empty, first clearing any error tint and message. Otherwise it marks each empty field in
     * red with its own message. Only an exact empty string counts as missing, so a field holding
     * just spaces passes the check.
     */
    private void Login() {
        String compareStr = "";

        String email = edtMail.getText().toString();
        String password = edtPassword.getText().toString();

        if (!email.equals(compareStr) && !password.equals(compareStr)) {

            ColorStateList normalColorStateList = ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary));

            edtMail.setBackgroundTintList(normalColorStateList);
            tvMailError.setVisibility(View.GONE);
            edtPassword.setBackgroundTintList(normalColorStateList);
            tvPasswordError.setVisibility(View.GONE);
            llViewError.setVisibility(View.GONE);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("email", email);
                jsonObject.put("password", password);
                // save_session follows the remember-me checkbox here, while the Facebook and LINE
                // paths always send true.
                jsonObject.put("save_session", cbRememberPW.isChecked());
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // The final 1 marks the email path; the Facebook and LINE paths pass 2 and 3 in the
            // same position.
            mainActivity.loginAfter(Constants.URL_LOGIN_API, jsonObject, fragmentId, popBackUrl, bundle, 1);

        } else {

            ColorStateList errorColorStateList = ColorStateList.valueOf(getResources().getColor(android.R.color.holo_red_light));

            // The two checks run independently, so when both fields are empty both get the error
            // tint and their message.
            if (email.equals(compareStr)) {
                edtMail.setBackgroundTintList(errorColorStateList);
                tvMailError.setVisibility(View.VISIBLE);
                tvMailError.setText(getString(R.string.login_frag_error_not_fill_mail));

            }

            if (password.equals(compareStr)) {
                edtPassword.setBackgroundTintList(errorColorStateList);
                tvPasswordError.setVisibility(View.VISIBLE);
                tvPasswordError.setText(getString(R.string.login_frag_error_not_fill_password));
            }

        }
    }

    /**
     * Sets the hidden Facebook button to request public_profile and email, to deliver its result
     * to this fragment, and to report through a new callback manager. On success it fetches the
     * user's profile with a Graph me request and hands it to loginAfter with the Facebook login
     * API URL; cancel and error do nothing.
     */
    private void FaceBookLogin() {
        realFBLogin.setReadPermissions("public_profile", "email");
        realFBLogin.setFragment(this);
        callbackManager = CallbackManager.Factory.create();
        realFBLogin.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The current access token is read when the request is built, so the logOut call
                // below, made after the request is queued, does not remove it from this request.
                GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        JSONObject jsonObject = new JSONObject();
                        try {
                            // optString yields an empty string for any field the response lacks,
                            // such as email when it is not returned.
                            jsonObject.put("id", object.optString("id"));
                            jsonObject.put("call_name", object.optString("name"));
                            jsonObject.put("real_email", object.optString("email"));
                            // If extractFacebookIcon returns null, put removes picture_url instead
                            // of storing a value, so the key is then absent from the body.
                            jsonObject.put("picture_url", extractFacebookIcon(object.optString("id")));
                            jsonObject.put("save_session", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        mainActivity.loginAfter(Constants.URL_FB_LOGIN_API, jsonObject, fragmentId,popBackUrl, bundle, 2);

                    }
                });

                Bundle parameters = new Bundle();
                // Limits the fields returned by the me request; id, name and email are the ones
                // read in the callback above.
                parameters.putString("fields", "id,name,link,email");
                request.setParameters(parameters);
                request.executeAsync();
                // Clears the SDK login state right away, so the next Facebook click starts a new
                // login.
                LoginManager.getInstance().logOut();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LINE) {
            callBackLine(data);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private URL extractFacebookIcon(String id) {
        try {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            return new URL("https://graph.facebook.com/" + id + "/picture?type=large");
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Starts the LINE login activity for this app's channel, asking for profile, OpenID Connect
     * and email scopes; the result comes back to onActivityResult with REQUEST_CODE_LINE. Any
     * exception while building or starting the intent is only printed.
     */
    private void lineLogin() {
        try {
            Intent intent = LineLoginApi.getLoginIntent(
                    mainActivity,
                    Constants.CHANNEL_LINE_ID,
                    new LineAuthenticationParams.Builder()
                            .scopes(Arrays.asList(Scope.PROFILE, Scope.OPENID_CONNECT, Scope.OC_EMAIL))
                            .build());
            startActivityForResult(intent, REQUEST_CODE_LINE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callBackLine(Intent data) {
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
        // Only a successful result that carries a profile leads to a login call; cancel and every
        // other response code leave the screen as it is.
        switch (result.getResponseCode()) {
            case SUCCESS:
                LineIdToken lineIdToken = result.getLineIdToken();
                LineProfile lineProfile = result.getLineProfile();
                if(lineProfile != null) {
                    String lineUserId = lineProfile.getUserId();
                    String lineUserName = lineProfile.getDisplayName();
                    // Email and picture start as empty strings, so a missing ID token or picture
                    // URL leaves an empty value in the body rather than failing.
                    String lineUserEmail = "";
                    String lineUserPicture = "";
                    if (lineIdToken != null) {
                        lineUserEmail = lineIdToken.getEmail();
                    }
                    if (lineProfile.getPictureUrl() != null) {
                        lineUserPicture = lineProfile.getPictureUrl().toString();
                    }

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", lineUserId);
                        jsonObject.put("call_name", lineUserName);
                        jsonObject.put("real_email", lineUserEmail);
                        jsonObject.put("picture_url", lineUserPicture);
                        jsonObject.put("save_session", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    mainActivity.loginAfter(Constants.URL_LINE_LOGIN_API, jsonObject, fragmentId,popBackUrl, bundle, 3);
                }
                break;
            case CANCEL:
                break;
            default:
                break;
        }
    }
}
