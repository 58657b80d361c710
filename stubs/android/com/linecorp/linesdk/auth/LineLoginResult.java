/*
 * Stand-in for the LINE login SDK (not served by any registry here): a login's outcome.
 */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.LineProfile;

/**
 * Unlike the LINE SDK's LineLoginResult, which also carries the access credential, error data and
 * a success check, this stub holds just a response code, a profile and an ID token, and any of the
 * three may be null.
 */
public class LineLoginResult {
    private final LineApiResponseCode responseCode;
    private final LineProfile lineProfile;
    private final LineIdToken lineIdToken;

    LineLoginResult(LineApiResponseCode responseCode, LineProfile lineProfile, LineIdToken lineIdToken) {
        this.responseCode = responseCode;
        this.lineProfile = lineProfile;
        this.lineIdToken = lineIdToken;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    public LineProfile getLineProfile() {
        return lineProfile;
    }

    public LineIdToken getLineIdToken() {
        return lineIdToken;
    }
}
