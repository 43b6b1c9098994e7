/*
 * Stand-in for the Nokia UI API's Sound, the phone's tone player, which no registry serves. It
 * holds only what SoundPlayer calls and plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {

    public Sound(byte[] data, int type) {
    }

    public static int getConcurrentSoundCount(int type) {
        return 1;
    }

    public void init(byte[] data, int type) {
    }

    public void play(int loop) {
    }

    /**
     * Always 1, stopped; SoundPlayer reads 0 as playing.
     */
    public int getState() {
        return 1;
    }
}
