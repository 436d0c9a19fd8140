/*
 * Declares a single no-argument callback, onAdClosed, for implementers to receive.
 */
package app.cards;

public interface AdCloseListener {
    void onAdClosed();
}
