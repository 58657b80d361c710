/*
 * Stand-in for the badge view library (q.rorbin.badgeview, not served by any registry here): a
 * small view drawn over the top end corner of the view it is bound to, showing the number in a red
 * circle, -1 as a plain dot and 0 as nothing.
 */
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class QBadgeView extends View implements Badge {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View target;
    private int badgeNumber;
    private float offsetX;
    private float offsetY;

    public QBadgeView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    /** Puts the target and this badge together in a frame, where the target stood. */
    public Badge bindTarget(View target) {
        if (this.target != target) {
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout frame = new FrameLayout(getContext());
            frame.addView(target, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            frame.addView(this, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            parent.addView(frame, index, params);
            this.target = target;
        }
        return this;
    }

    @Override
    public Badge setBadgeNumber(int badgeNum) {
        badgeNumber = badgeNum;
        setVisibility(badgeNum == 0 ? GONE : VISIBLE);
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        float scale = isDpValue ? getResources().getDisplayMetrics().density : 1;
        this.offsetX = offsetX * scale;
        this.offsetY = offsetY * scale;
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float radius = (badgeNumber < 0 ? 4 : 9) * density;
        float x = getWidth() - offsetX - radius;
        float y = offsetY + radius;
        paint.setColor(Color.RED);
        canvas.drawCircle(x, y, radius, paint);
        if (badgeNumber > 0) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(11 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(String.valueOf(badgeNumber), x, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
