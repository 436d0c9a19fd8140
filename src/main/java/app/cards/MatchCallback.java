/*
 * A stateless contract: twelve void callbacks, each taking one value or none, plus getActivity,
 * the only member that returns anything.
 */
package app.cards;

import android.app.Activity;

import com.dalrenex.facex.game.GameSnapshot;
import com.dalrenex.facex.game.HandSet;

/**
 * What MatchController reports to the screen that hosts an online match.
 */
public interface MatchCallback {
    void onMatchStatusChanged(int status);

    void onSeedReceived(long seed);

    void setMatchMove(String move);

    void onPlayersChanged(HandSet players);

    void onRoomUpdated(GameSnapshot room);

    void onRoomCreated(String roomId);

    void onRoomJoined(String roomId);

    void onRoomFailed();

    void onRoomLeft();

    void onExitResult(boolean cancelled);

    void onCommandSent();

    void onCommandFailed();

    /**
     * Implementers hand back their own Activity here, since no other member of the contract
     * supplies one.
     */
    Activity getActivity();
}
