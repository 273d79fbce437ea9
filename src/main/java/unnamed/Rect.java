/*
 * Axis-aligned box stored as public min and max corner coordinates.
 */
package unnamed;

public final class Rect
{
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;
    
    public Rect()
    {
        minX = 0;
        minY = 0;
        
        maxX = 0;
        maxY = 0;
    }
}
