/*
 * Animated text menu: each animate call, once per tick, eases rows and an arrow strip toward
 * target positions, and draw renders them where they are now. With a selection (selected not -1),
 * arrows mark the chosen row and button bits 8 and 0x10 move it with wrap-around. Without one, the
 * same held buttons scroll the list. Pressing button bit 0x20 after a short delay sends everything
 * off screen and sets state 2. isSettled then reports when that exit animation has finished.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Menu
{
    private int left;
    private int top;
    private int viewHeight;
    private int viewWidth;
    private int contentHeight;
    
    /**
     * Pixels scrolled in free-scroll mode, kept between 0 and contentHeight - viewHeight.
     */
    private int scrollOffset;
    public int selected;
    
    private String[] items;
    private int[] textWidths;
    
    /**
     * Current and target row positions in 16.16 fixed point.
     */
    private int[] itemXs;
    private int[] targetXs;
    private int[] itemYs;
    private int[] targetYs;
    
    /**
     * Shared by all menus and loaded once, together with arrowCount and totalWidth, which depend
     * only on the screen width.
     */
    private static Image arrowImage;
    private int currentY;
    private int targetY;
    private int baselineOffset;
    
    private int lastOffset;
    
    /**
     * Ticks left before button 0x20 is accepted.
     */
    private int delay;
    
    /**
     * 1 while laid out and interactive, 2 once the exit animation has begun.
     */
    private int state;
    
    private static int arrowCount;
    private static int totalWidth;
        
    private static Object soundHandle;
    
    public Menu(int x, int y, int width, int height, String[] menuItems, boolean scroll)
    {
        int spacing = 15;
        
        left = x;
        top = y;
        viewWidth = width;
        viewHeight = height;
        items = menuItems;
        
        state = 1;
        lastOffset = -1;
        
        itemXs = new int[menuItems.length];
        itemYs = new int[menuItems.length];
        targetXs = new int[menuItems.length];
        targetYs = new int[menuItems.length];
        
        textWidths = new int[menuItems.length];
        
        if (soundHandle == null)
            soundHandle = GameCanvas.loadSound("/selector");
        
        // The total content height: 15 pixels per item plus 2.
        contentHeight = menuItems.length * spacing + 2;
        
        for (int i = 0; i < menuItems.length; i++)
        {
            textWidths[i] = MainScreen.smallFont.stringWidth(menuItems[i]);
            // Rows start off screen to the left, each 20 pixels further out than the row above, so
            // they arrive staggered. Example: row 0 with 40-pixel text starts at x = -60.
            itemXs[i] = -((i + 1) * 20 + textWidths[i]) << 16;
            targetXs[i] = itemXs[i];
            // All rows start stacked at the vertical middle of the view and spread out as they
            // ease toward their targets.
            itemYs[i] = top + (viewHeight / 2) << 16;
            targetYs[i] = itemYs[i];
        }
        
        // The arrow strip starts 20 pixels below the screen and rises into place.
        currentY = (GameCanvas.screenHeight + 20) << 16;
        targetY = currentY;
        
        // Selection mode starts on row 0. A value of -1 means no selection and switches animate to
        // free scrolling.
        if (scroll)
            selected = 0;
        else
            selected = -1;
        
        if (arrowImage == null)
        {
            arrowImage = ImageLoader.loadImage("/select.png", false);
            // As many arrow copies as fit in 90% of the screen width. Example: a 240-pixel screen
            // and a 12-pixel arrow give 216 / 12 = 18 copies, 216 pixels in total.
            arrowCount = (GameCanvas.screenWidth * 90 / 100) / arrowImage.getWidth();
            totalWidth = arrowCount * arrowImage.getWidth();
        }

        // Offset that centres the arrow vertically on a text row, converted to 16.16 so it can be
        // added to itemYs.
        baselineOffset = (MainScreen.smallFont.getHeight() >> 1) - (arrowImage.getHeight() >> 1);
        baselineOffset <<= 16;
        
        delay = 10;
        
        // Computes the first targets before the first draw.
        animate();
    }
    
    public final void draw(Graphics g)
    {
        g.setColor(0xffffff);
        
        g.setClip(0, 0, 1000, 1000);
        
        // Drawn only in selection mode, centred horizontally, and before the clip narrows to the
        // view, so the arrows can lie outside it.
        if (selected != -1)
        {
            int x = GameCanvas.screenWidth / 2 - totalWidth / 2;
            for (int i = 0; i < arrowCount; i++)
            {
                g.drawImage(arrowImage, x, currentY >> 16, Graphics.LEFT | Graphics.TOP);
                x += arrowImage.getWidth();
            }
        }
        
        g.setClip(left, top, viewWidth, viewHeight);
        
        for (int i = 0; i < items.length; i++)
        {
            int rowY = itemYs[i] >> 16;
            // A row is skipped until its top is within one font height above the view, so partly
            // visible rows still draw.
            if (rowY > top - MainScreen.smallFont.getHeight())
            {
                int tab = items[i].indexOf('\t');
                // A tab splits the row into a left part at the view's left edge and a right part
                // right-aligned to the view's right edge. These rows ignore itemXs, so they do not
                // slide sideways.
                if (tab == -1)
                    g.drawString(items[i], itemXs[i] >> 16, rowY, Graphics.LEFT | Graphics.TOP);
                else
                {
                    g.drawString(items[i].substring(0, tab), left, rowY, 
                        Graphics.LEFT | Graphics.TOP);
                    
                    String suffix = items[i].substring(tab + 1);
                    g.drawString(suffix, left + viewWidth - MainScreen.smallFont.stringWidth(suffix), rowY, 
                        Graphics.LEFT | Graphics.TOP);
                }
            }
            // Once a row lies below the view, drawing stops.
            if (rowY > top + viewHeight)
                break;
        }
    }
    
    public final boolean isSettled()
    {
        // Only an exit in progress can be settled. The check covers every row's x and the arrow's
        // y, but not the rows' y values.
        if (state != 2) return false;
        
        boolean finished = true;
        
        for (int i = 0; i < itemXs.length; i++)
            if (itemXs[i] != targetXs[i])
                finished = false;
        
        if (currentY != targetY)
            finished = false;
        
        return finished;
    }
    
    public final void reset()
    {
        // Returns to the interactive state, where the layout step rebuilds targets.
        state = 1;
    }
    
    public final void animate()
    {
        int displaySpacing = 15;
        int displayOffset = 0;
        
        if (selected != -1)
        {
            // Scrolls so the middle of the selected row sits at the middle of the view, clamped to
            // the content. Example: 10 items give contentHeight 152. With viewHeight 60 and
            // selected 5, the offset is 75 + 7 - 30 = 52, within 0 to 92.
            if (contentHeight > viewHeight)
            {                        
                int row = 0;
                for (int i = 0; i < selected; i++)
                    row += displaySpacing;
                    
                displayOffset = row + displaySpacing / 2;
                
                displayOffset -= viewHeight / 2;
                if (displayOffset < 0)
                    displayOffset = 0;
                
                if (displayOffset > contentHeight - viewHeight)
                    displayOffset = contentHeight - viewHeight;
            }
            else
                displayOffset = -(viewHeight / 2 - contentHeight / 2);
            
            // The offset above uses the selection from before this press, so scrolling follows one
            // tick later.
            if ((MainScreen.game.pressedButtons & 8) != 0)
            {                
                if (TitleScreen.titleHandle == null)
                    GameCanvas.playSound(soundHandle, 1);
                
                selected--;
                if (selected < 0)
                    selected = items.length - 1;
            }
            
            if ((MainScreen.game.pressedButtons & 0x10) != 0)
            {
                if (TitleScreen.titleHandle == null)
                    GameCanvas.playSound(soundHandle, 1);
                
                selected++;
                if (selected >= items.length)
                    selected = 0;
            }
        }
        else
        {
            if (contentHeight > viewHeight)
            {
                // Free scrolling reacts to held buttons rather than new presses, moving two pixels
                // per tick.
                if ((MainScreen.game.buttons & 0x10) != 0)
                {
                    scrollOffset += 2;
                    if (scrollOffset > contentHeight - viewHeight)
                        scrollOffset = contentHeight - viewHeight;
                }
                
                if ((MainScreen.game.buttons & 8) != 0)
                {
                    scrollOffset -= 2;
                    if (scrollOffset < 0)
                        scrollOffset = 0;
                }
            }
            
            displayOffset = scrollOffset;
        }
        
        if (delay > 0)
            delay--;
            
        // Targets return to the off-screen start positions. State 2 keeps the layout step below
        // from overwriting them.
        if ((MainScreen.game.pressedButtons & 0x20) != 0 && delay == 0)
        {
            if (TitleScreen.titleHandle == null)
                GameCanvas.playSound(soundHandle, 1);
                
            for (int i = 0; i < items.length; i++)
            {
                targetXs[i] = -((i + 1) * 20 + textWidths[i]) << 16;
                targetYs[i] = top + (viewHeight / 2) << 16;
            }
            
            targetY = (GameCanvas.screenHeight + 20) << 16;
            
            state = 2;
        }
        
        switch (state)
        {
            case (1):
                int itemY = top - displayOffset;
                
                // lastOffset is set below to the y after the last row, so it generally differs
                // from this starting y. As a result, targets are rebuilt on most state-1 calls.
                if (itemY != lastOffset)
                {
                    for (int i = 0; i < items.length; i++)
                    {
                        targetYs[i] = itemY << 16;
                        itemY += displaySpacing;
                    }
                    
                    if (selected != -1)
                    {
                        for (int i = 0; i < items.length; i++)
                        {
                            // The selected row is right-aligned 5 pixels inside the arrow strip's
                            // right end. Every other row is placed 5 pixels inside its left end.
                            if (i == selected)
                                targetXs[i] = ((GameCanvas.screenWidth / 2 + totalWidth / 2 - textWidths[i] - 5) << 16);
                            else
                                targetXs[i] = ((GameCanvas.screenWidth / 2 - totalWidth / 2 + 5) << 16);
                        }
                    }
                    else
                    {
                        for (int i = 0; i < items.length; i++)
                        {
                            // Without a selection, each row is centred in the view.
                            targetXs[i] = ((left + viewWidth / 2 - textWidths[i] / 2) << 16);
                        }
                    }
                    
                    if (selected != -1)
                        targetY = itemYs[selected] + baselineOffset;
                    
                    lastOffset = itemY;
                }
        }
        
        for (int i = 0; i < items.length; i++)
        {
            // Each tick closes one eighth of the gap, and the value snaps to its target when the
            // gap before the step was under 2 pixels. Example: a 16-pixel gap shrinks by 2 pixels.
            int itemDeltaX = itemXs[i] - targetXs[i];
            if (itemDeltaX != 0)
                itemXs[i] -= itemDeltaX >> 3;
                
            if ((itemDeltaX > 0 ? itemDeltaX : -itemDeltaX) < 2 * 65536)
                itemXs[i] = targetXs[i];
                
            int itemDeltaY = itemYs[i] - targetYs[i];
            if (itemDeltaY != 0)
                itemYs[i] -= itemDeltaY >> 3;
                
            if ((itemDeltaY > 0 ? itemDeltaY : -itemDeltaY) < 2 * 65536)
                itemYs[i] = targetYs[i];
        }
        
        // The arrow eases more slowly, closing one sixteenth of its gap per tick, with the same
        // 2-pixel snap.
        int deltaY = currentY - targetY;
        if (deltaY != 0)
            currentY -= deltaY >> 4;
        
        if ((deltaY > 0 ? deltaY : -deltaY) < 2 * 65536)
            currentY = targetY;
    }
}
