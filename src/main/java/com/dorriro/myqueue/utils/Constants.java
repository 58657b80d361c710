/*
 * Holds shared string constants: preference keys for the session cookie, avatar, expiry date and
 * device token, plus the page and API addresses the app opens or calls on one host. All fields are
 * public static final String literals, so they are compile-time constants copied into the code
 * that uses them; OkHttpHelper stores the session cookie under SESSION.
 */
package com.dorriro.myqueue.utils;

public class Constants {
    /** App 資訊  */
    public final static String SESSION = "session";
    public final static String AVATAR = "avatar";
    public final static String EXPIRES = "expire_date";
    public final static String DEVICE_TOKEN = "device_token";
    public final static String CHANNEL_LINE_ID = "YOUR_LINE_CHANNEL_ID";
    /**
     * Each address below spells out the host in full rather than building on HOST, so changing
     * HOST alone changes none of them.
     */
    public final static String HOST = "https://app.queue-service.example/";
 
    /** 常用  */
    public final static String URL_HOME = "https://app.queue-service.example/?appVer=android";

    /** 一般 Url */
    public final static String URL_MEMBER_INFO = "https://app.queue-service.example/memberInfo";
    /**
     * Same path as URL_MEMBER_INFO with an extra change_profile query.
     */
    public final static String URL_MEMBER_CHANGE = "https://app.queue-service.example/memberInfo?change_profile";

    public final static String URL_REGISTER = "https://app.queue-service.example/social/register";
    public final static String URL_LOGIN = "https://app.queue-service.example/login";
    public final static String URL_LOGOUT = "https://app.queue-service.example/logout";

    public final static String URL_FAVOURITE = "https://app.queue-service.example/collection";

    public final static String URL_FORGET = "https://app.queue-service.example/forget";
    public final static String URL_NOTICE = "https://app.queue-service.example/message";
    public final static String URL_BOOKING = "https://app.queue-service.example/reservationA";
    public final static String URL_HOT = "https://app.queue-service.example/search?sort=score";
    public final static String URL_SEARCH = "https://app.queue-service.example/search_form";

    /** Api Url */
    public final static String URL_REGISTER_API = "https://app.queue-service.example/api/v1/auth_by_memberid";
    /**
     * The three login endpoints differ only in the type query value: normal, fb or line.
     */
    public final static String URL_LOGIN_API = "https://app.queue-service.example/api/v1/login?type=normal";
    public final static String URL_FB_LOGIN_API = "https://app.queue-service.example/api/v1/login?type=fb";
    public final static String URL_LINE_LOGIN_API = "https://app.queue-service.example/api/v1/login?type=line";
    public final static String URL_DEVICE_TOKEN_API = "https://app.queue-service.example/api/v1/user/device-token";

}
