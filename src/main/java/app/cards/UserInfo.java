/*
 * Exposes getters for an email, country, nickname and PlayerStats. The class never assigns these
 * fields, so they read null unless populated from outside it.
 */
package app.cards;

import app.models.PlayerStats;

public class UserInfo {

    private String email;
    private String country;
    private String nickname;
    private PlayerStats stats;

    public String getEmail() {
        return email;
    }

    public String getCountry() {
        return country;
    }

    public String getNickname() {
        return nickname;
    }

    public PlayerStats getStats() {
        return stats;
    }
}
