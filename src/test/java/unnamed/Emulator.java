package unnamed;

import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Runs the real GameMIDlet headless in MicroEmulator, in this JVM, and drives its keys.
 */
final class Emulator {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6;

    /** Starts the MIDlet and waits until the title screen runs. */
    static GameCanvas start() throws Exception {
        // The system class loader puts the MIDlet's classes in the loader the test uses, so the
        // statics read here are the game's own.
        Headless.main(new String[] {"--appclassloader", "system", "unnamed.GameMIDlet"});
        waitFor(TitleScreen.class, 10000);
        // Until ready, MainScreen does not update the title screen, so keys would select nothing.
        while (!((Boolean) get(MainScreen.game.gameLoop, "ready")).booleanValue()) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        return MainScreen.game;
    }

    static Object screen() throws Exception {
        if (MainScreen.game == null || !(MainScreen.game.gameLoop instanceof MainScreen)) {
            return null;
        }
        return get(MainScreen.game.gameLoop, "current");
    }

    static Object waitFor(Class<?> type, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Object s = screen();
            if (type.isInstance(s)) {
                return s;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + type.getSimpleName() + " within " + millis + " ms, screen is " + screen());
    }

    /** Starts the MIDlet, chooses Play and closes the intro: level 1 is playing. */
    static GameScreen play() throws Exception {
        start();
        press(FIRE);
        GameScreen level = (GameScreen) waitFor(GameScreen.class, 3000);
        // Each level's first frame clears the keys
        Thread.sleep(200);
        press(FIRE);
        until(level, "state", 1, 5000);
        // and so does the first frame of play
        Thread.sleep(100);
        return level;
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /** Waits until check holds, then until the frame that made it hold has ended. */
    static void eventually(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(what + " within 5 s");
            }
            Thread.sleep(10);
        }
        frozen(() -> { });
    }

    /** The sprites of the named list of level, newest first. */
    static java.util.List<Sprite> sprites(GameScreen level, String list) throws Exception {
        java.util.List<Sprite> found = new java.util.ArrayList<Sprite>();
        // Follows next from the list's head, keeping the list's own order.
        for (Sprite s = (Sprite) get(get(level, list), "head"); s != null; s = s.next) {
            found.add(s);
        }
        return found;
    }

    /** Waits until the named field of owner holds value, then until that frame has ended. */
    static void until(Object owner, String name, Object value, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!value.equals(get(owner, name))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(name + " is " + get(owner, name) + ", not " + value + ", after " + millis + " ms");
            }
            Thread.sleep(10);
        }
        frozen(() -> { });
    }

    interface Step {
        void run() throws Exception;
    }

    /** Runs change while the frame thread is stopped, then starts it again. */
    static void frozen(Step change) throws Exception {
        // The thread is read before stop, so join waits for the one that was running and its
        // current frame ends.
        Thread frames = (Thread) get(MainScreen.game, "gameThread");
        MainScreen.game.stop();
        frames.join();
        // No frame runs during change, so fields are set without racing the game loop.
        change.run();
        MainScreen.game.start();
    }

    /** Puts the player, at rest, with his feet on top of the given cell. */
    static Player stand(GameScreen level, final int col, final int row) throws Exception {
        final Player player = (Player) get(level, "player");
        frozen(() -> {
            // Cell left edge minus 7 px, and 32 px above the cell top: cell (15, 12) gives x 233,
            // y 160.
            player.worldX = (col * 16 - 7) << 16;
            player.worldY = (row * 16 - 32) << 16;
            player.thrust = 0;
            player.yVelocity = 0;
        });
        return player;
    }

    static TileMap map(GameScreen level) throws Exception {
        return (TileMap) get(level, "map");
    }

    static void press(int key) throws InterruptedException {
        hold(key, 100);
    }

    static void hold(int key, long millis) throws InterruptedException {
        MainScreen.game.keyPressed(key);
        Thread.sleep(millis);
        MainScreen.game.keyReleased(key);
        // The pause after release lets a frame see the key up before the next press.
        Thread.sleep(100);
    }

    static Object get(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared by the object's own class, not inherited
        // ones.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }
}
