package app.cards;

/**
 * One player of a game: name, avatar, score and phase, with an id (the seat, in the result lists)
 * or a type (in the list a single-player game starts with). Passed between screens as Gson JSON.
 */
public class PlayerEntry {

    public enum Type {
        NORMAL, AI
    }

    private String id;
    private Type type;
    private String name;
    private String avatar;
    private int score;
    private int phase;

    public PlayerEntry(String id, String name, String avatar, int score, int phase) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.score = score;
        this.phase = phase;
    }

    public PlayerEntry(Type type, String name, String avatar, int score, int phase) {
        this.type = type;
        this.name = name;
        this.avatar = avatar;
        this.score = score;
        this.phase = phase;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getScore() {
        return score;
    }

    public int getPhase() {
        return phase;
    }
}
