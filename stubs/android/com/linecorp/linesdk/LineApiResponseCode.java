/*
 * Stand-in for the LINE login SDK (not served by any registry here): a LINE login's outcome.
 */
package com.linecorp.linesdk;

/**
 * Only two outcomes here; the SDK also has error codes such as NETWORK_ERROR and SERVER_ERROR.
 */
public enum LineApiResponseCode {
    SUCCESS,
    CANCEL
}
