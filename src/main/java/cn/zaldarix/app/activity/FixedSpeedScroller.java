/*
 * A Scroller that swaps the duration of every scroll for its own field, 250 ms unless setDuration
 * changes it.
 */
package cn.zaldarix.app.activity;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A scroller whose every scroll takes the set duration.
 */
public class FixedSpeedScroller extends Scroller {

    private int duration = 250;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Scroller's four-argument form would use its own default duration, so this override passes
     * the field instead.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    /**
     * The duration the caller asks for is dropped in favour of the field.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
