package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

     /**
 * The TileMap class stores and manages a Tile-based map.
 */
     
public final class TileMap {

    /**
     * Indexed by tile id, with 84 entries, and its length also sizes tileRemap. drawImage skips
     * tiles whose flags have bit 2 set.
     */
    public static final byte[] tileFlags = {
            0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0,
            1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0,
            1, 1, 1, 1, 1, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            2, 2, 2, 0, 0, 0, 2, 0, 2, 2, 2, 2, 0, 0, 0, 0,
            2, 2, 2, 2
    };

    public int tileWidth;           /** Width of an individual tile, in pixels */
    public int tileHeight;          /** Height of an individual tile, in pixels */

    public int mapCols;                 /** The number of columns in the tile map */
    public int mapRows;                 /** The number of rows in the tile map */

    public byte tiles[][];          /** The tile map */
    public int backgroundColor;     /** The background color of the tile map */

    public int scrollX;             /** Current X-coordinate of the scroll position */
    public int scrollY;             /** Current Y-coordinate of the scroll position */
    private boolean clampX;         /** Whether the X scroll position is left unrestricted by the map's bounds */
    private boolean clampY;         /** Whether the Y scroll position is left unrestricted by the map's bounds */


    private Image tilesetImage;       /** Image to draw*/

    private short[][] tileOffsets;       /** Offset of each tile within the tile image: [0] is the offset X, [1]
     is the offset Y */

    private TileChunk animations;               /** List of current tile animations */
    private byte[] tileRemap;           /** Translate table for animated tiles */

    public int viewWidth;           /** Width of the viewing area into the tile map */
    public int viewHeight;          /** Height of the viewing area into the tile map */


    /**
     * Constructor for TileMap.
     * Loads and initializes a tile map from a bitmapped image made of equally sized tiles.
     *
     * @param mapFileName          File name of the source map file
     * @param tileFileName         File name of the source tile image
     * @param viewWidth        Width of the viewing area into the tile map
     * @param viewHeight       Height of the viewing area into the tile map
     * @param tileWidth        Width of an individual tile
     * @param tileHeight       Height of an individual tile
     */

    TileMap(String mapFileName, String tileFileName,
            int tileWidth, int tileHeight,
            int viewWidth, int viewHeight) {
        // Load the map from the resource file
        InputStream in = getClass().getResourceAsStream(mapFileName);
        // 24-byte header: map width in bytes 0 to 3 and height in bytes 4 to 7, little-endian. The
        // rest of the header is not used. Tiles follow as one byte each, row by row.
        byte r[] = new byte[24];

        try {
            in.read(r);
        }
        // ignore
        catch (Exception e) {
        }
        int mapWidth = readUnsigned(r, 0, 4);

        int mapHeight = readUnsigned(r, 4, 4);

        tiles = new byte[mapHeight][mapWidth];

        byte one[] = new byte[1];
        for (int y = 0; y < mapHeight; y++) {
            try {
                for (int x = 0; x < mapWidth; x++) {
                    in.read(one);
                    tiles[y][x] = one[0];
                }

            }
            // ignore
            catch (Exception e) {
            }

        }

        try {
            in.close();
        }
        // ignore
        catch (Exception e) {
        }

        // Load the tile image
        tilesetImage = ImageLoader.loadImage(tileFileName, false);

        // Set the map variables and create the tile cache
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;

        // Tile ids number the tileset grid row by row. Example: a 128 pixel wide image of 16 pixel
        // tiles has 8 per row, so id 10 sits at (32, 16).
        int tileCountX = tilesetImage.getWidth() / tileWidth;
        int tileCountY = tilesetImage.getHeight() / tileHeight;

        tileOffsets = new short[(tileCountX * tileCountY)][2];

        int index = 0;
        for (int y = 0; y < tileCountY; y++)
            for (int x = 0; x < tileCountX; x++) {
                tileOffsets[index][0] = (short) (x * tileWidth);
                tileOffsets[index][1] = (short) (y * tileHeight);

                index++;
            }

        // Create the tile animation translate table
        tileRemap = new byte[(tileFlags.length)];

        for (int i = 0; i < tileRemap.length; i++)
            tileRemap[i] = (byte) (i & 0xFF);

        this.mapCols = mapWidth;
        this.mapRows = mapHeight;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        scrollX = 0;
        scrollY = 0;

        clampX = false;
        clampY = false;

        // 0xffffffff (-1) means no background fill in drawImage.
        backgroundColor = 0xffffffff;
    }

    /**
     * Draws the tile map to the specified Graphics object.
     *
     * @param g The Graphics to use for drawing the tile map
     * @param x The X-coordinate of the view's upper-left corner
     * @param y The Y-coordinate of the view's upper-left corner
     */

    public final void draw(Graphics g, int x, int y) {
        g.setClip(x, y, viewWidth, viewHeight);
        drawImage(g, x, y, x + viewWidth, y + viewHeight);
        // A 1000 by 1000 clip so drawing after the map is not confined to the view.
        g.setClip(0, 0, 1000, 1000);
    }

    /**
     * Returns the current X-coordinate of the map's scroll position.
     *
     * @return The X coordinate of the scroll position (fixed point)
     */
    public final int getScrollX() {
        // Scroll is kept in whole pixels; the getters convert to 16.16 for sprite math.
        return scrollX << 16;
    }

    /**
     * Returns the current Y-coordinate of the map's scroll position.
     *
     * @return The Y coordinate of the scroll position (fixed point)
     */
    public final int getScrollY() {
        return scrollY << 16;
    }

    /**
     * Returns the tile ID that the specified X and Y coordinates
     * refer to within the tile map.
     *
     * @param x X-coordinate of the tile location
     * @param y Y-coordinate of the tile location
     * @return The tile ID of the specified tile
     */
    public final int tileAt(int x, int y) {
        if (x < 0 || y < 0)
            return -1;

        // Past the end, coordinates wrap. Example: 20 columns of 16 pixels, x = 330 gives column
        // 20 % 20 = 0. Negative coordinates return -1 above.
        x = (x / tileWidth) % mapCols;
        y = (y / tileHeight) % mapRows;

        return tiles[y][x] & 0xFF;
    }


    /**
     * Draws the tile map in the specified rectangular region.
     * Only the tiles that are specified in the region will be drawn to the screen.
     *
     * @param g The graphics to use to draw the tiles
     * @param x The X-coordinate of the rectangular region's upper-left corner
     * @param y The Y-coordinate of the rectangular region's upper-left corner
     * @param x2    The X-coordinate of the rectangular region's lower-right corner
     * @param y2    The Y-coordinate of the rectangular region's lower-right corner
     */
    private void drawImage(Graphics g, int x, int y, int x2, int y2) {
        if (backgroundColor != 0xffffffff) {
            g.setColor(backgroundColor);
            g.fillRect(x, y, x2 - x, y2 - y);
        }

        // Backs up to the tile boundary at or left of x. Example: scrollX 37, x 0 and 16 pixel
        // tiles start drawing at -5, at map column (37 - 5) / 16 = 2.
        int firstCol = (x) - ((scrollX + (x)) % tileWidth);
        int mapX = ((scrollX + firstCol) / tileWidth);
        int curX = firstCol;
        mapX %= mapCols;

        int firstRow = (y) - ((scrollY + (y)) % tileHeight);
        int mapY = ((scrollY + firstRow) / tileHeight);
        int curY = firstRow;
        mapY %= mapRows;

        int curCol;
        while (curY < y2) {
            curCol = mapX;
            curX = firstCol;

            while (curX < x2) {
                // Tile 0 and tiles with flag bit 2 are not drawn, leaving the background; the
                // column still advances.
                int ind = tiles[mapY][curCol] & 0xFF;

                // Check the flags of the current tile to see if it should be drawn
                if (ind == 0 || (tileFlags[ind] & 2) != 0)
                    curCol++;
                else {
                    // If the index is out of bounds, return
                    if (ind > tileRemap.length)
                        return;

                    // Drawing goes through the remap table, so animation changes what is shown
                    // without touching tiles.
                    byte remap = tileRemap[tiles[mapY][curCol] & 0xFF];

                    g.setClip(curX, curY, tileWidth, tileHeight);
                    g.drawImage(tilesetImage,
                            curX - tileOffsets[remap][0],
                            curY - tileOffsets[remap][1],
                            Graphics.LEFT | Graphics.TOP);

                    curCol++;
                }

                curX += tileWidth;
                // Columns and rows wrap, so the map repeats past its right and bottom edges.
                if (curCol >= mapCols)
                    curCol = 0;
            }
            curY += tileHeight;
            mapY++;
            if (mapY >= mapRows)
                mapY = 0;
        }
    }


    /**
     * Sets the scroll position to the specified (fixed-point)
     * coordinates. The coordinates will be restricted to the map's bounds
     * on each axis that is not clamped.
     * @param x The new X-coordinate of the scroll position (fixed point)
     * @param y The new Y-coordinate of the scroll position (fixed point)
     */
    public final void setScroll(int x, int y) {
        // Input is 16.16 and stored as whole pixels; the fraction is dropped.
        x = x >> 16;
        y = y >> 16;

        // If the map is not clamped in the X-axis, adjust the view
        // so that it doesn't extend over the edge of the map
        if (clampX == false) {
            if (x < 0) x = 0;
            // Example: 20 columns of 16 pixels with a 176 pixel view give a maximum of 144. If the
            // map is narrower than the view, this check runs last and leaves x negative.
            if (x > (mapCols * tileWidth) - viewWidth)
                x = (mapCols * tileWidth) - viewWidth;
        }

        // If the map is not clamped in the Y-axis, adjust the view
        // so that it doesn't extend over the edge of the map
        if (clampY == false) {
            if (y < 0) y = 0;
            if (y > (mapRows * tileHeight) - viewHeight)
                y = (mapRows * tileHeight) - viewHeight;
        }

        scrollX = x;
        scrollY = y;
    }

    /**
     * Adds the specified tile animation to the tile map.
     * @param animTile  The ID of the tile to animate
     * @param tiles The map tile IDs in the animation sequence
     * @param times The numbers of game frames between each frame of the
     *              animation sequence.
     */
    public final void addAnimation(int animTile, byte tiles[], byte times[]) {
        // times needs at least as many entries as tiles.
        TileChunk newAnimation = new TileChunk();

        newAnimation.next = animations;
        animations = newAnimation;

        newAnimation.tile = animTile;
        newAnimation.times = times;
        newAnimation.frames = tiles;
        newAnimation.frameIndex = -1;
        // frameIndex and countdown start at -1, so the first updateAnimations moves to frame 0 and
        // applies it at once.
        newAnimation.countdown = -1;
    }

    /**
     * Specifies for the X and/or Y axes whether the scroll position is left
     * unrestricted; an axis that is not clamped is kept inside the viewable
     * area of the map.
     * @param clampX    Whether the X-axis of the scroll position is left unrestricted
     * @param clampY    Whether the Y-axis of the scroll position is left unrestricted
     */
    public final void setClamping(boolean clampX, boolean clampY) {
        this.clampX = clampX;
        this.clampY = clampY;
    }

    /**
     * Reads a little-endian integer from a byte array.
     *
     * @param r      The byte array to read from
     * @param offset The index of the first byte
     * @param nb     The number of bytes to read
     * @return The little-endian integer pulled from the array
     */
    public static final int readUnsigned(byte r[], int offset, int nb) {
        int result = 0;
        int mult = 1;

        for (int i = 0; i < nb; i++) {
            // Example: bytes 0x40, 0x01, 0, 0 give 0x40 + 1 * 256 = 320. With 4 bytes, a top byte
            // of 0x80 or more gives a negative int.
            result += (r[offset + i] & 0xFF) * mult;

            mult <<= 8;
        }

        return result;
    }

    /**
     * Updates the animations currently active on the tile map.
     * This method should be called once per frame, before any tiles are drawn.
     */
    public final void updateAnimations() {
        TileChunk node = animations;

        while (node != null) {
            node.countdown--;
            // A frame lasts its times entry in updates; {10, 5} shows frame 0 for 10 updates and
            // frame 1 for 5. A time of 0 or less still lasts one update.
            if (node.countdown <= 0) {
                node.frameIndex++;

                if (node.frameIndex >= node.frames.length)
                    node.frameIndex = 0;
                node.countdown = node.times[node.frameIndex];

                // Set the tile in this position to the current animation frame
                tileRemap[node.tile] = node.frames[node.frameIndex];
            }

            node = node.next;
        }
    }
}
