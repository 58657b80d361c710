/*
 * Stand-in for the badge view library (q.rorbin.badgeview, not served by any registry here): a
 * badge bound to a view.
 */
package q.rorbin.badgeview;

public interface Badge {
    Badge setBadgeNumber(int badgeNum);

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);
}
