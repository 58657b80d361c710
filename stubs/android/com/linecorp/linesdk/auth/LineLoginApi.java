/*
 * Stand-in for the LINE login SDK (not served by any registry here). LINE is a sign-in service, so
 * nothing logs in: the login intent carries the request (action LOGIN_ACTION, the channel id and the
 * scopes), and whatever answers it hands the profile back in the result intent's extras (EXTRA_USER_ID,
 * EXTRA_DISPLAY_NAME, EXTRA_PICTURE_URL, EXTRA_EMAIL). A profile there is a SUCCESS; no result is a CANCEL.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;

import java.util.ArrayList;

public class LineLoginApi {
    public static final String LOGIN_ACTION = "com.linecorp.linesdk.auth.LOGIN";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    public static final String EXTRA_PICTURE_URL = "picture_url";
    public static final String EXTRA_EMAIL = "email";

    /**
     * Gives a bare action intent with the request as extras; the SDK's intent opens its own login
     * activity.
     */
    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : params.scopes) {
            scopes.add(scope.toString());
        }
        return new Intent(LOGIN_ACTION)
                .putExtra(EXTRA_CHANNEL_ID, channelId)
                .putStringArrayListExtra(EXTRA_SCOPES, scopes);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null || intent.getStringExtra(EXTRA_USER_ID) == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null);
        }
        String picture = intent.getStringExtra(EXTRA_PICTURE_URL);
        LineProfile profile = new LineProfile(intent.getStringExtra(EXTRA_USER_ID),
                intent.getStringExtra(EXTRA_DISPLAY_NAME), picture == null ? null : Uri.parse(picture));
        String email = intent.getStringExtra(EXTRA_EMAIL);
        return new LineLoginResult(LineApiResponseCode.SUCCESS, profile, email == null ? null : new LineIdToken(email));
    }
}
