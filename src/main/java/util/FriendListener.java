package util;

/**
 * Hands the push messages about friends to the running app: a room invite, and a friend who
 * accepted a challenge.
 */
public interface FriendListener {
    void onInviteReceived(String roomId, String name, String avatar, String fee);

    void onInviteAccepted(String userId, String name, String avatar);
}
