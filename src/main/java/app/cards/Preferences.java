/*
 * Wraps one private SharedPreferences file in a lazily created singleton that exposes a typed
 * getter and setter per stored key. Every setter opens its own edit and calls apply, so each
 * change is queued asynchronously on its own. Getters return a fixed default when a key is absent.
 * Objects are stored as Gson JSON strings, and passing null stores a null string, which removes
 * the key. Several keys are indexed by appending a player position or phase number to a base name,
 * such as playerName0 or random_phase3.
 */
package app.cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.dalrenex.facex.MainApplication;
import com.dalrenex.facex.R;
import com.google.gson.Gson;

import app.models.LevelConfig;
import app.models.PlayerStats;
import app.models.UserProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Preferences {
    private final SharedPreferences prefs;
    private static Preferences instance;
    private final Context context;

    private Preferences() {
        // The context comes from MainApplication.getAppContext, so that must return a usable
        // context before the first getInstance call.
        context = MainApplication.getAppContext();
        prefs = context.getSharedPreferences("hurray", Context.MODE_PRIVATE);
    }

    /**
     * Builds the wrapper on the first call and reuses it after that; reset makes the next call
     * build another.
     */
    public static Preferences getInstance() {
        if (instance == null) {
            instance = new Preferences();
        }
        return instance;
    }

    /**
     * Only drops the cached instance. Stored values remain, and the next getInstance wraps the
     * same file again. Objects already obtained keep working over the same data.
     */
    public void reset() {
        instance = null;
    }

    public String getMinSupportedAppVersion() {
        return prefs.getString("preferences_minSupportedAppVersion", null);
    }

    public void setMinSupportedAppVersion(String minSupportedAppVersion) {
        prefs.edit().putString("preferences_minSupportedAppVersion", minSupportedAppVersion).apply();
    }

    public boolean isStatsUpdateAvailable() {
        return prefs.getBoolean("preferences_statsUpdateAvailable", false);
    }

    public void setStatsUpdateAvailable(boolean statsExist) {
        prefs.edit().putBoolean("preferences_statsUpdateAvailable", statsExist).apply();
    }

    /**
     * Phase type defaults to 1 when never set.
     */
    public int getPhaseType() {
        return prefs.getInt("phase_type", 1);
    }

    public void setPhaseType(int count) {
        prefs.edit().putInt("phase_type", count).apply();
    }

    /**
     * Returns null when nothing is stored. Otherwise it decodes the JSON into a new object on each
     * call, so edits to the returned stats are not persisted until setUserStats is called with
     * them.
     */
    public PlayerStats getUserStats() {
        Gson gson = new Gson();
        String statsData = prefs.getString("userStats", null);
        if (statsData != null) {
            return gson.fromJson(statsData, PlayerStats.class);
        }
        return null;
    }

    /**
     * A null argument stores a null string, which removes the key, so the next getUserStats
     * returns null.
     */
    public void setUserStats(PlayerStats stats) {
        String statsData = null;
        if (stats != null) {
            statsData = new Gson().toJson(stats);
        }
        prefs.edit().putString("userStats", statsData).apply();
    }

    public UserProfile getUserData() {
        Gson gson = new Gson();
        String userData = prefs.getString("user_data", null);
        if (userData != null) {
            return gson.fromJson(userData, UserProfile.class);
        }
        return null;
    }

    /**
     * Besides saving or clearing the profile, this always sets the restored_name flag through
     * markNameRestored, even when userProfile is null.
     */
    public void setUserData(UserProfile userProfile) {
        Gson gson = new Gson();
        String userData = null;
        if (userProfile != null) {
            userData = gson.toJson(userProfile);
        }
        prefs.edit().putString("user_data", userData).apply();
        markNameRestored();
    }

    /**
     * Same stored-JSON pattern as getUserStats: null when absent, otherwise a freshly decoded
     * LevelConfig.
     */
    public LevelConfig getConfigData() {

        String configData = prefs.getString("config_data", null);
        if (configData == null) {
            return null;
        }

        Gson gson = new Gson();
        return gson.fromJson(configData, LevelConfig.class);
    }

    public void setConfigData(LevelConfig config) {

        String configData = null;
        if (config != null) {
            configData = new Gson().toJson(config);
        }
        prefs.edit().putString("config_data", configData).apply();
    }

    /**
     * Returns -1 when no fee was saved, which keeps "unset" apart from a saved fee of 0.
     */
    public long getSavedRoomFee() {
        return prefs.getLong("preferences_saved_room_fee", -1);
    }

    public void setSavedRoomFee(long roomFee) {
        prefs.edit().putLong("preferences_saved_room_fee", roomFee).apply();
    }

    /**
     * Music and sound both default to on; SoundManager checks these before every play.
     */
    public boolean isMusicOn() {
        return prefs.getBoolean("musicState", true);
    }

    public void setMusicOn(boolean musicOn) {
        prefs.edit().putBoolean("musicState", musicOn).apply();
    }

    public boolean isSoundOn() {
        return prefs.getBoolean("soundState", true);
    }

    public void setSoundOn(boolean soundOn) {
        prefs.edit().putBoolean("soundState", soundOn).apply();
    }

    public String getSavedRoom() {
        return prefs.getString("preference_savedRoom", null);
    }

    public void setSavedRoom(String savedRoom) {
        prefs.edit().putString("preference_savedRoom", savedRoom).apply();
    }

    /**
     * Defaults to the string "2" when unset.
     */
    public String getSavedApps() {
        return prefs.getString("preferences_savedApps", "2");
    }

    public void setSavedApps(String savedApps) {
        prefs.edit().putString("preferences_savedApps", savedApps).apply();
    }

    /**
     * Speed defaults to 1 when unset.
     */
    public int getSpeedState() {
        return prefs.getInt("speedState", 1);
    }

    public void setSpeedState(int speedState) {
        prefs.edit().putInt("speedState", speedState).apply();
    }

    public void setHandCount(int value) {
        prefs.edit().putInt("handCountState", value).apply();
    }


    /**
     * Hand count defaults to 5 when unset.
     */
    public int getHandCount() {
        return prefs.getInt("handCountState", 5);
    }

    /**
     * Stores the flag and, only when enabling, writes a fresh random permutation of 1 to 10 under
     * random_phase1 to random_phase10. For example, a shuffle starting [4, 9, 1] stores
     * random_phase1=4, random_phase2=9 and random_phase3=1. Disabling leaves the earlier mapping
     * stored. The flag and the ten numbers are eleven separate applies.
     */
    public void setRandomPhase(boolean value) {
        prefs.edit().putBoolean("random_phase", value).apply();
        if (value) {
            List<Integer> shuffler = new ArrayList<>(10);
            for (int i = 1; i <= 10; i++)
                shuffler.add(i);
            Collections.shuffle(shuffler);
            // Using i - 1 turns the 1-based key suffix into the list's 0-based index.
            for (int i = 1; i <= 10; i++)
                prefs.edit().putInt("random_phase" + i, shuffler.get(i - 1)).apply();
        }
    }

    /**
     * Maps a phase number through the stored permutation. Before any shuffle it returns the number
     * itself, so 3 reads as 3. It reads the mapping whether or not isRandomPhase is true.
     */
    public int getRandomPhase(int value) {
        return prefs.getInt("random_phase" + value, value);
    }

    public boolean isRandomPhase() {
        return prefs.getBoolean("random_phase", false);
    }

    public void setRandomSearched(String value) {
        prefs.edit().putString("preferences_RandomSearched", value).apply();
    }

    /**
     * Builds a default from string resources: position 0 uses me1, and any other position uses the
     * player string followed by position + 1, so position 2 defaults to that string plus "3". A
     * stored playerName value for the position overrides the default.
     */
    public String getPlayerName(int value) {

        String playerName;
        Resources resources = context.getResources();

        if (value == 0)
            playerName = resources.getString(R.string.me1);
        else
            playerName = resources.getString(R.string.player) + (value + 1);

        return prefs.getString("playerName" + value, playerName);
    }

    public void setPlayerName(int position, String name) {
        prefs.edit().putString("playerName" + position, name).apply();
    }

    /**
     * Each player's phase defaults to 1 when unset.
     */
    public int getPlayerPhase(int value) {
        return prefs.getInt("playerPhase" + value, 1);
    }

    public void setPlayerPhase(int value, int phase) {
        prefs.edit().putInt("playerPhase" + value, phase).apply();
    }

    /**
     * Defaults to 4 and caps stored values at 6, so a stored 8 reads as 6. Values below 6,
     * including 0 or negatives, pass through unchanged, and setPlayerCount stores any value it is
     * given.
     */
    public int getPlayerCount() {
        int value = prefs.getInt("playerCount", 4);
        if (value >= 6)
            return 6;
        return value;
    }

    public void setPlayerCount(int value) {
        prefs.edit().putInt("playerCount", value).apply();
    }

    public boolean isTncAccepted() {
        return prefs.getBoolean("preferences_tNc", false);
    }

    public void setTncAccepted(boolean tNc) {
        prefs.edit().putBoolean("preferences_tNc", tNc).apply();
    }

    /**
     * Each player's score defaults to 0 when unset.
     */
    public int getPlayerScore(int value) {
        return prefs.getInt("playerScore" + value, 0);
    }

    public void setPlayerScore(int value, int score) {
        prefs.edit().putInt("playerScore" + value, score).apply();
    }

    public int getHandsCompleted() {
        return prefs.getInt("handsCompleted", 0);
    }

    public void setHandsCompleted(int value) {
        prefs.edit().putInt("handsCompleted", value).apply();
    }

    /**
     * Defaults to pos + 1, so position 0 reads image 1 until set.
     */
    public int getImageNo(int pos) {
        return prefs.getInt("imageNo" + pos, pos + 1);
    }

    public void setImageNo(int position, int value) {
        prefs.edit().putInt("imageNo" + position, value).apply();
    }

    public void setDisableApp(boolean disable) {
        prefs.edit().putBoolean("DisableApp", disable).apply();
    }

    public boolean isDisableApp() {
        return prefs.getBoolean("DisableApp", false);
    }


    public void setHardAppStop(boolean hardAppStop) {
        prefs.edit().putBoolean("preferences_isHardAppStop", hardAppStop).apply();
    }


    public boolean isHardAppStop() {
        return prefs.getBoolean("preferences_isHardAppStop", false);
    }

    /**
     * Both getAppInfo and setAppInfo add the preference_appInfo_ prefix, so the same key meets the
     * same entry. Returns null when unset.
     */
    public String getAppInfo(String value) {
        return prefs.getString("preference_appInfo_" + value, null);
    }

    public void setAppInfo(String key, String value) {
        prefs.edit().putString("preference_appInfo_" + key, value).apply();
    }

    /**
     * A value of -1 means no best score has been recorded yet.
     */
    public int getBestScore() {
        return prefs.getInt("bestScore", -1);
    }

    public void setBestScore(int value) {
        prefs.edit().putInt("bestScore", value).apply();
    }

    public int getTotalPlayed() {
        return prefs.getInt("totalPlayed", 0);
    }

    public void setTotalPlayed(int value) {
        prefs.edit().putInt("totalPlayed", value).apply();
    }

    public int getTotalWon() {
        return prefs.getInt("totalWon", 0);
    }

    public void setTotalWon(int value) {
        prefs.edit().putInt("totalWon", value).apply();
    }

    public boolean isGcmIdRegistered() {
        return prefs.getBoolean("GcmIdRegistered", false);
    }

    public void setGcmIdRegistered(boolean gcmIdRegistered) {
        prefs.edit().putBoolean("GcmIdRegistered", gcmIdRegistered).apply();
    }

    public String getFcmId() {
        return prefs.getString("FcmId", null);
    }

    public void setFcmId(String fcmId) {
        prefs.edit().putString("FcmId", fcmId).apply();
    }

    public boolean isFriendStatus() {
        return prefs.getBoolean("preferences_FriendStatus", true);
    }

    public void setFriendStatus(boolean flag) {
        prefs.edit().putBoolean("preferences_FriendStatus", flag).apply();
    }


    /**
     * Falls back to ShareUtils.getDefaultJson when the key is absent.
     */
    public String getBetRooms() {
        return prefs.getString("preferences_betRooms", ShareUtils.getDefaultJson());
    }


    public boolean isReviewed() {
        return prefs.getBoolean("preference_reviewed", false);
    }

    public void setReviewed(boolean reviewed) {
        prefs.edit().putBoolean("preference_reviewed", reviewed).apply();
    }

    public int getReviewDialogLastShownAt() {
        return prefs.getInt("preference_reviewDialogLastShownAt", 0);
    }

    public void setReviewDialogLastShownAt(int value) {
        prefs.edit().putInt("preference_reviewDialogLastShownAt", value).apply();
    }

    public int getCompletedGames() {
        return prefs.getInt("preference_completedGames", 0);
    }

    public void setCompletedGames(int value) {
        prefs.edit().putInt("preference_completedGames", value).apply();
    }

    public void markRated() {
        prefs.edit().putBoolean("rated", true).apply();
    }

    public boolean isRated() {
        return prefs.getBoolean("rated", false);
    }

    public void markShared() {
        prefs.edit().putBoolean("shared", true).apply();
    }

    public boolean isShared() {
        return prefs.getBoolean("shared", false);
    }

    public boolean isFirstTimeUser() {
        return prefs.getBoolean("preference_firstTimeUser", true);
    }

    public void setFirstTimeUser(boolean firstTimeUser) {
        prefs.edit().putBoolean("preference_firstTimeUser", firstTimeUser).apply();
    }

    public void setWonType4(boolean flag) {
        prefs.edit().putBoolean("wonType4", flag).apply();
    }

    /**
     * Both room-id getters default to the string "1".
     */
    public String getFriendsRoomsId() {
        return prefs.getString("preferences_FriendsActiveBetRoomsId", "1");
    }

    public String getFourPlayerRoomsId() {
        return prefs.getString("preferences_FourPlayerActiveBetRoomsId", "1");
    }

    public String getCountryCode() {
        return prefs.getString("preference_countryCode", null);
    }

    public int getWinCount() {
        return prefs.getInt("preference_winCount", 0);
    }

    public void setWinCount(int winCount) {
        prefs.edit().putInt("preference_winCount", winCount).apply();
    }

    public void markNameRestored() {
        prefs.edit().putBoolean("restored_name", true).apply();
    }

    public boolean isNameRestored() {
        return prefs.getBoolean("restored_name", false);
    }

    public int getAppSessions() {
        return prefs.getInt("preference_appSessions", 0);
    }

    public void setAppSessions(int appSessions) {
        prefs.edit().putInt("preference_appSessions", appSessions).apply();
    }

    public void setWonType2(boolean flag) {
        prefs.edit().putBoolean("wonType2", flag).apply();
    }

    public void setWonType3(boolean flag) {
        prefs.edit().putBoolean("wonType3", flag).apply();
    }

    public boolean isAutoOpt() {
        return prefs.getBoolean("preferences_autoOpt", true);
    }

    public void setAutoOpt(boolean value) {
        prefs.edit().putBoolean("preferences_autoOpt", value).apply();
    }


    /**
     * Defaults to an empty string when unset.
     */
    public String getAvailableServerIds() {
        return prefs.getString("preferences_available_server_ids", "");
    }

    /**
     * Trims before saving, so " 7 " reads back as "7". A null value throws NullPointerException at
     * trim, before anything is written.
     */
    public void setAvailableServerIds(String value) {
        prefs.edit().putString("preferences_available_server_ids", value.trim()).apply();
    }

    public int getPlayCount() {
        return prefs.getInt("playCount", 0);
    }

    public void setPlayCount(int playCount) {
        prefs.edit().putInt("playCount", playCount).apply();
    }


    public boolean isDragCardsState() {
        return prefs.getBoolean("dragCardsState", false);
    }

    public void setDragCardsState(boolean value) {
        prefs.edit().putBoolean("dragCardsState", value).apply();
    }


    public long getConfigVersion() {
        return prefs.getLong("currentConfigVersion", 0);
    }

    public void setConfigVersion(long versionCode) {
        prefs.edit().putLong("currentConfigVersion", versionCode).apply();
    }

    public boolean isAdDisplayed() {
        return prefs.getBoolean("adDisplayed", false);
    }

    public boolean isGameOn() {
        return prefs.getBoolean("gameOn", false);
    }

    public void setGameOn(boolean gameOn) {
        prefs.edit().putBoolean("gameOn", gameOn).apply();
    }

    /**
     * ToastHelper.showToast checks this to decide whether to show its plain toast.
     */
    public boolean isDebugMode() {
        return prefs.getBoolean("preferences_debugMode", false);
    }

    // Generic flag access by caller-supplied key
    public void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Unlike the typed getters, an absent key reads as true, and the result is boxed. The key is
     * used as given, so it can reach any boolean stored by other methods here, such as musicState.
     * A key that holds a non-boolean value throws ClassCastException.
     */
    public Boolean getBoolean(String key) {
        return prefs.getBoolean(key, true);
    }

    public void setLastGameId(String gameId) {
        prefs.edit().putString("preferences_lastGameId", gameId).apply();
    }

    public void setLastServerId(long serverId) {
        prefs.edit().putLong("preferences_lastServerId", serverId).apply();
    }

    /** The active server ids ("asi" in remote config) are the ids that getAvailableServerIds reads. */
    public void setAsi(String asi) {
        setAvailableServerIds(asi);
    }

    /**
     * Reads preferences_shareCount, while setLastShareCount writes preferences_lastShareCount, so
     * calling that setter does not change what this returns.
     */
    public int getShareCount() {
        return prefs.getInt("preferences_shareCount", 0);
    }

    public void setLastShareCount(int shareCount) {
        prefs.edit().putInt("preferences_lastShareCount", shareCount).apply();
    }

    public boolean isRateRewardPending() {
        return prefs.getBoolean("preferences_rateRewardPending", false);
    }

    public void setRateRewardPending(boolean pending) {
        prefs.edit().putBoolean("preferences_rateRewardPending", pending).apply();
    }

    public boolean isDataLoaded() {
        return prefs.getBoolean("preferences_dataLoaded", false);
    }

    public void setDataLoaded(boolean dataLoaded) {
        prefs.edit().putBoolean("preferences_dataLoaded", dataLoaded).apply();
    }

}
