package app.cards;

/**
 * Told how far the game-server sign-ins have got, in percent.
 */
public interface LoadingProgressListener {
    void onProgress(int percent);
}
