package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The Sprite class is a base class for an animated sprite image.
 *
 */
public abstract class Sprite {

    /*  Internal Variables  */
    public Image image;     /** Image to draw */
    public int width;        /** Width of the image */
    public int height;       /** Height of the image */
    public int frame;        /** Frame of the image to draw */

    public int worldX;       /** X-coordinate of the Sprite in the world */
    public int worldY;       /** Y-coordinate of the Sprite in the world */

    public int screenX;      /** X-coordinate of the sprite on screen */
    public int screenY;      /** Y-coordinate of the sprite on screen */


    public Sprite next;
    /*
     * Constructor for Sprite
     * Creates a sprite with the specified screen coordinates.
     *
     * @param x World X-coordinate of the sprite
     * @param y World Y-coordinate of the sprite
     */
    public Sprite(int x, int y) {
        // For example, x = 10 becomes 10 << 16 = 655360.
        worldX = (x << 16);
        worldY = (y << 16);

        // Far off screen, so nothing draws at the origin before the first update() sets real
        // screen coordinates.
        screenX = -1000;
        screenY = -1000;

        image = null;
        frame = 0;
        width = 0;
        height = 0;
    }

    /**
     * Checks if this Sprite intersects the specified rectangular region by
     * comparing the bounding boxes of this sprite and the rectangle.
     *
     * @param rect  The rectangular region to test
     * @return True if the rectangles intersect, false if they don't
     */
    public boolean intersects(Rect rect) {
        // Comparisons are inclusive, so boxes that only touch count as intersecting. rect must use
        // the same 16.16 units.
        return ((worldX <= rect.maxX) && (worldX + width >= rect.minX) &&
                (worldY <= rect.maxY) && (worldY + height >= rect.minY));
    }

    /**
     * Paints the sprite on the screen preserving the clip rectangle.
     * If the sprite does not have an image associated with it, no sprite will be drawn.
     *
     * @param g The Graphics that should be used to paint the sprite
     */
    public void paint(Graphics g) {
        if (image == null)
            return;

        int fw = width >> 16;
        int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
        g.setClip(screenX, screenY, fw, height >> 16);
        // Frames lie in one horizontal strip, each width >> 16 pixels wide. Frame 2 of a 16 pixel
        // strip is drawn at screenX - 32, so the clip shows it.
        g.drawImage(image, screenX - (frame * fw), screenY, Graphics.LEFT | Graphics.TOP);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Updates the sprite's screen coordinates from the map's scroll position.
     * @param map the TileMap the sprite should act upon.
     * @return always true
      */
    public boolean update(TileMap map) {
        // Update screen coordinates
        screenX = (worldX - map.getScrollX()) >> 16;
        // The scroll is subtracted in fixed point before shifting, so the sub-pixel part affects
        // rounding.
        screenY = (worldY - map.getScrollY()) >> 16;

        return true;
    }
}
