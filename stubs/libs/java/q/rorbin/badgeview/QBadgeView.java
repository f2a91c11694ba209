/*
 * Stand-in for BadgeView (q.rorbin:badgeview, not served by Maven Central): QBadgeView, a small red
 * number badge drawn over the top-right corner of its target view. It draws through the target's
 * ViewOverlay, so the target stays where it is in its layout. A target carries one badge: binding a
 * new QBadgeView to it removes the one bound before. The number is read back with getBadgeNumber(),
 * or, from the target, with the stand-in-only QBadgeView.findBadge(target).
 */
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public class QBadgeView extends View implements Badge {
    private static final Map<View, QBadgeView> BOUND = new WeakHashMap<>();

    private int badgeNumber;
    private View target;
    private final BadgeDrawable drawable = new BadgeDrawable();
    private final View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
            drawable.setBounds(0, 0, r - l, b - t);
        }
    };

    public QBadgeView(Context context) {
        super(context);
    }

    /** Stand-in only: the badge bound to the view, or null. */
    public static Badge findBadge(View target) {
        synchronized (BOUND) {
            return BOUND.get(target);
        }
    }

    public Badge bindTarget(View targetView) {
        if (targetView == null) {
            throw new IllegalStateException("targetView can not be null");
        }
        unbind();
        QBadgeView previous;
        synchronized (BOUND) {
            previous = BOUND.get(targetView);
        }
        if (previous != null) {
            previous.unbind();
        }
        target = targetView;
        synchronized (BOUND) {
            BOUND.put(targetView, this);
        }
        drawable.setBounds(0, 0, targetView.getWidth(), targetView.getHeight());
        targetView.addOnLayoutChangeListener(layoutListener);
        targetView.getOverlay().add(drawable);
        // a layout without a background skips draw() in software drawing, and its overlay with it
        targetView.setWillNotDraw(false);
        targetView.invalidate();
        return this;
    }

    private void unbind() {
        if (target == null) {
            return;
        }
        target.getOverlay().remove(drawable);
        target.removeOnLayoutChangeListener(layoutListener);
        target.invalidate();
        synchronized (BOUND) {
            if (BOUND.get(target) == this) {
                BOUND.remove(target);
            }
        }
        target = null;
    }

    @Override
    public Badge setBadgeNumber(int number) {
        badgeNumber = number;
        drawable.invalidateSelf();
        if (target != null) {
            target.invalidate();
        }
        return this;
    }

    @Override
    public int getBadgeNumber() {
        return badgeNumber;
    }

    /** The text shown: "" for none or a dot, "99+" above 99. */
    String badgeText() {
        if (badgeNumber <= 0) {
            return "";
        }
        return badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
    }

    private final class BadgeDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        @Override
        public void draw(Canvas canvas) {
            if (badgeNumber == 0) {
                return;
            }
            float density = getResources().getDisplayMetrics().density;
            Rect b = getBounds();
            String text = badgeText();
            paint.setTextSize(10 * density);
            float h = text.isEmpty() ? 8 * density : 16 * density;
            float w = text.isEmpty() ? h : Math.max(h, paint.measureText(text) + 8 * density);
            float margin = 1 * density;
            RectF shape = new RectF(b.right - w - margin, b.top + margin, b.right - margin, b.top + margin + h);
            paint.setColor(Color.rgb(230, 60, 50));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(shape, h / 2, h / 2, paint);
            if (!text.isEmpty()) {
                paint.setColor(Color.WHITE);
                paint.setTextAlign(Paint.Align.CENTER);
                Paint.FontMetrics fm = paint.getFontMetrics();
                canvas.drawText(text, shape.centerX(), shape.centerY() - (fm.ascent + fm.descent) / 2, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
