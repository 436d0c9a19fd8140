/*
 * Declares callbacks that refresh sound and music state, and a setter that takes a string flag for
 * a match move.
 */
package app.cards;

public interface MatchView {
    void updateSoundState();

    void updateMusicState();

    void setMatchMove(String flag);
}
