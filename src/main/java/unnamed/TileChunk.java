package unnamed;

/**
 * A node in a singly linked list of tile data blocks.
 */
public class TileChunk
{
    public byte[] tileData;
    public byte[] flags;
    
    public int tileCount;
    
    public int width;
    public int height;
    
    public TileChunk next;
    
    public TileChunk() {}
}
