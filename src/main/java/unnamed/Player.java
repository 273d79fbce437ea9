/*
 * Player character held at a 16.16 world position. While flying it applies thrust, gravity,
 * jumping and tile collisions. After onHit it hangs from a Coin until a jump key or death releases
 * it. init loads the images and calls setPosition, which resets motion, health and the fuel
 * display. update then runs each tick and picks the frame and screen position that draw uses.
 * Health feeds the fuel bar through displayedFuel, which eases toward it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Player
{
    public int worldX;
    public int worldY;
    /**
     * Horizontal speed in 16.16 pixels per tick, within ±65536. Negative values select the frames
     * from 12 upward.
     */
    int thrust;
    int yVelocity;
    
    public int score; 
    /**
     * Ranges from 0 to 256. At 0, movement keys are ignored and the death frame is shown.
     */
    public int health;
    public int takes;
    public boolean landed;
    
    /**
     * Health value currently shown by the bar, moved toward health a little each tick.
     */
    private int displayedFuel;
    
    public Rect hitBox;
    
    private int facing;
    private int walkTicks;
    private int hitOffset;
    
    /**
     * Index of a 32-pixel-wide frame. Frames 0 to 7 come from imageIdle, and 8 and up come from
     * imageAlt when it is loaded.
     */
    private int frameIndex;
    private final int frameRiseBig = 8;
    private final int frameRiseSmall = 9;
    private final int frameHoverRight = 10; 
    private final int frameLandRight = 11;
    private final int frameIdleLeft = 12;
    private final int frameWalkLeft = 13;
    private final int frameFallBig = 20;
    private final int frameFallSmall = 21;
    private final int frameHoverLeft = 22;
    private final int frameLandLeft = 23;
    private final int frameDead = 24;
    
    /**
     * state holds stateFlying or stateHovering. animState reuses those two constants as a side
     * flag: stateHovering after positive thrust, stateFlying after negative. stateStart and
     * stateDying share value 1, and stateLanded shares value 2.
     */
    private final int stateStart = 1;
    private final int stateHovering = 2;
    private int state;
    private final int stateIdle = 0;
    private final int stateFlying = 1;
    
    private int animState;
    private final int idleDelay = 1200;
    private final int stateDying = 1;
    private final int stateLanded = 2;
    
    /**
     * Idle countdown. Any held button resets it to idleDelay, and below zero it drives the idle
     * animation.
     */
    private int timer;
    private Object soundHandle;
    
    private Coin hitSource;
    
    private int tiltLimit;
    private int fuelBarMax;
    private int fuelBarWidth;
    
    private Image imageIdle;
    private Image imageAlt;
    private Image hudImage;
    
    private int fontHeight;
    
    private GameCanvas game;
    
    private SpriteList sprites;
    
    public int tilt;
    private int tileAtFeet;
    
    public int scoreX;
    public int scoreY;
    /**
     * Rightmost allowed worldX in 16.16. It is not assigned within this class.
     */
    public int maxX;
    private int screenX;
    private int screenY;
    private int hudX;
    private int hudY;
    
    private int scoreWidth;
    
    public Player(GameCanvas gc, SpriteList spriteList)
    {
        game = gc;
        sprites = spriteList;
        
        hitBox = new Rect();
        
        tiltLimit = GameCanvas.screenHeight / 4;
        // Box width fits the widest score, matching the 9,999,999 cap in addScore.
        scoreWidth = MainScreen.smallFont.stringWidth(" $ 9.999.999 ");
        fontHeight = MainScreen.smallFont.getHeight();
        
        scoreX = GameCanvas.screenWidth - 5 - scoreWidth;
        scoreY = GameCanvas.screenHeight - 5 - fontHeight;
        
        hudX = 5;
        
        soundHandle = GameCanvas.loadSound("/heli");
    }
    
    public final void addScore(int change)
    {
        score += change;
        if (score > 9999999)
            score = 9999999;
    }
    
    public final void changeHealth(int change)
    {
        // While MainScreen.invincible is set, health changes are ignored altogether.
        if (MainScreen.invincible == true) return;
        
        health += change;
        if (health < 0) health = 0;
        else if (health > 256) health = 256;
    }
    
    public final void onHit(Coin c)
    {
        // A player already hanging ignores further hits, so the first coin is kept.
        if (state != stateHovering)
        {            
            GameCanvas.playSound(soundHandle, 1);
        
            facing = c.frame;
            // Horizontal gap between the player's centre, 16 px in, and the coin's anchor, 23 px
            // in. Example: player at 100 px and coin at 90 px gives 116 - 113 = 3 px.
            hitOffset = (worldX + 16 * 65536) - (c.worldX + 23 * 65536);
            hitSource = c;
            state = stateHovering;
        }
    }
    
    public final void draw(Graphics g)
    {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        
        if (fuelBarWidth > 0)
        {        
            g.setColor(0xff0000);
            int x = GameCanvas.screenWidth * 5 / 100;
        
            // Above half, the first half of the bar is red and the rest cyan. At or below half,
            // the whole bar is red.
            if (fuelBarWidth > fuelBarMax / 2)
            {
                g.fillRect(x, 6, fuelBarMax / 2, 6);                                
                x += fuelBarMax / 2;
                g.setColor(0x00ffff);                
                g.fillRect(x, 6, fuelBarWidth - fuelBarMax / 2, 6);
            }
            else
                g.fillRect(x, 6, fuelBarWidth, 6);
            
            g.setColor(0x000000);
            g.drawRect(GameCanvas.screenWidth * 5 / 100, 6, fuelBarMax, 6);
        }
        
        int x = hudX;
        int y = hudY;
        for (int i = 0; i < takes; i++)
        {
            g.drawImage(hudImage, x, y, Graphics.LEFT | Graphics.TOP);
            x += hudImage.getWidth() + 4;
        }
        
        g.setClip(0, 0, 1000, 1000);
        
        g.setColor(0x000000);
        g.fillRect(scoreX - 1, scoreY - 1, scoreWidth + 1, fontHeight + 1);
        g.setColor(0xffff00);
        g.drawRect(scoreX - 1, scoreY - 1, scoreWidth + 1, fontHeight + 1);
        
        g.setColor(0x0fffffff);
        g.drawString(" $ " + score, scoreX, scoreY + 1, Graphics.TOP | Graphics.LEFT);
        
        // Frames sit side by side in 32x32 cells. Clipping to one cell and shifting the sheet left
        // by frameIndex * 32 shows just that frame.
        g.setClip(screenX, screenY, 32, 32);
        
        if (imageAlt == null)
            g.drawImage(imageIdle, screenX - frameIndex * 32, screenY, Graphics.LEFT | Graphics.TOP);
        else
        {
            // With a second sheet, frames 8 and up come from imageAlt, re-indexed from 0.
            if (frameIndex >= 8)
            {
                g.drawImage(imageAlt, screenX - (frameIndex - 8) * 32, screenY, Graphics.LEFT | Graphics.TOP);
            }
            else
                g.drawImage(imageIdle, screenX - frameIndex * 32, screenY, Graphics.LEFT | Graphics.TOP);
        }
        
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }
    
    public final void init()
    {
        imageIdle = ImageLoader.loadImage("/FF_Guy.png", false);
        imageAlt = ImageLoader.loadImage("/FF_Guy2.png", false);
        hudImage = ImageLoader.loadImage("/FF_Take.png", false);
        
        hudY = GameCanvas.screenHeight - hudImage.getHeight() - 5;
        
        worldX = 0;
        worldY = 0;  
        
        score = 0;
        takes = MainScreen.takes;
        frameIndex = 0;
        
        fuelBarMax = GameCanvas.screenWidth * 90 / 100;
        fuelBarWidth = 0;
        
        timer = idleDelay;
        
        setPosition(worldX, worldY);
    }
    
    public final void setPosition(int x, int y)
    {
        worldX = x;
        worldY = y;
        
        thrust = 0;
        yVelocity = 0;
        health = 256;
        tilt = 0;
        displayedFuel = 128;
        landed = false;
        walkTicks = 0;
        
        animState = stateHovering;
        state = stateFlying;
    }
    
    public final int probeHead(TileMap level, Rect box)
    {
        // Samples the tile 4 pixels above the feet at x + 15. If that tile is 0, it samples 4
        // pixels below the top instead. box receives the last point probed, in pixels.
        box.minX = (worldX >> 16) + 15;
        box.minY = (worldY >> 16) + 32 - 4;
        int tile = level.tileAt(box.minX, box.minY);
        
        if (tile != 0) return tile;
        else
        {
            box.minX = (worldX >> 16) + 15;
            box.minY = (worldY >> 16) + 4;
            return level.tileAt(box.minX, box.minY);
        }
    }
    
    public final int probeFeet(TileMap level, Rect box)
    {
        // Same point as probeHead's first sample, but at the feet, 32 pixels below the top.
        box.minX = (worldX >> 16) + 15;
        box.minY = (worldY >> 16) + 32;
        return level.tileAt(box.minX, box.minY);
    }
    
    public final void update(TileMap level, boolean allowMovement)
    {
        switch (state)
        {
            case (stateFlying):
                updateFlying(level);
                break;
                
            case (stateHovering):
                timer = idleDelay;
                    
                // When the coin changes frame, the offset is mirrored, so the player swaps to the
                // other side of the coin's anchor.
                if (facing != hitSource.frame)
                {
                    hitOffset = -hitOffset;
                    facing = hitSource.frame;
                }
                    
                if (hitSource.frame == 0)
                    frameIndex = frameHoverLeft;
                else
                    frameIndex = frameHoverRight;
                    
                // Inverse of the offset stored in onHit, so the player tracks the coin, with its
                // top at the coin's bottom.
                worldX = hitSource.worldX + 23 * 65536 + (hitOffset - 16 * 65536);
                worldY = hitSource.worldY + hitSource.height;
                    
                boolean keyPressed;
                    
                // jump keys, the layout depends on the device
                if (MainScreen.deviceType == 1)
                    keyPressed = (game.pressedButtons & 0xb420) != 0;
                else
                    keyPressed = (game.pressedButtons & 0x3c20) != 0;
                
                // Release starts a fall at 1 pixel per tick.
                if (keyPressed || health <= 0)
                {
                    yVelocity = 65536;
                    state = stateFlying;
                }
        }
        
        // Tilt moves 2 per tick toward ±tiltLimit while button 0x10 or 8 is held, and back toward
        // 0 otherwise. It starts at 0 and moves only in steps of 2, so it returns exactly to 0.
        if (allowMovement && (game.buttons & 0x10) != 0 && health > 0)
        {
            if (tilt < tiltLimit)
                tilt += 2;
        }
        else if (allowMovement && (game.buttons & 8) != 0 && health > 0)
        {
            if (tilt > -tiltLimit)
                tilt -= 2;
        }
        else
        {
            if (tilt < 0)
                tilt += 2;
            else if (tilt > 0)
                tilt -= 2;
        }
        
        // Position is kept at least 1 pixel from the top and left and at most maxX. Passing the
        // bottom of the last map row sets health to 0.
        if (worldX < 1 * 65536)
            worldX = 1 * 65536;
        
        if (worldY < 1 * 65536)
            worldY = 1 * 65536;
        
        if (worldX >= maxX)
            worldX = maxX;
            
        if (worldY >= level.mapRows * level.tileHeight * 65536)
            health = 0;
        
        // The subtraction happens before the shift, so the scroll values are 16.16 as well.
        screenX = worldX - level.getScrollX() >> 16;
        screenY = worldY - level.getScrollY() >> 16;
    }
    
    public final void updateFlying(TileMap level)
    {
        if (game.buttons != 0)
            timer = idleDelay;
        
        // Buttons in 0x10402 push thrust by -6553 (about 0.1 pixel) per tick and run frames 13 to
        // 19, changing every 8 ticks.
        boolean keyPressed = (game.buttons & 0x10402) != 0;
        
        if (keyPressed && health > 0)
        {
            thrust -= 6553;
            if (thrust < -65536)
                thrust = -65536;
            
            walkTicks++;            
            frameIndex = frameWalkLeft + (walkTicks >> 3) % 7;
        }
        else
        {
            if (MainScreen.deviceType == 1)
                keyPressed = (game.buttons & 0x6004) != 0;
            else
                keyPressed = (game.buttons & 0x8804) != 0;
            
            if (keyPressed && health > 0)
            {
                thrust += 6553;
                if (thrust > 65536)
                    thrust = 65536;
                
                walkTicks++;
                frameIndex = 1 + (walkTicks >> 3) % 7;
            }
            else
            {
                // With no thrust key, speed decays by 9830 per tick. When it crosses zero it is
                // set to 0 and that side's standing frame is shown. Example: from 65536 this takes
                // 7 ticks.
                if (thrust > 0)
                {
                    thrust -= 9830;
                    if (thrust < 0)
                    {
                        walkTicks = 0;
                        frameIndex = 0;
                        thrust = 0;
                    }
                }
                else if (thrust < 0)
                {
                    thrust += 9830;
                    if (thrust > 0)
                    {
                        walkTicks = 0;
                        frameIndex = frameIdleLeft;
                        thrust = 0;
                    }
                }
            }
        }
        
        if (thrust > 0) animState = stateHovering;
        else if (thrust < 0) animState = stateFlying;
        else
        {
            if (animState == stateFlying)
                frameIndex = frameIdleLeft;
            else
                frameIndex = 0;
        }
        
        // jump keys, the layout depends on the device
        if (MainScreen.deviceType == 1)
            keyPressed = (game.pressedButtons & 0xb420) != 0;
        else
            keyPressed = (game.pressedButtons & 0x3c20) != 0;
        
        // Jumping needs landed. Otherwise gravity adds 6553 per tick while speed is under 4 pixels
        // per tick, so the last step can pass that limit slightly.
        if (landed && keyPressed && health > 0)
        {
            // Jump speed is 4.5 pixels/tick (294912) with highJump set, otherwise 3.5
            // (229376).
            if (MainScreen.highJump)
                yVelocity = -294912;
            else
                yVelocity = -229376;
            
            landed = false;
        }
        else
        {
            if (yVelocity < 262144)
                yVelocity += 6553;
        }
        
        if (yVelocity < 0) //- (rising)
        {
            // While rising, a horizontal speed under 19660 (0.3 pixel) in either direction picks
            // the small frame. Faster speeds pick the big one.
            if (thrust < 19660 && thrust > -19660)
            {
                if (animState == stateFlying)
                    frameIndex = frameFallSmall;
                else
                    frameIndex = frameRiseSmall;
            }
            else
            {
                if (animState == stateFlying)
                    frameIndex = frameFallBig;
                else
                    frameIndex = frameRiseBig;
            }
        }
        else if (yVelocity > 65536)
        {
            // Falling faster than 1 pixel per tick shows the landing frame and clears landed, so
            // jumps are refused from then on.
            if (animState == stateFlying)
                frameIndex = frameLandLeft;
            else
                frameIndex = frameLandRight;
            landed = false;
        }
        
        // A dead player sinks at a fixed 0.4 pixel per tick and is no longer caught by floors.
        if (health <= 0)
            yVelocity = 26214;
        
        worldY += yVelocity;
        
        tileAtFeet = level.tileAt((worldX >> 16) + 15, (worldY >> 16) + 32);
        // A tile whose flags have bit 1 set stops a falling or resting player at the feet point (x
        // + 15, y + 32).
        if ((TileMap.tileFlags[tileAtFeet] & 1) != 0 && yVelocity >= 0 && health > 0)
        {
            // snap the feet onto the top of the tile
            worldY = ((worldY >> 16) + 32) / level.tileHeight * level.tileHeight - 32;
            worldY <<= 16;
            yVelocity = 0;
            landed = true;
        }
        
        worldX += thrust;
        
        int gx = worldX >> 16;
        int gy = (worldY >> 16) + 16;
        
        // The left and right edges are probed at mid-height and at the last pixel row. A blocked
        // side pushes the player 1 pixel away, but only while not rising.
        int t0 = level.tileAt(gx, gy);
        int t1 = level.tileAt(gx, (worldY >> 16) + 32 - 1);
        
        int t2 = level.tileAt((worldX >> 16) + 32 - 1, gy);
        int t3 = level.tileAt((worldX >> 16) + 32 - 1, (worldY >> 16) + 32 - 1);
        
        if ((((TileMap.tileFlags[t0] & 1) != 0) || ((TileMap.tileFlags[t1] & 1) != 0)) && yVelocity >= 0)
            worldX += 1 * 65536;
        if ((((TileMap.tileFlags[t2] & 1) != 0) || ((TileMap.tileFlags[t3] & 1) != 0)) && yVelocity >= 0)
            worldX -= 1 * 65536;
        
        // Standing on a tile with flag bit 4 costs 1 health per tick.
        if ((TileMap.tileFlags[tileAtFeet] & 4) != 0)
            health--;
        
        // Hit box in 16.16, covering 5 to 22 pixels across and 1 to 30 pixels down from the
        // top-left.
        hitBox.minX = worldX + 5 * 65536;
        hitBox.minY = worldY + 65536;
        hitBox.maxX = worldX + 22 * 65536;
        hitBox.maxY = worldY + 30 * 65536;
        
        // The shown fuel climbs 1 per tick but falls by a quarter of the gap, at least 1. Bar
        // width is fuelBarMax * displayedFuel / 256. Example: 128 on a 216-pixel bar gives 108.
        if (displayedFuel < health)
        {
            displayedFuel++;
            fuelBarWidth = fuelBarMax * displayedFuel >> 8;
        }
        else if (displayedFuel > health && displayedFuel > 0)
        {
            int interval = (displayedFuel - health) >> 2;
            if (interval == 0) interval = 1;
            displayedFuel -= interval;
            fuelBarWidth = fuelBarMax * displayedFuel >> 8;
        }
        
        // After idleDelay ticks without input, frames 25 and 26 alternate, with 26 shown for 12 of
        // every 32 ticks. Once the timer passes -240, the countdown restarts.
        if (timer-- <= 0)
        {
            frameIndex = 25;
            
            if ((timer & 31) >= 20)
                frameIndex++;
            
            if (timer < -240)
                timer = idleDelay;
        }
        
        if (health <= 0)
            frameIndex = frameDead;
    }
}
