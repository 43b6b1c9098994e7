package DrameVia;

/**
 * Collision box edges; all four start at 0.
 */
class Bounds {
    // Bounding box coordinates for collision

    protected int right;
    protected int top;
    protected int bottom;
    protected int left;
}
