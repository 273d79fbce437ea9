/*
 * Checks that UP then FIRE on the title menu clears the game thread and leaves GameMIDlet no
 * longer current.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class TitleMenuExitTest {

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        GameCanvas game = Emulator.start();
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        // Gives the game time to act.
        Thread.sleep(1500);
        assertNull(Emulator.get(game, "gameThread"));
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
    }
}
