package app.cards;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

import app.models.UserProfile;
import util.FriendListener;

/**
 * The session of the signed-in user: the game login of the current Firebase user, and the
 * listener that push messages about friends are handed to while the app runs.
 * Login states: 4 = the current user has logged in to the game (profile loaded), 6 = a Firebase
 * user exists but its game login has not run yet, 0 = no user signed in.
 */
public class ConfigManager {

    private static ConfigManager instance;

    private FriendListener friendListener;
    private String loggedInUid;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public void setFriendListener(FriendListener listener) {
        friendListener = listener;
    }

    public FriendListener getInviteListener() {
        return friendListener;
    }

    /**
     * Lets go of the activity's listener and of the login, which the next activity does again.
     */
    public void release() {
        instance = null;
    }

    public int getLoginState(FirebaseUser user) {
        if (user == null) {
            return 0;
        }
        return user.getUid().equals(loggedInUid) ? 4 : 6;
    }

    /**
     * Signs in anonymously (an anonymous user already signed in is kept), then logs that user in.
     */
    public void loginAnonymously(Context context, FirebaseAuth auth, DatabaseReference database, GameCallback callback) {
        auth.signInAnonymously().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult().getUser() != null) {
                loadProfile(context, database, task.getResult().getUser(), callback);
            } else {
                callback.onFailed();
            }
        });
    }

    public void login(Activity activity, DatabaseReference database, FirebaseUser user, GameCallback callback) {
        loadProfile(activity, database, user, callback);
    }

    /**
     * Reads U/<uid>. A user without a profile gets one from the local profile (or the default
     * name, no avatar and the device's country), written to U/<uid>. The profile is then kept in
     * Preferences and the user counts as logged in.
     */
    private void loadProfile(Context context, DatabaseReference database, FirebaseUser user, GameCallback callback) {
        DatabaseReference profileRef = database.child("U").child(user.getUid());
        profileRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                UserProfile profile = snapshot.getValue() != null ? snapshot.getValue(UserProfile.class) : null;
                if (profile != null && profile.getN() != null) {
                    onLoggedIn(user, profile, callback);
                    return;
                }
                UserProfile created = Preferences.getInstance().getUserData();
                if (created == null || created.getN() == null) {
                    created = new UserProfile();
                    created.setN(Preferences.getInstance().getPlayerName(0));
                    created.setA("");
                    created.setC(ShareUtils.getCountryCode(context));
                }
                Map<String, Object> data = new HashMap<>();
                data.put("a", created.getA());
                data.put("n", created.getN());
                data.put("c", created.getC());
                UserProfile newProfile = created;
                profileRef.updateChildren(data).addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        onLoggedIn(user, newProfile, callback);
                    } else {
                        callback.onFailed();
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                callback.onFailed();
            }
        });
    }

    private void onLoggedIn(FirebaseUser user, UserProfile profile, GameCallback callback) {
        Preferences.getInstance().setUserData(profile);
        loggedInUid = user.getUid();
        callback.onCompleted(profile);
    }
}
