/*
 * Stands the player on the camera guy's spot on level 1 and checks the one-time payment, the
 * health gain, the TAKE 1 label and the respawn point, then how the pay falls as the restart count
 * rises.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class CameraGuyTest extends PlayingLevel {

    @Test
    public void theCameraGuyPaysOnceByRestartCountAndSetsTheRespawnPoint() throws Exception {
        // The first sprite of playerSprites, newest first, is used as the camera guy.
        PlayerSprite cameraGuy = (PlayerSprite) Emulator.sprites(level, "playerSprites").get(0);
        Emulator.frozen(() -> player.health = 100);
        Emulator.stand(level, 15, 12);
        Emulator.eventually("paid", () -> cameraGuy.paid);
        Thread.sleep(100);
        assertEquals(10000, player.score);
        assertEquals(132, player.health);
        boolean take = false;
        for (Sprite s : Emulator.sprites(level, "overlaySprites")) {
            take |= s instanceof Label && "TAKE 1".equals(Emulator.get(s, "text"));
        }
        assertTrue(take);
        // The respawn point is the camera guy's right edge and 32 pixels above his top, in 16.16
        // fixed point.
        assertEquals(cameraGuy.worldX + cameraGuy.width, Emulator.get(level, "respawnX"));
        assertEquals(cameraGuy.worldY - (32 << 16), Emulator.get(level, "respawnY"));

        // Each later take pays less
        int[] pay = {5000, 1000, 250, 250};
        for (int restarts = 1; restarts <= 4; restarts++) {
            int before = player.score;
            int retake = restarts;
            // With frames stopped, setting difficulty and clearing paid makes a later frame pay
            // again as for that restart count: 5000, 1000, then 250 from the third on.
            Emulator.frozen(() -> {
                Emulator.set(level, "difficulty", retake);
                cameraGuy.paid = false;
            });
            Emulator.eventually("paid", () -> cameraGuy.paid);
            Thread.sleep(50);
            assertEquals(pay[restarts - 1], player.score - before);
        }
    }
}
