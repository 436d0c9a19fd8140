package app.listeners;

import com.dalrenex.facex.Wheel.WheelView;

/**
 * Told each time a WheelView's current item changes.
 */
public interface WheelScrollListener {
    void onScrollChanged(WheelView wheel, int oldValue, int newValue);
}
