/*
 * Floating text sprite that rises about 0.4 pixel per tick (26214 in 16.16). After 100 ticks its
 * clip height shrinks by one pixel every other tick, and update returns false when the height
 * reaches zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Label extends Sprite
{
    private int age;
    private String text;
    
    public Label(int x, int y, String title)
    {
        super(x, y);
        
        // width and height here are plain pixels, unlike the 16.16 sprites, because paint uses them
        // directly as the clip.
        width = MainScreen.smallFont.stringWidth(title) + 4;
        height = MainScreen.smallFont.getHeight();
        
        age = 0;
        
        text = title;
    }
    
    public final boolean update(TileMap level)
    {
        worldY -= 26214;
        age++;
        
        if (age > 100 && (age & 1) == 0)
        {
            height--;
            if (height == 0) return false;
        }
        
        return super.update(level);
    }
    
    public final void paint(Graphics g)
    {
        // Clipping to the shrinking height hides the text from its bottom edge upward. The clip is
        // then widened again for later drawing.
        g.setClip(screenX, screenY, width, height);
        g.setColor(0xffffff);
        g.drawString(text, screenX, screenY, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, 1000, 1000);
    }
}
