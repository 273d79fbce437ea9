/*
 * Kills the player on level 1 by standing him over column 52, checks that a take is lost and he
 * respawns with full health at the camera guy's point, then that with no takes left game over
 * leads to the title menu. The tests run in name order on one shared level.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeathTest extends PlayingLevel {

    @Test
    public void a_deathCostsATakeAndRespawnsWithFullHealth() throws Exception {
        // The camera guy sets the respawn point
        Emulator.stand(level, 15, 12);
        Thread.sleep(200);
        int respawnX = (Integer) Emulator.get(level, "respawnX");

        Emulator.stand(level, 52, 12);
        Emulator.eventually("a take lost", () -> player.takes == 2);
        // The loss leaves the level in state 4 until play resumes at state 1.
        assertEquals(4, Emulator.get(level, "state"));
        Emulator.until(level, "state", 1, 5000);
        assertEquals(256, player.health);
        assertEquals(respawnX, player.worldX);
    }

    @Test
    public void b_withNoTakesLeftGameOverLeadsToTheTitleMenu() throws Exception {
        Emulator.frozen(() -> player.takes = 0);
        Emulator.stand(level, 52, 12);
        Emulator.until(level, "state", 5, 5000);
        // The loop has no time limit of its own; it ends only once the title screen shows.
        while (!(Emulator.screen() instanceof TitleScreen)) {
            Emulator.press(Emulator.FIRE);
        }
        assertEquals(-1, MainScreen.takes);
        assertEquals(-1, MainScreen.level);
        assertNotNull(Emulator.get(Emulator.screen(), "menu"));
    }
}
