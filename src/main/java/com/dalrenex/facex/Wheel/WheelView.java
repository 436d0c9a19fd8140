package com.dalrenex.facex.Wheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import app.listeners.WheelListener;
import app.listeners.WheelScrollListener;

/**
 * A wheel of item views from a ViewAdapter, one item tall: the current item shows, and while the
 * wheel turns the next item slides up into its place. It is turned from code (selectItem, scroll).
 */
public class WheelView extends FrameLayout {

    private ViewAdapter adapter;
    /** In items: the whole part is the current item, the fraction how far the next one is in. */
    private float position;
    private boolean cyclic;
    private Interpolator interpolator;
    private ValueAnimator scroller;
    private View currentView;
    private View nextView;
    private final List<WheelScrollListener> scrollListeners = new ArrayList<>();
    private final List<WheelListener> wheelListeners = new ArrayList<>();

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(ViewAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        currentView = null;
        nextView = null;
        showPosition();
    }

    /**
     * A cyclic wheel goes from its last item on to the first; otherwise it stops at its ends.
     */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        showPosition();
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void addScrollListener(WheelScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void addWheelListener(WheelListener listener) {
        wheelListeners.add(listener);
    }

    public int getCurrentItem() {
        return wrap((int) Math.floor(position));
    }

    public void setCurrentItem(int index) {
        selectItem(index, false);
    }

    /**
     * Makes index the current item, at once or, animated, by turning there in 400 ms.
     */
    public void selectItem(int index, boolean animated) {
        if (getItemCount() == 0) {
            return;
        }
        if (animated) {
            scroll(index - getCurrentItem(), 400);
        } else {
            stopScrolling();
            moveTo(cyclic ? index : clamp(index));
        }
    }

    /**
     * Turns the wheel on by the given number of items (back for a negative one) in time ms, paced
     * by the interpolator.
     */
    public void scroll(int items, int time) {
        stopScrolling();
        if (getItemCount() == 0) {
            return;
        }
        float target = cyclic ? position + items : clamp(Math.round(position) + items);
        ValueAnimator animator = ValueAnimator.ofFloat(position, target);
        animator.setDuration(time);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(animation -> moveTo((float) animation.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (scroller == animation) {
                    scroller = null;
                    for (WheelListener listener : new ArrayList<>(wheelListeners)) {
                        listener.onScrollingFinished(WheelView.this);
                    }
                }
            }
        });
        scroller = animator;
        for (WheelListener listener : new ArrayList<>(wheelListeners)) {
            listener.onScrollingStarted(this);
        }
        animator.start();
    }

    /**
     * Ends a turn at once, on the item that shows the most.
     */
    public void stopScrolling() {
        if (scroller != null) {
            scroller.cancel();
            moveTo(Math.round(position));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeViews();
    }

    private void moveTo(float newPosition) {
        int oldItem = getCurrentItem();
        position = newPosition;
        showPosition();
        int newItem = getCurrentItem();
        if (newItem != oldItem) {
            for (WheelScrollListener listener : new ArrayList<>(scrollListeners)) {
                listener.onScrollChanged(this, oldItem, newItem);
            }
        }
    }

    private void showPosition() {
        if (getItemCount() == 0) {
            return;
        }
        int item = (int) Math.floor(position);
        currentView = bind(currentView, wrap(item));
        if (position > item && (cyclic || item + 1 < getItemCount())) {
            nextView = bind(nextView, wrap(item + 1));
        }
        placeViews();
    }

    private void placeViews() {
        if (currentView == null) {
            return;
        }
        float fraction = position - (float) Math.floor(position);
        currentView.setTranslationY(-fraction * getHeight());
        if (nextView != null) {
            nextView.setTranslationY((1 - fraction) * getHeight());
            nextView.setVisibility(fraction > 0 ? VISIBLE : INVISIBLE);
        }
    }

    private View bind(View oldView, int index) {
        View view = adapter.getView(index, oldView, this);
        if (view.getLayoutParams() != null && !checkLayoutParams(view.getLayoutParams())) {
            view.setLayoutParams(generateLayoutParams(view.getLayoutParams()));
        }
        if (view != oldView) {
            if (oldView != null) {
                removeView(oldView);
            }
            addView(view);
        }
        return view;
    }

    private int getItemCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private int wrap(int item) {
        int count = getItemCount();
        return count == 0 ? 0 : ((item % count) + count) % count;
    }

    private int clamp(int item) {
        return Math.max(0, Math.min(getItemCount() - 1, item));
    }
}
