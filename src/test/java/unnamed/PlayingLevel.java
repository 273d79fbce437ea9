package unnamed;

import org.junit.BeforeClass;

/**
 * The tests of a class that extends this play on one level 1, started once for the class.
 */
abstract class PlayingLevel {

    static GameScreen level;
    static Player player;

    @BeforeClass
    public static void play() throws Exception {
        level = Emulator.play();
        player = (Player) Emulator.get(level, "player");
    }
}
