/*
 * Stand-in for BadgeView (q.rorbin:badgeview, not served by Maven Central): interface Badge, as the app
 * uses it.
 */
package q.rorbin.badgeview;

public interface Badge {
    /** 0 hides the badge, a negative number shows a plain dot, above 99 shows "99+". */
    Badge setBadgeNumber(int badgeNumber);

    int getBadgeNumber();
}
