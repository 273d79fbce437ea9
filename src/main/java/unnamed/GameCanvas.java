package unnamed;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen canvas that runs the game loop.
 * <p>It tracks the key states, plays sounds and reads and writes data
 * in the MIDP record store.</p>
 *
 */
public class GameCanvas extends FullCanvas implements Runnable {

    /*  Internal Variables  */
    public final GameMIDlet midlet;                 /** Reference to the main midlet */
    /**
     * Held here but never read in this class; the MIDlet passes the same Display it uses for
     * setCurrent.
     */
    private final Display display;          /** Reference to the Display object */
    boolean needsInit;                      /** Whether initialization is needed
     on the next paint or not */
    public static int screenWidth;                 /** The width of the screen */
    public static int screenHeight;                /** The height of the screen */
    private volatile Thread gameThread;	    /** The main execution thread of the game */
    public boolean paused;                  /** True if the game is paused (not in focus) */
    public int frameCount;                  /** Current frame number */
    private int slowFrames;                 /** Number of frames that are behind schedule */
    private int skippedFrames;		        /** Number of frames that are being skipped */
    public int buttons, pressedButtons;             /** Button states */
    public int prevButtons;                         /** Previous button states */
    private boolean behindSchedule;         /** Whether the game is running late */
    long nextFrameTime;                     /** System time when the next frame should occur */
    public static boolean soundEnabled;     /** Whether sound effects are enabled */
    private Random random;                  /** Pseudo-random number generator */
    private static boolean soundPlaying = false;
    /** Sound that is currently playing */
    private static Object currentSound;
    public GameLoop gameLoop;

    /*
     Called when the canvas is no longer visible on the display; the game is marked as paused.
    */
    public final void hideNotify() {
        // Only sets the flag. run() does not read it, so frames keep being updated and repainted
        // unless the game loop checks paused itself.
        paused = true;
    }

    /*
     Called by the application manager immediately before the canvas is made visible. The button states are cleared and the game is no longer paused.
    */
    public final void showNotify() {
        // Both masks are cleared so a key held when the canvas was hidden does not stay set. The
        // next frame's pressedButtons then starts from no keys down.
        prevButtons = buttons = 0;
        paused = false;
    }

    /**
     * Constructor for GameCanvas.
     * @param midlet    The application midlet
     * @param display   The Display object
     */
    public GameCanvas(GameMIDlet midlet, Display display) {
        this.midlet = midlet;
        this.display = display;
        random = new Random(System.currentTimeMillis());   // Initialize the random number generator
        behindSchedule = false;
        soundEnabled = false;  // Sound effects are not enabled by default
        needsInit = true;      // Initialization is required on the first paint
    }

    /**
     * Updates nextFrameTime to be 16 milliseconds in the future.
     */
    public final void scheduleNextFrame() {
        // 16 ms per frame is 1000 / 16 = 62.5 frames per second, the same step run() uses.
        nextFrameTime = System.currentTimeMillis() + 16;
    }

    /**
     * Reads the first record of the named record store, or returns null
     */
    public static final byte[] loadRecord(String name) {
        // Returns null when the store does not exist, because openRecordStore with false throws
        // and the catch swallows it. With no comparator the enumeration order is up to the
        // platform, so this relies on the store holding one record, which saveRecord ensures.
        byte[] data = null;

        try {
            RecordStore recordStore = RecordStore.openRecordStore(name, false);
            RecordEnumeration recs = recordStore.enumerateRecords(null, null, false);

            if (recs.hasNextElement() == true)
                data = recordStore.getRecord(recs.nextRecordId());

            recordStore.closeRecordStore();
        }
        // ignore
        catch (Exception e) {
        }

        return data;
    }

    /**
     * Replaces the named record store with one holding the given data
     */
    public static final void saveRecord(String name, byte[] data) {
        // Deleting first leaves exactly one record after the add, which is what loadRecord reads
        // back. On the first save the store does not exist yet, and that failure is ignored.
        try
            { RecordStore.deleteRecordStore(name); }
        // ignore
        catch (Exception e) { }

        try {
            RecordStore recordStore = RecordStore.openRecordStore(name, true);
            // Null data throws inside the try and is swallowed. The old store is already gone by
            // then, so nothing is saved.
            recordStore.addRecord(data, 0, data.length);
            recordStore.closeRecordStore();
        }
        // ignore
        catch (Exception e) { }
    }

    /**
     * Covers the full signed int range. Callers mask the low bits, for example & 1 gives 0 or 1
     * and & 0xf gives 0 to 15.
     */
    public final int nextRandom() {
        return random.nextInt();
    }

    /**
     * Called when a button is pressed.
     * buttons is a Bit mask that stores what buttons are pressed. Bits:
     * <p>
     * 1      Left
     * 2      Right
     * 3      Up
     * 4      Down
     * 5      Fire
     * 6      * (Star)
     * 8      Soft key -6
     * 9      Soft key -7
     * 10-16  Keys 1, 3, 5, 0, 9, 6, 4
     *
     * @param key   The key code of the button that was pressed
     */
    protected final void keyPressed(int key) {
        int game_key = 0;
        try {
            game_key = getGameAction(key);
        } catch (Exception e) {
        }

        //send the key press & game key to gameloop, once the first paint has made it
        if (gameLoop != null)
            gameLoop.handleKey(key, game_key);


        // Bits 0 and 7 are never set.
        switch (key) {
            case Canvas.KEY_NUM0:
                buttons |= 1 << 13;
                break;

            case Canvas.KEY_NUM1:
                buttons |= 1 << 10;
                break;

            case Canvas.KEY_NUM3:
                buttons |= 1 << 11;
                break;

            case Canvas.KEY_NUM4:
                buttons |= 1 << 16;
                break;

            case Canvas.KEY_NUM5:
                buttons |= 1 << 12;
                break;

            case Canvas.KEY_NUM6:
                buttons |= 1 << 15;
                break;

            case Canvas.KEY_NUM9:
                buttons |= 1 << 14;
                break;

            case Canvas.KEY_STAR:
                buttons |= 1 << 6;
                break;

            case -6:
                buttons |= 1 << 8;
                // Soft keys return early, so a soft key the device also reports as a game action
                // never sets a direction or fire bit.
                return;

            case -7:
                buttons |= 1 << 9;
                return;
        }


        // Digit and star keys fall through to here. A digit the device also maps to a game action
        // therefore sets both its own bit and the direction bit.
        switch (game_key) {
            case Canvas.LEFT:
                buttons |= 1 << 1;
                break;

            case Canvas.UP:
                buttons |= 1 << 3;
                break;

            case Canvas.RIGHT:
                buttons |= 1 << 2;
                break;

            case Canvas.DOWN:
                buttons |= 1 << 4;
                break;

            case Canvas.FIRE:
                buttons |= 1 << 5;
                break;
        }
    }

    /**
     * Called when a button is released.
     *
     * @param key   The key code of the button that was released
     */
    protected final void keyReleased(int key) {
        int game_key = 0;
        try {
            game_key = getGameAction(key);
        } catch (Exception e) {
        }

        switch (key) {
            case Canvas.KEY_NUM0:
                buttons &= ~(1 << 13);
                break;

            case Canvas.KEY_NUM1:
                buttons &= ~(1 << 10);
                break;

            case Canvas.KEY_NUM3:
                buttons &= ~(1 << 11);
                break;

            case Canvas.KEY_NUM4:
                buttons &= ~(1 << 16);
                break;

            case Canvas.KEY_NUM5:
                buttons &= ~(1 << 12);
                break;

            case Canvas.KEY_NUM6:
                buttons &= ~(1 << 15);
                break;

            case Canvas.KEY_NUM9:
                buttons &= ~(1 << 14);
                break;

            case Canvas.KEY_STAR:
                buttons &= ~(1 << 6);
                break;

            case -6:
                buttons &= ~(1 << 8);
                return;

            case -7:
                buttons &= ~(1 << 9);
                return;
        }

        // Clears the same bits keyPressed set for this key. Press and release must keep the same
        // mapping, or a bit can stay set after release.
        switch (game_key) {
            case Canvas.LEFT:
                buttons &= ~(1 << 1);
                break;

            case Canvas.UP:
                buttons &= ~(1 << 3);
                break;

            case Canvas.RIGHT:
                buttons &= ~(1 << 2);
                break;

            case Canvas.DOWN:
                buttons &= ~(1 << 4);
                break;

            case Canvas.FIRE:
                buttons &= ~(1 << 5);
                break;
        }
    }

    /**
     * A null stream throws inside the try, so a missing resource yields null instead of an
     * exception. The stream is read one byte at a time until -1 and then closed.
     */
    public static final byte[] readFully(InputStream in) {
        byte[] data = null;
        try {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            int ch = in.read();

            while (ch >= 0) {
                bs.write(ch);
                ch = in.read();
            }
            data = bs.toByteArray();
            in.close();
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Loads a resource file into a byte array.
     *
     * @param fileName  File name of the resource file
     * @return  Byte array containing the file's data, or null
     *          if the file could not be loaded
     */
    public static final byte[] readResource(String fileName) {
        // The lookup goes through java.lang.Runtime's class. A name without a leading '/' is
        // therefore resolved under java/lang, so callers pass absolute names.
        return readFully(Runtime.getRuntime().getClass().getResourceAsStream(fileName));
    }

    /**
     * Loads a sound file. Supported types: ott, wav
     *
     * @param fileName File name of the sound file to load
     * @return Object  containing the sound
     */
    public static final Object loadSound(String fileName) {
        try {
            int fileType = 0;
            // The tone file wins when both exist; the wav file is only read when no .ott resource
            // is found.
            byte[] data = readResource(fileName + ".ott");
            if (data != null)
                fileType = Sound.FORMAT_TONE;
            else {
                data = readResource(fileName + ".wav");
                if (data != null)
                    fileType = Sound.FORMAT_WAV;
            }

            // Null when neither file exists, so callers must allow a null sound.
            if (data == null) return null;

            Sound sound = new Sound(data, fileType);
            sound.init(data, fileType);
            return sound;
        }
        // ignore
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Setup is deferred to the first paint, so the sizes come from the canvas once it is shown.
     * Until then gameLoop is null, and the exception this causes in run() is swallowed there.
     */
    public final void paint(Graphics g) {
        // Check if the canvas still needs to be initialized
        if (needsInit) {
            screenWidth = getWidth();
            screenHeight = getHeight();

            // The static sizes are stored before MainScreen is built, so they are already set if
            // its constructor reads them.
            gameLoop = new MainScreen(this);

            needsInit = false;
        }

        // Run the game loop's paint method as long as an error doesn't occur
        try {
            gameLoop.paint(g);
        }
        // ignore
        catch (Exception e) {
        }
    }

    /**
     * Stops the current sound.
     */
    public static final void stopSound() {
        try {
            if (currentSound != null)
                ((Sound) currentSound).stop();
        } catch (Exception e) {
        }
        // Cleared even when stop throws, so a failed stop is never retried.
        currentSound = null;
    }

    /**
     * Plays the specified sound if sound effects are enabled.
     *
     * @param sound Object containing the sound
     * @param loop  Loop count passed to Sound.play
     */
    public static final void playSound(Object sound, int loop) {
        // Any playing sound is stopped first. This happens even when the call plays nothing
        // because sound is off or the argument is null.
        stopSound();

        try {
            if (sound != null && soundEnabled) {
                ((Sound) sound).play(loop);
                // Recorded only after play returns, so stopSound never targets a sound that failed
                // to start.
                currentSound = sound;
                soundPlaying = true;
            }
        }
        // ignore
        catch (Exception e) {
            currentSound = null;
            soundPlaying = false;
        }
    }

    public final void run() {
        final Thread t = Thread.currentThread();
        // Lowest priority keeps this loop from starving the thread that delivers key and paint
        // events.
        t.setPriority(Thread.MIN_PRIORITY);

        nextFrameTime = System.currentTimeMillis();

        try {
            // The loop ends when stop() clears gameThread or start() replaces it. The old thread
            // exits at its next check, after finishing the current frame.
            while (t == gameThread) {
                // Update button states
                pressedButtons = buttons & (buttons ^ prevButtons);
                prevButtons = buttons;

                // Run the game loop's update method as long as an error doesn't occur
                try {
                    gameLoop.update();
                }
                // ignore
                catch (Exception e) {
                }

                // While late, painting is skipped to catch up, but the sixth skipped frame in a
                // row forces a repaint. At most six frames in a row go undrawn.
                if (behindSchedule == false || skippedFrames > 5) {
                    // Repaint the screen if the game is not running behind schedule or if
                    // several frames have already been skipped
                    repaint();
                    // Blocks until paint has run, so the next update never starts while this frame
                    // is still being drawn.
                    serviceRepaints();

                    skippedFrames = 0;
                } else
                    skippedFrames++;

                frameCount++;

                // Check if the frame was rendered early or late
                long delay = nextFrameTime + 16 - System.currentTimeMillis();
                if (delay > 0) {
                    synchronized (this) {
                        // Nothing notifies, so this is a timed sleep. wait releases the monitor,
                        // so start() and stop() can still run meanwhile.
                        wait(delay);
                    }

                    behindSchedule = false;
                } else {
                    behindSchedule = true;
                    slowFrames++;
                }

                // The schedule advances by a fixed step instead of restarting from the clock. A
                // frame 40 ms late keeps later frames late and skipping paints until the schedule
                // is caught up.
                nextFrameTime += 16;
            }
        } catch (InterruptedException ie) {
        }
    }

    public final synchronized void start() {
        gameThread = new Thread(this);
        gameThread.start();
    }

    public final synchronized void stop() {
        // Does not interrupt. The thread sees the change at its next loop check, which can be up
        // to one frame wait later.
        gameThread = null;
    }
}
