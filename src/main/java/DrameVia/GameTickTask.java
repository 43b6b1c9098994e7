/*
 * Advances the canvas's title-screen counters once per timer tick and then asks the canvas to
 * repaint. It drives a fade in or out through fadeStep and slides a banner through flashFrames.
 * When pressLock is 1 and the fade-out is complete, it clears pressLock and may switch the canvas
 * to play mode.
 */
package DrameVia;

import java.util.TimerTask;

class GameTickTask extends TimerTask {
    DrameViaCanvas canvas;

    GameTickTask(DrameViaCanvas mainCanvas) {
        this.canvas = mainCanvas;
    }

    public void run() {
        // While mode is modePlay no counter moves, but the repaint below still happens.
        if (canvas.mode != ww_Main.modePlay) {

            canvas.hintTimer++;
            // hintTimer is static, so it loops 0..40 for every canvas.
            if (DrameViaCanvas.hintTimer > 40) {
                DrameViaCanvas.hintTimer = 0;
            }

            if (canvas.pressLock != 1) {
                if (canvas.fadeStep < 15) {
                    canvas.fadeStep += 4;
                }
                // From 0 the step goes 4, 8, 12, 16, and then snaps to 17, a value the fade-in
                // branch never changes again.
                if (canvas.fadeStep >= 15) {
                    canvas.fadeStep = 17;
                }
            } else {
                // Fade-out steps by 4 down past -15, then releases pressLock; a fade to play
                // (statePlay) drops to modePlay here.
                if (canvas.fadeStep < -15) {

                    if (canvas.state == ww_Main.statePlay) {
                        canvas.mode = ww_Main.modePlay;
                    }
                    canvas.pressLock = 0;
                } else {
                    canvas.fadeStep -= 4;
                }
            }

            if (
                    canvas.state == 0 && canvas.pressLock != 1) {
                // The first bound works out to 60, so flashFrames grows by 6 until it reaches 60
                // or screenHeight-60, whichever is smaller, and is then set to 60.
                if ((canvas.flashFrames < canvas.screenHeight - (canvas.screenHeight - 60))
                        && (canvas.flashFrames
                        < canvas.screenHeight - 60)) {
                    canvas.flashFrames = (byte) (canvas.flashFrames + 6);
                } else {
                    canvas.flashFrames = (byte) (canvas.screenHeight - (canvas.screenHeight - 60));
                }
            }
            // While pressing, the banner slides back 16 per tick until it is at -40 or below,
            // which can overshoot to as low as -56.
            if ((canvas.flashFrames > -40) && (canvas.pressLock == 1)) {
                canvas.flashFrames = (byte) (canvas.flashFrames - 16);
            }
        }
        canvas.repaint();
    }

}
