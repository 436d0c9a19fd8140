package app.cards;

/**
 * A rectangle with the transform that Batch.draw takes for a region: position, origin, size,
 * scale and rotation, in the order of the nine-argument constructor.
 */
public class Bounds {
    public float x, y, originX, originY, width, height, scaleX, scaleY, rotation;

    public Bounds(float x, float y, float originX, float originY, float width, float height,
                  float scaleX, float scaleY, float rotation) {
        this.x = x;
        this.y = y;
        this.originX = originX;
        this.originY = originY;
        this.width = width;
        this.height = height;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
    }

    public void set(Bounds other) {
        x = other.x;
        y = other.y;
        originX = other.originX;
        originY = other.originY;
        width = other.width;
        height = other.height;
        scaleX = other.scaleX;
        scaleY = other.scaleY;
        rotation = other.rotation;
    }

    public void set(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
