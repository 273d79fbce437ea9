/*
 * Stands the player on level 1's pickups in turn and checks each payment of 1000, 250, 100 and
 * 5000, the flash and label overlays, the cleared cells, a health gain, and that the star opens
 * the van.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class PickupTest {

    @Test
    public void pickUpsPayWithAFlashAndALabelAndLeaveTheMap() throws Exception {
        GameScreen level = Emulator.play();
        TileMap map = Emulator.map(level);
        // With his feet on row 12 he touches the pickup in row 11, which must then read 0.
        Player player = Emulator.stand(level, 6, 12);
        Emulator.eventually("$1000 paid", () -> player.score == 1000);
        assertEquals(0, map.tiles[11][6]);
        boolean flash = false, label = false;
        for (Sprite s : Emulator.sprites(level, "overlaySprites")) {
            flash |= s instanceof AnimatedSprite;
            label |= s instanceof Label;
        }
        assertTrue(flash && label);

        Emulator.stand(level, 8, 12);
        Emulator.eventually("$250 paid", () -> player.score == 1250);
        assertEquals(0, map.tiles[11][8]);

        Emulator.frozen(() -> player.health = 100);
        Emulator.stand(level, 11, 12);
        Emulator.eventually("$100 paid", () -> player.score == 1350);
        // Health 100 rises to 164, a gain of 64.
        assertEquals(164, player.health);
        assertEquals(27, map.tiles[11][10]);
        assertEquals(28, map.tiles[11][11]);

        Van van = (Van) Emulator.get(level, "exitSprite");
        assertEquals(0, van.state);
        Emulator.stand(level, 56, 12);
        Emulator.eventually("$5000 paid", () -> player.score == 6350);
        // The star opens the van, moving it from state 0 to 1, and starts the screen flash.
        assertEquals(1, van.state);
        assertTrue((Integer) Emulator.get(level, "flashTimer") > 0);
    }
}
