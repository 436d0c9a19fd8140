/*
 * Declares operations keyed by an int position (card count, texture and label state), plus
 * message, dialog, status, control-state, score display and reset calls, and a setter for a
 * MatchView listener.
 */
package app.cards;

import com.badlogic.gdx.graphics.Texture;

public interface GameBridge {

    void reset();

    int getCardCount(int position);

    void showMessage(String title, String message, String action);

    void showDialog(String title, String message);

    void setControls(boolean disabledState, boolean selectedState);

    Texture getTexture(int position);

    void setListener(MatchView listener);

    void setLabels(boolean selected, int position);

    void setStatus(String status);

    void showScores();

}
