/*
 * Checks that with sound on, a pick-up and the bounce each start the level's sound, and that with
 * sound off a pick-up starts neither. The test swaps in its own Sound objects and reads their
 * private playing flag.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import com.nokia.mid.sound.Sound;

public class SoundTest {

    @Test
    public void withSoundOnPickUpsAndTheBouncePlayTheirSoundsWithSoundOffNone() throws Exception {
        GameScreen level = Emulator.play();
        // The MIDlet runs on the system class loader here, where GameCanvas.readResource finds no
        // resource, so the level gets its sounds from the test
        Sound pickup = new Sound(new byte[0], Sound.FORMAT_WAV);
        Sound explode = new Sound(new byte[0], Sound.FORMAT_WAV);
        // Both sounds are set inside one frozen call, so the level never runs holding one new
        // sound and one old.
        Emulator.frozen(() -> {
            Emulator.set(level, "pickupSound", pickup);
            Emulator.set(level, "explodeSound", explode);
        });
        GameCanvas.soundEnabled = true;
        // Standing at tile 6,12 makes the player take a pick-up there.
        Emulator.stand(level, 6, 12);
        Emulator.eventually("the pick-up sound", () -> (Boolean) Emulator.get(pickup, "playing"));
        Emulator.stand(level, 28, 12);
        Emulator.eventually("the bounce sound", () -> (Boolean) Emulator.get(explode, "playing"));
        // When the bounce sound is playing, the pick-up sound must have stopped.
        assertFalse((Boolean) Emulator.get(pickup, "playing"));

        // The flag is static, so the running level reads the change at once.
        GameCanvas.soundEnabled = false;
        Player player = Emulator.stand(level, 8, 12);
        // A score of 1250 shows the pick-up at 8,12 was taken with sound off.
        Emulator.eventually("$250 paid", () -> player.score == 1250);
        assertFalse((Boolean) Emulator.get(pickup, "playing"));
        assertFalse((Boolean) Emulator.get(explode, "playing"));
    }
}
