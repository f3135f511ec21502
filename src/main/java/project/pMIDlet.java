/*
 * Ties the canvas to the MIDlet lifecycle, showing and starting it on start and stopping it on
 * pause or destroy.
 */
package project;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class pMIDlet extends MIDlet {

    private final pCanvas canvas;

    public pMIDlet() {
        canvas = new pCanvas(this);
    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
        canvas.Start();
    }

    public void pauseApp() {
        canvas.Stop();
    }

    public void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.Stop();
        }
    }

    /**
     * notifyDestroyed does not invoke destroyApp, so the canvas is stopped here first.
     */
    void ExitRequested() {
        destroyApp(false);
        notifyDestroyed();
    }
}
