/*
 * Extends the stock pager in two independent ways. The constructor uses reflection to replace the
 * pager's private scroller with one that multiplies scroll durations by scrollFactor.
 * setSwipeOrientation(VERTICAL) turns on vertical paging. In that mode the base class is given
 * touch events with x and y mapped across each other, so its horizontal drag logic follows a
 * vertical finger. VerticalPageTransformer then draws each page shifted up or down instead of
 * sideways.
 */
package com.ats.voicy;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager that can page vertically (orientation 1) and scroll pages more slowly or quickly by
 * a factor of the normal duration.
 */
public class CustomViewPager extends ViewPager {

    public static final int VERTICAL = 1;
    private int swipeOrientation;
    private ScrollerCustomDuration mScroller;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            // Reads the pager's own interpolator and installs the replacement scroller in place of
            // the private field. If a field lookup fails, mScroller stays null and
            // setScrollDurationFactor does nothing.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            mScroller = new ScrollerCustomDuration(getContext(), (Interpolator) interpolator.get(null));
            scroller.set(this, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSwipeOrientation(int swipeOrientation) {
        this.swipeOrientation = swipeOrientation;
        // Only VERTICAL changes anything here; other values leave any earlier transformer and
        // over-scroll mode as they were.
        if (swipeOrientation == VERTICAL) {
            setPageTransformer(true, new VerticalPageTransformer());
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
    }

    public void setScrollDurationFactor(double scrollFactor) {
        if (mScroller != null) {
            mScroller.scrollFactor = scrollFactor;
        }
    }

    /** Swaps the touch's x and y, so a vertical drag reads as a horizontal one. */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Scales each coordinate into the other axis. With a 1080x1920 view, a touch at (270,
        // 1440) becomes (810, 480), and a second call maps it back to (270, 1440).
        ev.setLocation((ev.getY() / height) * width, (ev.getX() / width) * height);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (swipeOrientation != VERTICAL) {
            return super.onInterceptTouchEvent(ev);
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // The event object was changed in place, so it is swapped back before the pager hands it
        // on to its children with their expected coordinates.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swipeOrientation == VERTICAL ? swapXY(ev) : ev);
    }

    /** Lays each page over the pager and moves it up or down instead of sideways. */
    private static class VerticalPageTransformer implements PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            // Pages more than one page away are hidden. Visible ones get their horizontal slide
            // cancelled: at position 0.5, translationX is minus half the width and translationY is
            // half the height.
            if (position < -1 || position > 1) {
                view.setAlpha(0);
            } else {
                view.setAlpha(1);
                view.setTranslationX(view.getWidth() * -position);
                view.setTranslationY(position * view.getHeight());
            }
        }
    }

    private static class ScrollerCustomDuration extends Scroller {
        double scrollFactor = 1;

        ScrollerCustomDuration(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The cast truncates: a 255 ms scroll with factor 0.5 runs for 127 ms, and factor 2
            // doubles it.
            super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
        }
    }
}
