/*
 * Vehicle sprite drawn from a body image, a door image and two wheels, driven by a state number.
 * State 0 shows the door, 1 bounces without it, 2 bounces with the door and drives right, and 4
 * means done. In state 2 it accelerates and moves the player by the same amount each tick until it
 * passes the map's right edge.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Van extends Sprite
{
    private Player player;
    private int speed;
    private int animTicks;
    
    private Image wheelImage;
    private Image doorImage;
    
    public int state;
    
    public Van(int x, int y, Player p)
    {
        super(x, y);
        
        player = p;
        
        image = ImageLoader.loadImage("/van.png", false);
        wheelImage = ImageLoader.loadImage("/wheel.png", false);
        doorImage = ImageLoader.loadImage("/door.png", false);
        
        width = image.getWidth() << 16;
        height = image.getHeight() << 16;
        
        // Raises the van by the wheel height plus 9 pixels above the spawn point.
        worldY += (-9 - wheelImage.getHeight()) << 16;
        
        speed = 0;
        animTicks = 0;
        
        final int stateInit = 0;
        final int stateRunning = 1;
        
        if (!MainScreen.startAtExit)
            state = stateInit;
        else
            state = stateRunning;
    }
    
    public final boolean overlaps(Rect rc)
    {
        // Tests a 16.16 rectangle, such as Player.hitBox, against the van's area from (32, 25) to
        // (53, 45) pixels. Touching edges count as overlap.
        return (worldX + 32 * 65536) <= rc.maxX && (worldX + 53 * 65536) >= rc.minX &&
            (worldY + 25 * 65536) <= rc.maxY && (worldY + 45 * 65536) >= rc.minY;
    }
    
    public final void draw(Graphics g)
    {
        int x = width >> 16;
        
        g.setClip(0, 0, 1000, 1000);
        
        final int stateInit = 0;
        final int stateRunning = 1;
        final int stateRdy = 2;
        
        int bounce = 0;
        // In states 1 and 2, the body and door drop 1 pixel in every other 8-frame block, while
        // the wheels stay put.
        if ((state == stateRdy || state == stateRunning) && (MainScreen.game.frameCount >> 3 & 1) != 0)
            bounce = 1;
        
        g.drawImage(image, screenX, screenY + bounce, Graphics.LEFT | Graphics.TOP);
        if (state == stateRdy || state == stateInit)
            g.drawImage(doorImage, screenX + 33, screenY + 3 + bounce, Graphics.LEFT | Graphics.TOP);
        
        g.drawImage(wheelImage, screenX + 17, screenY + 25, Graphics.LEFT | Graphics.TOP);
        g.drawImage(wheelImage, screenX + 58, screenY + 25, Graphics.LEFT | Graphics.TOP);
    }
    
    public final boolean isDone()
    {
        return state == 4;
    }
    
    public final void setState(int newState)
    {
        state = newState;
    }
    
    public final boolean update(TileMap level)
    {
        animTicks++;
        
        if (state == 2)
        {
            worldX += speed;
            player.worldX += speed;
                    
            // Speed grows by 3276 (0.05 pixel) per tick until it reaches at least 91750, about 1.4
            // pixels per tick.
            if (speed < 91750)
                speed += 3276;
            
            if (worldX > level.mapCols * level.tileWidth * 65536)
                state = 4;
        }
        
        return super.update(level);
    }
}
