package app.cards;

/**
 * The token server's request body, sent as Gson JSON: json is the request and checkSum its SHA-1.
 */
public class TokenRequest {
    private String json;
    private String checkSum;

    public void setJson(String json) {
        this.json = json;
    }

    public void setCheckSum(String checkSum) {
        this.checkSum = checkSum;
    }
}
