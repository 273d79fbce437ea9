/*
 * Puts the player under the first coins sprite, which is the helicopter, checks that he switches
 * to state 2 and rides along with it, and that FIRE drops him back to state 1.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class HelicopterTest extends PlayingLevel {

    @Test
    public void thePlayerHangsFromTheHelicopterUntilHeJumps() throws Exception {
        Coin heli = (Coin) Emulator.sprites(level, "coins").get(0);
        Emulator.frozen(() -> {
            player.worldX = heli.worldX + (10 << 16);
            player.worldY = heli.worldY + heli.height - (5 << 16);
        });
        Emulator.until(player, "state", 2, 1000);
        Thread.sleep(300);
        // He rides one frame behind the helicopter
        Emulator.frozen(() -> assertEquals(heli.worldY + heli.height, player.worldY, 91750));

        Emulator.press(Emulator.FIRE);
        assertEquals(1, Emulator.get(player, "state"));
    }
}
