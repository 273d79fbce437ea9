/*
 * Starts the game itself and checks level 1's intro: state 8 with a panel and a panning camera,
 * pausing to state 7 and back, FIRE into play at state 1 with a message and a running clock, then
 * the clock's digit rollover. The second test uses the screen the first left playing, so name
 * order matters.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IntroTest {

    @Test
    public void a_theCameraPansUntilFireStartsPlayAndTheClock() throws Exception {
        Emulator.start();
        Emulator.press(Emulator.FIRE);
        GameScreen level = (GameScreen) Emulator.waitFor(GameScreen.class, 3000);
        assertEquals(8, Emulator.get(level, "state"));
        assertNotNull(Emulator.get(level, "introPanel"));
        TileMap map = Emulator.map(level);
        // The pan is seen as map.scrollX changing over one second.
        int scroll = map.scrollX;
        Thread.sleep(1000);
        assertNotEquals(scroll, map.scrollX);
        // Continue in the pause menu goes back to the intro
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.until(level, "state", 7, 1000);
        Emulator.press(Emulator.FIRE);
        Emulator.until(level, "state", 8, 2000);

        Emulator.press(Emulator.FIRE);
        Emulator.until(level, "state", 1, 5000);
        assertTrue((Integer) Emulator.get(level, "messageTimer") > 0);
        long clock = (Long) Emulator.get(level, "countdown");
        Thread.sleep(500);
        assertTrue((Long) Emulator.get(level, "countdown") < clock);
    }

    @Test
    public void b_theClockRollsOverItsDigits() throws Exception {
        GameScreen level = (GameScreen) Emulator.screen();
        // 1:00.0 and 10:00.0, as "mmssd" digits and in tenths
        for (int minutes : new int[] {1, 10}) {
            Emulator.frozen(() -> {
                Emulator.set(level, "topDigit", minutes / 10);
                Emulator.set(level, "secondDigit", minutes % 10);
                Emulator.set(level, "thirdDigit", 0);
                Emulator.set(level, "fourthDigit", 0);
                Emulator.set(level, "lowDigit", 0);
                // countdown holds tenths of a second, 600 a minute, and is set to match the five
                // digit fields.
                Emulator.set(level, "countdown", minutes * 600L);
            });
            Thread.sleep(300);
            Emulator.frozen(() -> {
                long tenths = (Long) Emulator.get(level, "countdown");
                assertTrue(tenths < minutes * 600L);
                String shown = new String((byte[]) Emulator.get(level, "clockDigits"));
                // The shown text must match countdown; for example 5997 tenths gives 09:59.7, so
                // counting down from 10:00.0 rolls every digit.
                assertEquals(String.format("%02d:%02d.%d", tenths / 600, tenths / 10 % 60, tenths % 10), shown);
            });
        }
    }
}
