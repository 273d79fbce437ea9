/*
 * Checks that SpriteList.prune unlinks every sprite whose update returns false, including runs at
 * the front, middle and end, leaving only kept sprites chained from head.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class SpriteListTest {

    /**
     * A sprite whose update result is fixed at construction.
     */
    private static final class Stub extends Sprite {
        final boolean keep;

        Stub(boolean keep) {
            super(0, 0);
            this.keep = keep;
        }

        public boolean update(TileMap map) {
            return keep;
        }
    }

    @Test
    public void pruneRemovesRunsOfSpentSprites() throws Exception {
        SpriteList list = new SpriteList(null);
        // Seven sprites with two kept.
        boolean[] keep = {false, false, true, false, false, true, false};
        for (boolean k : keep) {
            list.add(new Stub(k));
        }
        list.prune(null);
        int kept = 0;
        // Walks the private head through the next links.
        for (Sprite s = (Sprite) Emulator.get(list, "head"); s != null; s = s.next) {
            assertTrue(((Stub) s).keep);
            kept++;
        }
        assertEquals(2, kept);
    }
}
