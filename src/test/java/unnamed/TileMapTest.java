/*
 * Checks TileMap.tileAt on level1's 16-pixel tiles: a pixel maps to its tile, x wraps after 64
 * columns, y wraps after 16 rows, and a negative coordinate gives -1.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class TileMapTest {

    @Test
    public void tileAtWrapsPastTheEndsAndIsMinusOneBeforeThem() throws Exception {
        Emulator.start();
        TileMap map = new TileMap("/level1.map", "/tiles.png", 16, 16, 176, 220);
        assertEquals(76, map.tileAt(6 * 16 + 3, 11 * 16 + 15));
        assertEquals(map.tileAt(3, 11 * 16), map.tileAt(64 * 16 + 3, 11 * 16));
        assertEquals(map.tileAt(6 * 16, 12 * 16), map.tileAt(6 * 16, (16 + 12) * 16));
        assertEquals(-1, map.tileAt(-1, 5));
        assertEquals(-1, map.tileAt(5, -1));
    }
}
