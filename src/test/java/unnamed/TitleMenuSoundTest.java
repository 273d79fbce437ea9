/*
 * Checks that the title menu's item below Play turns sound on, stores 1 in the "sound" record,
 * stays on the title screen, and that a new TitleScreen reads it back.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class TitleMenuSoundTest {

    @Test
    public void soundFlipsAndIsReadBackFromTheRecordStore() throws Exception {
        GameCanvas game = Emulator.start();
        assertFalse(GameCanvas.soundEnabled);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Thread.sleep(1500);
        assertTrue(GameCanvas.soundEnabled);
        assertEquals(1, GameCanvas.loadRecord("sound")[0]);
        assertTrue(Emulator.screen() instanceof TitleScreen);

        // Clears the flag so only the record can set it again.
        GameCanvas.soundEnabled = false;
        new TitleScreen(game);
        assertTrue(GameCanvas.soundEnabled);
    }
}
