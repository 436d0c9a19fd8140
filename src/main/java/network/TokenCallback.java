package network;

/**
 * The answer to an HttpClient request: the reply as an org.json.JSONObject, or an error.
 */
public interface TokenCallback {
    void onResponse(Object response);

    void onError(String error);
}
