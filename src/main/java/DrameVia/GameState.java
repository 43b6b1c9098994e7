/*
 * Holds one game object's state as plain protected fields that other classes read and write
 * directly. The constructor is its only logic: it seeds the object from one byte value and leaves
 * the other fields at their Java defaults. Byte fields hold values from -128 to 127, while the int
 * fields cover wider ranges.
 */
package DrameVia;

class GameState {
    protected byte kind;
    protected byte currentValue;
    protected int health;
    protected int maxHealth;
    protected byte direction;
    protected byte visible;
    protected byte width;
    protected byte kills;

    protected byte timer;
    protected byte dirty;
    protected byte keyState;
    protected int speedX;
    protected int speedY;
    protected int index;
    protected byte phase;

    protected byte facing;
    protected byte mode;
    protected byte effect;
    protected byte wait;
    protected byte pressed;

    protected byte jumps;
    protected byte stage;
    protected int lives;
    protected int x;
    protected int y;
    protected int frameCount;
    protected int boxWidth;
    protected int boxHeight;
    protected byte yOffset;
    protected byte color;
    /**
     * The explicit 0 matches the default a byte field gets anyway.
     */
    protected byte ready = 0;

    /**
     * Both kind and currentValue start at value; direction and kills start at 1, and
     * everything else at 0.
     */
    GameState(byte value) {
        this.kind = value;
        this.currentValue = value;
        this.health = 0;
        this.direction = 1;
        this.kills = 1;
    }
}
