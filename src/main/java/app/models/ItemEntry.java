package app.models;

/**
 * A bet room: id and e, its entry fee in coins.
 */
public class ItemEntry {
    private int id;
    private int e;

    public ItemEntry() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getE() {
        return e;
    }

    public void setE(int e) {
        this.e = e;
    }
}
