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
        Headless.main(new String[] {"--appclassloader", "system", "unnamed.GameMIDlet"});
        waitFor(TitleScreen.class, 10000);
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

    static void press(int key) throws InterruptedException {
        hold(key, 100);
    }

    static void hold(int key, long millis) throws InterruptedException {
        MainScreen.game.keyPressed(key);
        Thread.sleep(millis);
        MainScreen.game.keyReleased(key);
        Thread.sleep(100);
    }

    static Object get(Object owner, String name) throws Exception {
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
