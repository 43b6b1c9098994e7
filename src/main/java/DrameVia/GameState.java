package DrameVia;

/**
 * Per-object game fields; most are bytes, so stored values must stay within -128..127.
 */
class GameState {
    protected byte initialValue;
    protected byte currentValue;
    protected int baseLine;
    protected int airborne;
    protected byte direction;
    protected byte visible;
    protected byte width;
    protected byte active;

    protected byte timer;
    protected byte dirty;
    protected byte keyState;
    protected int bestScore;
    protected int score;
    protected int index;
    protected byte phase;

    protected byte flip;
    protected byte mode;
    protected byte effect;
    protected byte wait;
    protected byte pressed;

    protected byte jumps;
    protected byte stage;
    protected int lives;
    protected int velocity;
    protected int accumulator;
    protected int frameCount;
    protected int retries;
    protected int counter;
    protected byte yOffset;
    protected byte color;
    protected byte ready = 0;

    /**
     * Both the initial and current value start at y; direction and active start at 1, and
     * everything else at 0.
     */
    GameState(byte y) {
        this.initialValue = y;
        this.currentValue = y;
        this.baseLine = 0;
        this.direction = 1;
        this.active = 1;
    }
}
