/*
 * ViewGroup that measures each child no larger than itself, then places each child by the gravity
 * and x/y offsets in its WindowManager.LayoutParams, within the bounds passed to onLayout.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public final class GravityLayout extends ViewGroup {
    public final Rect parentBounds;
    public final Rect outRect;

    public GravityLayout(Context context) {
        super(context);
        this.parentBounds = new Rect();
        this.outRect = new Rect();
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            // Every child must carry WindowManager.LayoutParams; any other kind fails this cast
            // with ClassCastException.
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) child.getLayoutParams();
            this.parentBounds.set(left, top, right, bottom);
            // Example: gravity TOP|LEFT, x 10, y 20, bounds (0,0,500,800) and a 100 by 50 child
            // give outRect (10,20,110,70).
            Gravity.apply(layoutParams.gravity, child.getMeasuredWidth(), child.getMeasuredHeight(), this.parentBounds, layoutParams.x, layoutParams.y, this.outRect);
            Rect rect = this.outRect;
            child.layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int index = 0; index < getChildCount(); index++) {
            // MeasureSpec.AT_MOST lets each child be as large as this view's given size but no
            // larger.
            getChildAt(index).measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec), View.MeasureSpec.AT_MOST));
        }
        // super.onMeasure sets this view's own size from the incoming specs, so the children's
        // sizes do not change it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
