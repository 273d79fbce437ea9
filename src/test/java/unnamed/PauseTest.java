/*
 * Pauses a running level three ways, with the left soft key, by hiding the canvas and by pausing
 * the MIDlet, each reaching state 7, and FIRE returns to play at state 1; Quit in the pause menu
 * leads to the title menu.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest extends PlayingLevel {

    @Test
    public void a_theSoftKeyPausesAndContinueDoesNotChargeThePause() throws Exception {
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.until(level, "state", 7, 1000);
        long clock = (Long) Emulator.get(level, "countdown");
        Thread.sleep(1500);
        Emulator.press(Emulator.FIRE);
        Emulator.until(level, "state", 1, 2000);
        // Pausing for 1.5 s must cost under 5 tenths of clock, which covers only the frames around
        // the key presses.
        assertTrue(clock - (Long) Emulator.get(level, "countdown") < 5);
    }

    @Test
    public void b_aHiddenOrPausedMidletPauses() throws Exception {
        MainScreen.game.hideNotify();
        Emulator.until(level, "state", 7, 1000);
        MainScreen.game.showNotify();
        Thread.sleep(200);
        Emulator.press(Emulator.FIRE);
        Emulator.until(level, "state", 1, 2000);

        // The MIDlet's lifecycle calls are made directly, as the platform would make them.
        MainScreen.game.midlet.pauseApp();
        Emulator.until(level, "state", 7, 1000);
        MainScreen.game.midlet.startApp();
        Thread.sleep(200);
        Emulator.press(Emulator.FIRE);
        Emulator.until(level, "state", 1, 2000);
    }

    @Test
    public void c_quitReturnsToTheTitleMenu() throws Exception {
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.until(level, "state", 7, 1000);
        // One DOWN moves the pause menu to the item that quits.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        TitleScreen title = (TitleScreen) Emulator.waitFor(TitleScreen.class, 5000);
        assertEquals(-1, MainScreen.level);
        assertNotNull(Emulator.get(title, "menu"));
    }
}
