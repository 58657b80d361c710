package com.dorriro.myqueue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.dorriro.myqueue.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AvatarTest extends AppTestCase {
    /**
     * The lambdas below call this on every poll, so they read the icon the item holds at that
     * moment rather than one captured before the avatar arrived.
     */
    private static MenuItem loginItem(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.action_login);
    }

    /**
     * NATIVE graphics mode draws real bitmap pixels, so the transparency of a cropped corner can
     * be measured; the second test does not need it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loggedInTheLoginItemShowsTheAvatarCutToACircle() throws Exception {
        MainActivity activity = launchLoggedIn();

        // The icon changes asynchronously once the avatar is fetched. While it still comes from
        // icon_profile, waitFor keeps running the main looper, for up to ten seconds.
        waitFor(() -> shadowOf(loginItem(activity).getIcon()).getCreatedFromResId() != R.drawable.icon_profile);
        // The stand-in's avatar is a square: cut to a circle, its corners are transparent.
        Bitmap bitmap = ((BitmapDrawable) loginItem(activity).getIcon()).getBitmap();
        // Pixel (0, 0) lies outside the inscribed circle, so its alpha is 0; the centre pixel lies
        // inside, so it is fully opaque at 255.
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
        assertEquals(255, Color.alpha(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)));
    }

    @Test
    public void anExpiredLoginIsLoggedOutAndShowsTheProfileIcon() {
        // The session, avatar URL and an expiry one second in the past are written before launch,
        // so MainActivity finds them when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dorriro.myqueue", 0).edit()
                .putString(Constants.SESSION, "sid=old").putString(Constants.AVATAR, Constants.HOST + "avatar/1.png")
                .putLong(Constants.EXPIRES, System.currentTimeMillis() - 1000).apply();
        MainActivity activity = launch();

        // Although a session and an avatar are stored, the expired login counts as none: the
        // profile icon stays, and the reservation tab leads to the login screen instead.
        assertFalse(activity.isLogin());
        assertEquals(R.drawable.icon_profile, shadowOf(loginItem(activity).getIcon()).getCreatedFromResId());
        clickTab(activity, R.id.navigation_reservation);
        assertEquals(R.id.action_login, activity.getCurrentFragment().getId());
    }
}
