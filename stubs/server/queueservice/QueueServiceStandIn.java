/*
 * Stand-in for the queue service's web API, which can't be had here: a small working server that
 * answers the app's API calls at the app's own addresses (utils/Constants) from its own users, the
 * sessions it gave out and the device tokens registered for them. It serves HTTPS on this machine's
 * port 443 (okhttp's mockwebserver), with the certificate that it is started with.
 */
package queueservice;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class QueueServiceStandIn {
    /** How long a session lasts, in seconds: a remembered login a month, another a day. */
    static final long SAVED_SESSION_LIFETIME = 30 * 24 * 3600;
    static final long SESSION_LIFETIME = 24 * 3600;

    private final MockWebServer server = new MockWebServer();
    private final List<User> users = new ArrayList<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    private static class User {
        String email, password, memberId, fbId, lineId;
    }

    private static class Session {
        final User user;
        final long expires;
        final Set<String> deviceTokens = new HashSet<>();

        Session(User user, long expires) {
            this.user = user;
            this.expires = expires;
        }
    }

    /** Adds a member; a social id may be null where the member has no such account. */
    public synchronized void addUser(String email, String password, String memberId, String fbId, String lineId) {
        User user = new User();
        user.email = email;
        user.password = password;
        user.memberId = memberId;
        user.fbId = fbId;
        user.lineId = lineId;
        users.add(user);
    }

    /** The device tokens registered with the session of this cookie ("sid=…"). */
    public Set<String> deviceTokens(String cookie) {
        Session session = sessions.get(cookie);
        return session == null ? new HashSet<String>() : session.deviceTokens;
    }

    public int requestCount() {
        return server.getRequestCount();
    }

    public void start(HeldCertificate certificate) throws IOException {
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                .heldCertificate(certificate).build();
        server.useHttps(serverCertificates.sslSocketFactory(), false);
        server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 443);
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    private synchronized MockResponse answer(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String host = request.getHeader("Host");
        try {
            if (path.startsWith("/avatar/")) {
                return avatar();
            }
            JSONObject body = new JSONObject(request.getBody().readUtf8());
            switch (path) {
                case "/api/v1/login":
                    String type = url.queryParameter("type");
                    return "normal".equals(type) ? loginByPassword(host, body) : loginBySocial(host, type, body);
                case "/api/v1/auth_by_memberid":
                    for (User user : users) {
                        if (user.memberId.equals(body.optString("member_id"))) {
                            return login(host, user, true);
                        }
                    }
                    return error(404, "This member is not known.");
                case "/api/v1/user/device-token":
                    Session session = sessions.get(String.valueOf(request.getHeader("Cookie")));
                    if (session == null || session.expires < System.currentTimeMillis()) {
                        return error(401, "Please log in.");
                    }
                    session.deviceTokens.add(body.getString("device_token"));
                    return new MockResponse().setBody(new JSONObject().put("data",
                            new JSONObject().put("error", JSONObject.NULL)).toString());
                default:
                    return error(404, "Not found.");
            }
        } catch (JSONException e) {
            return error(400, "The request is not valid JSON.");
        }
    }

    private MockResponse loginByPassword(String host, JSONObject body) throws JSONException {
        for (User user : users) {
            if (user.email.equals(body.optString("email"))) {
                if (user.password.equals(body.optString("password"))) {
                    return login(host, user, body.optBoolean("save_session"));
                }
                break;
            }
        }
        return error(401, "The e-mail address or the password is wrong.");
    }

    private MockResponse loginBySocial(String host, String type, JSONObject body) throws JSONException {
        String id = body.optString("id");
        for (User user : users) {
            if (id.equals("fb".equals(type) ? user.fbId : "line".equals(type) ? user.lineId : null)) {
                return login(host, user, body.optBoolean("save_session"));
            }
        }
        return error(404, "This account is not registered.");
    }

    private MockResponse login(String host, User user, boolean saveSession) throws JSONException {
        long lifetime = saveSession ? SAVED_SESSION_LIFETIME : SESSION_LIFETIME;
        String cookie = "sid=" + UUID.randomUUID();
        sessions.put(cookie, new Session(user, System.currentTimeMillis() + lifetime * 1000));
        JSONObject data = new JSONObject()
                .put("error", JSONObject.NULL)
                .put("avatar", "https://" + host + "/avatar/" + (users.indexOf(user) + 1) + ".png")
                .put("session_lifetime", lifetime);
        return new MockResponse()
                .addHeader("Set-Cookie", cookie + "; Path=/; Secure; HttpOnly")
                .setBody(new JSONObject().put("data", data).toString());
    }

    private static MockResponse error(int code, String message) {
        try {
            return new MockResponse().setResponseCode(code).setBody(new JSONObject().put("data",
                    new JSONObject().put("error", new JSONObject().put("message", message))).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A member's picture: a square PNG, for the app to cut into a circle. */
    private static MockResponse avatar() {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, 0xFF3F51B5);
            }
        }
        Buffer png = new Buffer();
        try {
            ImageIO.write(image, "png", png.outputStream());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new MockResponse().addHeader("Content-Type", "image/png").setBody(png);
    }
}
