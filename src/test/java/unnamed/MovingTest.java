/*
 * Checks movement on level 1 in name order: running and braking, jumping and landing, tilting the
 * camera, a pool wall, the map's left and top edges, and falling out of the map.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MovingTest extends PlayingLevel {

    @Test
    public void a_thePlayerRunsSlowsDownJumpsAndLands() throws Exception {
        Emulator.stand(level, 3, 12);
        Thread.sleep(100);
        int x = player.worldX;
        MainScreen.game.keyPressed(Emulator.RIGHT);
        // 65536 is full thrust, 1.0 in 16.16; after release it must fall back to 0 with him over 4
        // pixels further right.
        Emulator.eventually("full thrust", () -> player.thrust == 65536);
        MainScreen.game.keyReleased(Emulator.RIGHT);
        Emulator.eventually("slowed down", () -> player.thrust == 0);
        assertTrue(player.worldX > x + (4 << 16));

        int ground = player.worldY;
        Emulator.press(Emulator.FIRE);
        // Right after the press he must already be more than 8 pixels up, and later land on the
        // same worldY.
        assertTrue(player.worldY < ground - (8 << 16));
        Emulator.eventually("landed", () -> player.landed && player.worldY == ground);
    }

    @Test
    public void b_upAndDownTiltTheCamera() throws Exception {
        Emulator.hold(Emulator.DOWN, 300);
        assertTrue(player.tilt > 0);
        // UP is held twice as long as DOWN was, so the tilt has to pass zero to become negative.
        Emulator.hold(Emulator.UP, 600);
        assertTrue(player.tilt < 0);
    }

    @Test
    public void c_wallsPushBack() throws Exception {
        // In the pool, against its right wall at column 36
        Emulator.stand(level, 34, 13);
        Emulator.hold(Emulator.RIGHT, 1000);
        // His right edge, x plus 31, must stay at or left of pixel 576, where column 36 begins.
        assertTrue((player.worldX >> 16) + 31 <= 36 * 16);
    }

    @Test
    public void d_theMapsLeftAndTopEdgesHoldThePlayer() throws Exception {
        TileMap map = Emulator.map(level);
        // One update with frames stopped, moving left and up from 1 pixel in, must leave both
        // coordinates at 1 pixel.
        Emulator.frozen(() -> {
            player.worldX = 1 << 16;
            player.thrust = -65536;
            player.worldY = 1 << 16;
            player.yVelocity = -294912;
            player.update(map, true);
            assertEquals(1 << 16, player.worldX);
            assertEquals(1 << 16, player.worldY);
        });
    }

    @Test
    public void e_fallingBelowTheLastRowKills() throws Exception {
        int takes = player.takes;
        Emulator.stand(level, 52, 12);
        // Counted from the takes read first, so earlier losses do not matter.
        Emulator.eventually("a take lost", () -> player.takes == takes - 1);
    }
}
