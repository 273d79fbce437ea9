package unnamed;

/**
 * Two states: 1 swims back and forth on the water line, 2 is a jump under gravity that ends back
 * at the water line.
 */
public final class Bomb extends Sprite {
    private int direction;              /** Direction that the croc is facing. Right = 1, Left = -1*/


    private int velocityY;              /** Change in Y-coordinate per update() call on the Bomb (fixed point) */

    private int cycleLength;            /** Length of a cycle, in frames */

    private int waitTimer;               /** Counter that keeps the croc in the water before it jumps */
    private int state;                   /** Determines what state the croc is currently in */
    private int waterLevel;              /** The croc's default height as it floats in the water */

    private int tick;                   /** Counter used for animation */

    private SpriteList effects;         /** List of current visual effects */


    /**
     * Constructor for Bomb.
     * Creates a new Bomb with the specified screen coordinates.
     *
     * @param x     The X-coordinate of the Bomb
     * @param y     The Y-coordinate of the Bomb
     * @param delay Extra frames before the Bomb first jumps out of the water
     * @param list  The list of current visual effects
     */
    public Bomb(int x, int y, int delay, SpriteList list) {
        super(x, y);


        image = ImageLoader.loadImage("/FF_Bad_Croc.png", false);
        // Frames are 16 pixels wide: 0 and 1 moving left, 2 and 3 jumping, 4 and 5 moving right.
        width = 16 << 16;
        height = image.getHeight() << 16;

        effects = list;                 // set the effects list

        // 0 to 15, so instances do not animate in step.
        tick = MainScreen.game.nextRandom() & 0xf;  // Set animation tick

        direction = -1;                             // Set direction
        // The first jump comes after 200 + delay updates; later jumps wait 300.
        waitTimer = 200 + delay;                      // Set Timer
        waterLevel = y;                             // Set floating height

        cycleLength = 8 * 60;    // Set cycle length
        state = 1;                                  // set state to in the water

    }

    /**
     * This method handles the state changes of the Bomb as well as the movement.
     */
    public final boolean update(TileMap map) {
        tick++;
        // State 2 is when the croc is jumping up out of the water from the waterlevel
        if (state == 2) {

            frame = 2 + ((tick >> 2) & 1);   // set jumping animation frame
            // 13107 / 65536 is about 0.2 pixels per update added each update. From the -4 pixel
            // start this rises for about 20 updates, about 40 pixels, and lands about 40 updates
            // after takeoff.
            velocityY += 13107;			            // Velocity is increased by gravity each frame.
            worldY += velocityY;		            // Velocity is added to the height, simulating gravity

            // waterLevel is in whole pixels, so it is shifted to compare with the fixed point
            // worldY.
            if (worldY >= (waterLevel << 16))       // If the croc's head is below water level (i.e. the croc has completed its jump)
            {
                worldY = (waterLevel << 16);        // Mark the croc as floating by setting its Y coordinate to base water level
                state = 1;                          // Set State to Croc in the water

                int animation[] = {0, 1, 2};
                int animationTimes[] = {10, 10, 10};
                // The splash starts 10 pixels above the landing point.
                effects.add(new AnimatedSprite(worldX >> 16, (worldY >> 16) - 10, "/FF_Splashes.png", 16, 7, animation, animationTimes, false));

                waitTimer = 300;                       // Set Timer
            }
        }
        // State 1 is when the croc is fully submerged in the water. It will move left and right
        else if (state == 1) {
            // Update the animation and move the croc
            if (direction < 0) {
                worldX -= (1 << 16);        // Moves left
                // Turns 200 pixels left of the scroll position or 400 to its right. The early
                // return skips the water check and the timer for that update.
                if ((worldX >> 16) <= map.scrollX - 200)   // if Bomb has strayed too far from the screen
                {
                    direction = 1;            // direction is reversed
                    return super.update(map);
                } else
                    frame = 0 + ((tick >> 3) & 1);            // Animation changes
            } else if (direction > 0) {
                worldX += (1 << 16);        // Moves right

                if ((worldX >> 16) >= map.scrollX + 400)   // If Bomb has strayed too far from the screen
                {
                    direction = -1;           // Change direction
                    return super.update(map);
                } else
                    frame = 4 + ((tick >> 3) & 1);            // Animation changes
            }

            // Retrieve the tile that the Bomb is standing on to determine if it should turn back
            int pixelX = worldX >> 16;
            int pixelY = worldY >> 16;

            // Probes 1 pixel beyond each side of the 16 pixel body, at its top row. Off the map
            // tileAt gives -1, which is not water.
            int tile_left = map.tileAt(pixelX - 1, pixelY);         // Tile left of the croc
            int tile_right = map.tileAt(pixelX + 16 + 1, pixelY);   // Tile right of the croc

            // Any tile but water, 68 and 69, on the side it is heading to turns it around.
            if (direction < 0 && (tile_left != 68 && tile_left != 69))  // if croc is not over water and is trying to move left
                direction = 1;                                          // Changes direction to right
            if (direction > 0 && (tile_right != 68 && tile_right != 69)) // if croc is not over water and is trying to move right
                direction = -1;                                          // Changes direction to left

            // After the croc has been in the water for a while, it jumps out of the water
            waitTimer--;
            if (waitTimer <= 0) {
                // the croc will launch up into the air by setting the initial force
                velocityY = -(4 << 16);
                state = 2;
            }

        }
        return super.update(map);
    }
}
