/*
 * Enemy sprite that walks 0.8 pixel per tick (52428 in 16.16), left in mode 1 and right in mode 2.
 * Tile 72 under its bottom-left corner turns it right, and tile 73 turns it left. After 300 ticks
 * of walking it pauses in mode 3 for a random 180 to 360 ticks, then resumes in a random
 * direction.
 */
package unnamed;

public final class Scorpion extends Sprite
{
    private int ticks;
    
    private int mode;
    private int nextMode;
    private int pauseTicks;
    
    public Scorpion(int x, int y)
    {
        super(x, y);
        
        image = ImageLoader.loadImage("/FF_Scorp.png", false);
        
        width = 16 * 65536;
        height = image.getHeight() << 16;
        worldY += 16 * 65536 - height;
        
        ticks = MainScreen.game.nextRandom() & 15;
        
        pauseTicks = 5 * 60;
        mode = 1;
    }
    
    public final boolean update(TileMap level)
    {
        ticks++;
        
        if (mode == 1 || mode == 2)
        {
            pauseTicks--;
            
            if (pauseTicks <= 0)
            {
                // (3 + 0..3) * 60 gives 180, 240, 300 or 360 ticks. nextMode only decides which
                // way the paused frames face.
                pauseTicks = (3 + (MainScreen.game.nextRandom() & 3)) * 60;
                nextMode = mode;
                mode = 3;
            }
        }
        
        if (mode == 1)
        {
            frame = 0 + (ticks >> 3) % 3;
            worldX -= (65536 * 4) / 5;
            
            int tile = level.tileAt(worldX >> 16, (worldY + height - 1) >> 16);
            
            if (tile == 72)
                mode = 2;
        }
        else if (mode == 2)
        {
            frame = 3 + (ticks >> 3) % 3;
            worldX += (65536 * 4) / 5;
            
            int tile = level.tileAt(worldX >> 16, (worldY + height - 1) >> 16);
            
            if (tile == 73)
                mode = 1;
        }
        else if (mode == 3)
        {
            // While paused, frames advance every 32 ticks instead of every 8.
            if (nextMode == 1)
                frame = 0 + (ticks >> 5) % 3;
            else
                frame = 3 + (ticks >> 5) % 3;
            
            pauseTicks--;
            if (pauseTicks <= 0)
            {                
                pauseTicks = 5 * 60;
                if ((MainScreen.game.nextRandom() & 1) == 0)
                    mode = 1;
                else
                    mode = 2;
            }
        }
        
        return super.update(level);
    }
}
