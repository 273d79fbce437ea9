/*
 * Runs the game by showing one GameCanvas and driving its thread from the MIDlet lifecycle. The
 * first startApp remembers the current screen, shows the canvas and starts its loop. Later
 * startApp calls after a pause only reset the buttons and unpause. exitApp restores the remembered
 * screen before stopping the loop.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

    /*  Implementation Variables    */
    private GameCanvas game;      /** Canvas that runs the game */
    private Displayable previousScreen;             /** Last screen visited */

    /**
     * Constructor for GameMIDlet.
     */
    public GameMIDlet() {
        super();
        Display display = Display.getDisplay(this);
        game = new GameCanvas(this, display);
        previousScreen = null;
    }


    public final void destroyApp(boolean unconditional) {
        // stop only clears the thread reference, so the loop ends after finishing its current
        // frame.
        game.stop();
    }

    public final void pauseApp() {
        game.paused = true;
    }

    /**
     * Restores the previous screen and ends the application.
     */
    public final void exitApp() {
        Display.getDisplay(this).setCurrent(previousScreen);

        destroyApp(false);
        notifyDestroyed();
    }

    public final void startApp() {
        if (game.paused == false) {
            previousScreen = Display.getDisplay(this).getCurrent();
            Display.getDisplay(this).setCurrent(game);
            game.start();
        } else {
            // Clearing both masks keeps keys held before the pause from counting as fresh presses.
            game.prevButtons = game.buttons = 0;
            game.paused = false;
        }
    }
}
