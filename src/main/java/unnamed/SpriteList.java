package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteList {

    private Sprite head;
    private GameCanvas owner;

    public SpriteList(GameCanvas owner) {
        this.owner = owner;
        this.head  = null;
    }

    /** Adds a sprite at the front of the list. */
    public final void add(Sprite s) {
        // Any previous next link of s is overwritten.
        s.next = head;
        head   = s;
    }

    /** Paints every sprite, starting with the last one added. */
    public final void paint(Graphics g) {
        // Newest is painted first, so older sprites end up drawn over it.
        for (Sprite it = head; it != null; it = it.next) {
            it.paint(g);
        }
    }

    /** Returns the first sprite whose intersects accepts r, or null if none does. */
    public final Sprite findAt(Rect r) {
        for (Sprite it = head; it != null; it = it.next) {
            if (it.intersects(r)) return it;
        }
        return null;
    }

    /** Removes from the list the sprites whose update returns false. */
    public final void prune(TileMap map) {
        Sprite it   = head;
        Sprite prev = null;
        while (it != null) {
            if (!it.update(map)) {
                if (prev == null) head       = it.next;
                else              prev.next  = it.next;
            } else {
                // Only a kept sprite becomes prev, so a run of removals all link past to the last
                // kept one.
                prev = it;
            }
            // The unlinked sprite keeps its next pointer, so advancing through it still reaches
            // the rest of the list.
            it = it.next;
        }
    }
}
