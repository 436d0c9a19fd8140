package app.listeners;

import com.dalrenex.facex.Wheel.WheelView;

/**
 * Told when a WheelView starts and stops turning.
 */
public interface WheelListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
