/*
 * Walks the player over level 1's hazards in name order on one shared level: a hurting tile and
 * the dog take health, the bounce tile throws him up and rewrites the ground, water splashes once,
 * trail cells crumble, and a killing tile costs a take. Each test repositions him with
 * Emulator.stand, so only changed tiles and counters carry over between tests.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.FixMethodOrder;

/**
 * Hazards and enemies on level 1, one after another on the same level.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HazardTest extends PlayingLevel {

    /**
     * Read once for the class, as every test uses the same level.
     */
    private static TileMap map;

    @BeforeClass
    public static void findTheMap() throws Exception {
        map = Emulator.map(level);
    }

    /**
     * Sets health to 200 with frames stopped, lets about 300 ms of frames run and returns what is
     * left; callers count a drop of more than 10 as damage.
     */
    private static int healthAfterAWhile() throws Exception {
        Emulator.frozen(() -> player.health = 200);
        Thread.sleep(300);
        return player.health;
    }

    @Test
    public void a_hurtingTileAndEnemiesTakeHealth() throws Exception {
        Emulator.stand(level, 13, 12);
        assertTrue(healthAfterAWhile() < 190);

        Sprite dog = null;
        // The loop keeps the last Dog in the newest-first list, so the oldest one is used.
        for (Sprite s : Emulator.sprites(level, "items")) {
            if (s instanceof Dog) {
                dog = s;
            }
        }
        // Turns the dog's 16.16 x into a tile column and stands one column to its right.
        Emulator.stand(level, (dog.worldX >> 16) / 16 + 1, 12);
        assertTrue(healthAfterAWhile() < 190);
    }

    @Test
    public void b_theBounceTileThrowsThePlayerUpAndOpensTheGround() throws Exception {
        Emulator.stand(level, 28, 12);
        // The bounce shows as the stood-on cell turning to tile 42, with the cells on either side
        // changing along with it.
        Emulator.eventually("bounce", () -> map.tiles[12][28] == 42);
        assertEquals(41, map.tiles[12][27]);
        assertEquals(43, map.tiles[12][29]);
        assertTrue(player.yVelocity < 0);
        boolean burst = false;
        for (Sprite s : Emulator.sprites(level, "effects")) {
            burst |= s instanceof ParticleField;
        }
        assertTrue(burst);
    }

    @Test
    public void c_waterSplashesOncePerEntry() throws Exception {
        // Row 13 puts him in the water; after 300 ms exactly one AnimatedSprite must exist, so
        // staying in the water adds no splash.
        Emulator.stand(level, 32, 13);
        Thread.sleep(300);
        int splashes = 0;
        for (Sprite s : Emulator.sprites(level, "overlaySprites")) {
            if (s instanceof AnimatedSprite) {
                splashes++;
            }
        }
        assertEquals(1, splashes);
    }

    @Test
    public void d_theTrailCrumblesUnderAndBehindThePlayer() throws Exception {
        // Standing on a trail cell drops it, with the hurting tile above it
        Emulator.stand(level, 40, 12);
        Emulator.eventually("the cell stood on drops", () -> map.tiles[12][40] == 0);
        // The cell above the dropped one is cleared too.
        assertEquals(0, map.tiles[11][40]);

        // Leaving a trail cell drops it
        Emulator.stand(level, 38, 12);
        Thread.sleep(100);
        // Walking right for 400 ms takes him off column 38, which must then read 0.
        Emulator.hold(Emulator.RIGHT, 400);
        assertEquals(0, map.tiles[12][38]);
    }

    @Test
    public void e_theKillingTileKills() throws Exception {
        // Takes are reset to 3 so the drop to 2 holds whatever earlier tests cost.
        Emulator.frozen(() -> player.takes = 3);
        Emulator.stand(level, 39, 15);
        Emulator.eventually("a take lost", () -> player.takes == 2);
    }
}
