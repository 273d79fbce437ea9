package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The title menu's Play, on the real GameMIDlet. The emulator runs one MIDlet a JVM and surefire
 * gives each test class a JVM of its own, so each choice has its own class.
 */
public class TitleMenuTest {

    @Test
    public void playStartsLevelOneWithThreeTakes() throws Exception {
        Emulator.start();
        Emulator.press(Emulator.FIRE);
        GameScreen level = (GameScreen) Emulator.waitFor(GameScreen.class, 3000);
        // Level 0 is the first level, with the total score reset.
        assertEquals(0, MainScreen.level);
        assertEquals(0, MainScreen.totalScore);
        assertEquals(3, ((Player) Emulator.get(level, "player")).takes);
        // The title's handle is let go once play starts.
        assertNull(TitleScreen.titleHandle);
    }
}
