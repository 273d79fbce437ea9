/*
 * Patrolling enemy sprite that walks one pixel per tick in 16.16 coordinates, left in mode 1 and
 * right in mode 2. In mode 3 it stands still on frame 3. When tile 73 lies under its bottom
 * centre, it pauses for 10 ticks and then walks left. Tile 72 gives the same pause, then it walks
 * right.
 */
package unnamed;

public final class Dog extends Sprite
{
    private int ticks;
    
    private int mode;
    private int nextMode;
    private int pauseTicks;
    
    public Dog(int x, int y)
    {
        super(x, y);
        
        image = ImageLoader.loadImage("/FF_Bad_Dog.png", false);
        
        width = 40 * 65536;
        height = image.getHeight() << 16;
        // Moves the sprite so its bottom edge sits 16 pixels below the spawn y.
        worldY += 16 * 65536 - height;
        
        // Random start phase from 0 to 15, so dogs spawned together do not animate in step.
        ticks = MainScreen.game.nextRandom() & 15;
        
        mode = 1;
    }
    
    public final boolean update(TileMap level)
    {
        ticks++;
        
        if (mode == 1)
        {
            frame = 0 + (ticks >> 3) % 3;
            worldX -= 65536;
        }
        else if (mode == 2)
        {
            frame = 4 + (ticks >> 3) % 3;
            worldX += 65536;
        }
        else
            frame = 3;
        
        // Tiles are not sampled during a pause. The tick after it ends, the dog moves a pixel and
        // samples again, so it can pause again until it has walked off the marker tile.
        if (pauseTicks > 0)
        {
            pauseTicks--;
            if (pauseTicks == 0)
                mode = nextMode;
        }
        else
        {
            int tile;
            tile = level.tileAt((worldX + (width >> 1)) >> 16, (worldY + height - 1) >> 16);
        
            if (tile == 73)
            {
                mode = 3;
                nextMode = 1;
                pauseTicks = 10;
            }
            else if (tile == 72)
            {
                mode = 3;
                nextMode = 2;
                pauseTicks = 10;
            }
        }
        
        return super.update(level);
    }
}
