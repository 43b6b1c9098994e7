/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a plain MIDP canvas that
 * puts itself in full-screen mode, so the game can run in MicroEmulator.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
