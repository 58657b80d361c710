/*
 * Stand-in for the LINE login SDK (not served by any registry here): the OpenID token's claims.
 */
package com.linecorp.linesdk;

public class LineIdToken {
    private final String email;

    public LineIdToken(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
