package unnamed;

/**
 * A node in a singly linked list of tile animations.
 */
public class TileChunk
{
    public byte[] times;
    public byte[] frames;
    
    public int countdown;
    
    public int frameIndex;
    public int tile;
    
    public TileChunk next;
    
    public TileChunk() {}
}
