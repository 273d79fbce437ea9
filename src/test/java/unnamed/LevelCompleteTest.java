/*
 * Plays both levels to the end: take the star, enter the opened van, wait through the drive-off to
 * the tally and press FIRE until the screen changes. After level 1 the level index and running
 * total move on and the takes are back at 3; after the last level the title menu returns with
 * level -1.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class LevelCompleteTest {

    /** Takes the star at column starCol, enters the van at column vanCol and waits for the tally. */
    private static Player finish(GameScreen level, int starCol, int vanCol) throws Exception {
        Player player = Emulator.stand(level, starCol, 12);
        Van van = (Van) Emulator.get(level, "exitSprite");
        Emulator.eventually("the van opens", () -> van.state == 1);
        Emulator.stand(level, vanCol, 12);
        // State 2 follows entering the van and state 6 the tally; the player's x must grow between
        // them.
        Emulator.until(level, "state", 2, 1000);
        int x = player.worldX;
        Emulator.until(level, "state", 6, 10000);
        assertTrue(player.worldX > x);
        return player;
    }

    private static void fireUntilTheLevelEnds(GameScreen level) throws Exception {
        while (Emulator.screen() == level) {
            Emulator.press(Emulator.FIRE);
        }
    }

    @Test
    public void theVanDrivesOffTheTallyGoesOnAndTheFinalLevelEndsAtTheTitleMenu() throws Exception {
        GameScreen first = Emulator.play();
        Player player = finish(first, 56, 60);
        // The expected total adds the score, 500 per take left, health scaled from 256 to at most
        // 500, and countdown as points; for example health 128 adds 250.
        int total = player.score + player.takes * 500 + player.health * 500 / 256 + (int) (long) (Long) Emulator.get(first, "countdown");
        fireUntilTheLevelEnds(first);

        GameScreen last = (GameScreen) Emulator.waitFor(GameScreen.class, 3000);
        assertEquals(1, MainScreen.level);
        assertEquals(total, MainScreen.totalScore);
        // The next level starts with three takes again.
        assertEquals(3, ((Player) Emulator.get(last, "player")).takes);

        // The pause lets the level's first frame clear the keys before FIRE closes its intro.
        Thread.sleep(200);
        Emulator.press(Emulator.FIRE);
        Emulator.until(last, "state", 1, 5000);
        finish(last, 57, 61);
        fireUntilTheLevelEnds(last);
        TitleScreen title = (TitleScreen) Emulator.waitFor(TitleScreen.class, 3000);
        assertEquals(-1, MainScreen.level);
        assertNotNull(Emulator.get(title, "menu"));
    }
}
