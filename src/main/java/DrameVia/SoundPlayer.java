/*
 * Plays short Nokia tones stored as byte tables, choosing one by index. Each Sound object is built
 * the first time its index is played and kept for reuse. The shared fields playing and
 * lastPlayTime allow only one start per 500 ms window, so a request that arrives too soon is
 * dropped rather than queued.
 */
package DrameVia;

import com.nokia.mid.sound.Sound;

class SoundPlayer {

    private DrameViaCanvas canvas;
    // Nokia Sound objects, created lazily on first use
    Sound[] sounds = new Sound[11];
    int maxConcurrent = 0;
    int playing = 0;
    long lastPlayTime;

    /**
     * There is one row per index 0..10 of playSound. Each row is handed unchanged to Sound with
     * type 1.
     */
    byte[][] soundData = {
            {
                    2, 74, 58, -128, 64, 3, -105, -30, 82, 70, 5, 40, 82, -118, 45, 68, -106, -95, 26, 21, -94, -120, -47, 38, -88, -94, 52, 73, -86, 40, -75, 18, 86, -118, 51, 68, -111, -96, 0
            },
            {
                    2, 74, 58, -128, 64, 3, 23, -29, -44, 70, 4, 24, 66, 4, 96, 66, 4, 96, 65, -124, 32, 69, -124, 32, 69, -124, 96, 65, -124, 32, 70, 4, 32, 70, 4, 24, 66, 4, 88, 65, -128, 0
            },
            {
                    2, 74, 58, -128, 64, 1, -105, -29, -110, 109, 5, -104, 109, -124, 32, 110, 7, 40, 66, 7, 32, 114, -128, 0
            },
            {
                    2, 74, 58, -128, 64, 38, 87, -29, -46, 69, -118, 35, 66, 16, 33, 68, -111, 98, -120, -48, -124, 8, 81, 36, 88, -94, 52, 33, 2, 20, 73, 24, -112, -127, 10, 40, -115, 82, 69, -118, 35, 66, 16, 33, 68, -111, 98, -120, -48, -124, 8, 81, 36, 88, -94, 52, 33, 2, 20, 73, 22, 40, -115, 8, -63, 32, 0
            },
            {
                    2, 74, 58, -128, 64, 3, 23, -30, 82, 70, -124, 104, -94, -80, 37, 68, -111, -94, -120, -48, -124, 8, 80, -115, 18, 70, -124, 104, 70, -124, 104, 70, -124, 32, -94, 52, 0
            },
            {
                    2, 74, 58, -128, 64, 2, -105, -30, 86, 70, -124, 104, -93, 16, 41, 66, -44, 32, -62, 20, 47, 3, 20, 49, 66, 112, 73, -70, 40, -115, 8, 32, 0
            },
            {
                    2, 74, 58, -126, 64, 3, 55, -29, -46, 70, 4, 24, 66, 4, 96, 66, 4, 96, 65, -124, 32, 69, -124, 32, 69, -124, 96, 65, -124, 32, 70, 4, 32, 70, 4, 24, 66, 4, 88, 65, -124, 24, 32, 25, -65, 18, -110, 52, 35, 69, 21, -127, 42, 36, -115, 20, 70, -124, 32, 66, -124, 104, -110, 52, 35, 66, 52, 35, 66, 52, 33, 5, 17, -95, 10, 0, 0, 4, 32, 1, 16, -21, -15, -55, 54, -126, -52, 54, -62, 16, 55, 3, -108, 33, 3, -112, 57, 66, 20, 33, 64, 0, 0, -128, 0, 0, 0, 49, 20, -65, 18, -78, 52, 35, 69, 24, -127, 74, 22, -95, 6, 16, -95, 120, 24, -95, -118, 19, -126, 77, -47, 68, 104, 65, 0, 0
            },
            {
                    2, 74, 58, -128, 64, 2, 55, -26, -110, -62, 52, 35, 66, 52, 37, 66, 84, 39, 66, 116, 41, 66, -76, 45, 66, -12, 49, 67, 52, 0
            },
            {
                    2, 74, 58, -128, 64, 3, 87, -25, -110, -62, 44, 34, -62, 44, 34, -62, 76, 36, -62, 76, 36, -62, 108, 38, -62, 108, 38, -62, -116, 40, -62, -116, 42, -62, -84, 44, -62, -52, 46, -61, 12, 50, -64, 0
            },
            {
                    2, 74, 58, -128, 64, 1, 23, -26, -108, -30, 52, 37, 67, 52, 35, 64, 0
            },
            {
                    2, 74, 58, -128, 64, 2, -109, -54, -66, 113, -124, 24, 113, -124, 24, 113, -124, 24, 113, -124, 24, 105, -124, 24, 105, -124, 24, 105, -124, 24, 105, -124, 24, 69, 0, 0
            }
    };

    public SoundPlayer(DrameViaCanvas parent) {
        // Get hardware limit for simultaneous sounds
        this.canvas = parent;
        this.maxConcurrent = Sound.getConcurrentSoundCount(1);
    }

    /**
     * An index outside 0..10 throws inside the try block and is swallowed, so nothing plays.
     */
    public void playSound(int index) {
        try {
            // Set when this slot may start now.
            boolean slotFree = false;

            if (sounds[index] == null) {
                slotFree = true; // Ready to play if not loaded
            } else if (sounds[index].getState() != 0) {
                slotFree = true; // Ready to play if not already playing
            }

            // Allow a new sound once 500 ms have passed since the last one
            if ((System.currentTimeMillis() - lastPlayTime) > 500) {
                playing = 0;
            }

            if (slotFree && playing == 0) {
                // The Sound is created and then initialised with the same data, so a later call
                // only has to play it.
                if (sounds[index] == null) {
                    // Lazy Loading: Create sound object only when first needed
                    sounds[index] = new Sound(soundData[index], 1);
                    sounds[index].init(soundData[index], 1);
                }
                // Play the sound once
                sounds[index].play(1);
                // Closes the gate that the 500 ms check above reopens.
                playing = 1;
                lastPlayTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            // Ignore sound errors (graceful fail)
        }
    }

}
