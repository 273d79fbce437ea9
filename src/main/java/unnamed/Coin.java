package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Positions and sizes are 16.16 fixed point, as in Sprite. Direction 1 to 4 moves up, down, left
 * and right in update().
 */
public final class Coin extends Sprite {

    private static int rotorWidth;               /** Image width of the helicopter rotors */
    private static int rotorHeight;              /** Image height of the helicopter rotors */

    private int tick;                   /** Counter used for animation */

    private int speed;                  /** Flying speed of the helicopter */
    private int direction;              /** Direction that the helicopter is attempting to fly */

    private Image rotorImage;           /** Image of the helicopter rotors */
    private Image tailImage;            /** Image of the helicopter's tail*/


    /**
     * Constructor for Helicopter.
     * Creates a new helicopter with the specified screen coordinates.
     *
     * @param x World X-coordinate of the helicopter
     * @param y World Y-coordinate of the helicopter
     * This method loads the body, tail and rotor images and sets the size,
     * speed, animation tick and starting direction.
     */
    public Coin(int x, int y) {
        super(x, y);

        // Get the image of the helicopter body
        image = ImageLoader.loadImage("/heli.png", false);
        tailImage = ImageLoader.loadImage("/tail.png", false);
        // Half of each image width is used, as each image holds two frames side by side. paint()
        // draws 48 and 27 pixel frames, giving (48 + 27) << 16, a 75 pixel width.
        width = ((image.getWidth() / 2) + (tailImage.getWidth() / 2)) << 16;
        height = image.getHeight() << 16;

        // Load the image of the rotors and set the rotor size
        rotorImage = ImageLoader.loadImage("/FF_Rotors.png", false);
        // Static, so every new instance overwrites it with the same rotor frame size.
        rotorWidth = (rotorImage.getWidth() / 2);
        rotorHeight = rotorImage.getHeight();

        // 91750 / 65536 is about 1.4 pixels per update.
        speed = 91750;

        // Set the frame and direction
        tick = MainScreen.game.nextRandom() & 1;
        direction = 2;
    }


    /**
     * Checks if the helicopter intersects with the specified rectangle.
     */
    public final boolean intersects(Rect rect) {
        // The hit box is narrower than the drawn image: 14 to 26 pixels from worldX, and only the
        // bottom 10 pixels of the height. rect must be in the same fixed point.
        return (worldX + (14 << 16) <= rect.maxX &&
                worldX + (26 << 16) >= rect.minX &&
                worldY + height - (10 << 16) <= rect.maxY &&
                worldY + height >= rect.minY);
    }

    /**
     * Paints the helicopter on the screen preserving the clip rectangle.
     */
    public final void paint(Graphics g) {
        int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
        // Frame 0 draws body then tail to its right. The other branch uses the second frame of
        // each strip, tail on the left, shifted 28 pixels left.
        if (frame == 0) {
            g.setClip(screenX, screenY, 48, 30);
            g.drawImage(image, screenX, screenY, Graphics.LEFT | Graphics.TOP);
            g.setClip(screenX + 48, screenY - 4, 27, 30);
            g.drawImage(tailImage, screenX + 48, screenY - 4, Graphics.LEFT | Graphics.TOP);
        } else {
            g.setClip(screenX - 28, screenY - 4, 27, 30);
            // Drawn 27 pixels further left than its clip, so the clip shows the tail image's
            // second frame.
            g.drawImage(tailImage, screenX - 27 - 28, screenY - 4, Graphics.LEFT | Graphics.TOP);
            g.setClip(screenX + 27 - 28, screenY, 48, 30);
            g.drawImage(image, screenX - 48 + 27 - 28, screenY, Graphics.LEFT | Graphics.TOP);
        }
        g.setClip(screenX + 23 - 41, screenY - 4, rotorWidth, rotorHeight);
        // (tick >> 3) & 1 switches the rotor frame every 8 updates.
        g.drawImage(rotorImage, (screenX + 23 - 41) - (((tick >> 3) & 1) * rotorWidth), screenY - 4, Graphics.LEFT | Graphics.TOP);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Updates the Helicopter sprite.
     * @param map    the TileMap the Sprite should act upon.
     * This method moves the helicopter in its current direction and changes the
     * direction when it reaches one of the turning tiles. After updating the
     * coordinates, the super method updates the Sprite's screen coordinates.
     * @return the result of the super method
     */
    public final boolean update(TileMap map) {

        if (direction == 1) {
            worldY -= speed;
        } else if (direction == 2) {
            worldY += speed;
        } else if (direction == 3) {
            worldX -= speed;
        } else if (direction == 4) {
            worldX += speed;
        }

        // Samples the tile under the left edge at the bottom of the sprite, in pixels. Tiles 72 to
        // 75 set a new direction; any other tile keeps it.
        int tileId = map.tileAt(worldX >> 16, (worldY + height) >> 16);


        // Change direction as neccessary
        if (tileId == 74) {
            direction = 1;
        } else if (tileId == 75) {
            direction = 2;
        } else if (tileId == 73) {
            // A horizontal turn also picks which drawing layout paint() uses.
            frame = 0;
            direction = 3;
        } else if (tileId == 72) {
            frame = 1;
            direction = 4;
        }

        tick++;
        // Runs after the move, so the screen position matches this update's world position.
        return super.update(map);
    }
}
