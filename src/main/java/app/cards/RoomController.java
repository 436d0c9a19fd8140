/*
 * The table calls these to exit, start the match, show game over, write and listen for moves keyed
 * by hand and round strings, and read match, room, player and bet details.
 */
package app.cards;

import com.dalrenex.facex.game.GameResult;
import com.dalrenex.facex.game.MatchData;

import app.models.ItemEntry;
import app.models.PlayerStats;

/**
 * What the online table (GameRoomFragment) asks of the screen that runs the match.
 */
public interface RoomController {
    void onExitRequested();

    void startMatch();

    void writeMove(String move, String hand, String round);

    void listenMove(String hand, String round);

    String getPlayerName(String player);

    MatchData getMatchData();

    String getMatchId();

    String[] getPlayerDetails(String player);

    void showGameOver(GameResult result);

    PlayerStats getPlayerInfo(String player);

    String getRoomId();

    ItemEntry getBetRoom();

    long getBetAmount();
}
