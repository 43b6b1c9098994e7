package DrameVia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point that owns the single game canvas and hands it to the display.
 */
public class ww_Main extends MIDlet implements CommandListener {

    Display display = Display.getDisplay(this);
    public static DrameViaCanvas gameCanvas;

    // Canvas modes, and the state that hands over to play
    public static int modePlay = 0;
    /**
     * Plain static ints, not constants; statePlay (99) is what lets the tick task drop to
     * modePlay after a fade-out.
     */
    public static int modeScreen = 1;
    public static int statePlay = 99;

    public ww_Main() {
        gameCanvas = new DrameViaCanvas(this);
        gameCanvas.state = 0;
        // Any mode other than modePlay lets the tick task run its counters.
        gameCanvas.mode = modeScreen;
    }

    public void startApp() {
        display.setCurrent(gameCanvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        display.setCurrent(null);
        // The timer is stopped before notifyDestroyed so that no tick runs after the MIDlet ends.
        gameCanvas.stopTimer();
        notifyDestroyed();
    }

    public void commandAction(Command c, Displayable d) {
    }
}
