package app.cards;

import app.models.UserProfile;

/**
 * The end of a sign-in or of the game-server sign-in chain: onCompleted with the user's profile,
 * or onFailed.
 */
public interface GameCallback {
    void onFailed();

    void onCompleted(UserProfile profile);
}
