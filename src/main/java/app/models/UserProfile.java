package app.models;

/**
 * A player's profile: n is the name, a the avatar (read by ImageLoader) and c the country code.
 * Stored under U/<uid> in the database and as Gson JSON in Preferences, so the short names are
 * the stored keys.
 */
public class UserProfile {
    private String n;
    private String a;
    private String c;

    public UserProfile() {
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }
}
