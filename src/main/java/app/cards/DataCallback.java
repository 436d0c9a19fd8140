/*
 * Callback with a success method taking four strings and an error method taking three, listed in a
 * different order.
 */
package app.cards;

public interface DataCallback {
    void onSuccess(String currentVersion, String minSupportedVersion, String activeServerIds, String fcmdId);
    void onError(String activeServerIds, String minSupportedVersion, String currentVersion);
}
