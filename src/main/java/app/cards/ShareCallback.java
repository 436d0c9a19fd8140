package app.cards;

/**
 * The result of making a share link.
 */
public interface ShareCallback {
    void onSuccess(String link);

    void onFailure(Exception e);
}
