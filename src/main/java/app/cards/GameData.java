/*
 * Plain mutable holder for one game's settings and progress: audio and drag toggles, round, player
 * count, speed, phase type, timestamp, and lists of names, avatars, scores, phases, messages and
 * flags, with no logic keeping list sizes in step.
 */
package app.cards;

import java.util.ArrayList;

public class GameData {

    public boolean isMusicOn;
    public boolean isDragCards;
    public boolean isSoundOn;
    public boolean isSaved;

    public int round;
    public int playerCount;
    public int handsCompleted;
    public int speed;
    public int phaseType;

    public long timestamp;

    public ArrayList<String> playerAvatars;
    public ArrayList<String> playerNames;
    public ArrayList<Integer> scores;
    public ArrayList<Integer> phases;
    public ArrayList<String> messages;

    public ArrayList<Boolean> flags;

}
