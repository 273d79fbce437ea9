package unnamed;

public final class PlayerSprite extends Sprite{

    public boolean paid = false;

    private Player player;

    public PlayerSprite( int spriteSize, int spriteFrame, Player player){
        super(spriteSize, spriteFrame);

        this.player = player;         // Store reference to logic object

        // Load camera sprite from resources
        image = ImageLoader.loadImage("/FF_CameraGuy.png", false);
        // A frame is half the image; its bottom is aligned with the bottom of the 16-pixel tile
        // it was placed on.
        width = (image.getWidth() / 2) << 16;
        height = image.getHeight() << 16;
        worldY += (16 << 16) - height;
    }

    public final boolean update(TileMap map){

        // Choose which frame of the camera to display based on where the player is

        if  (player != null){

            // Frame 1 is used when the player's centre (worldX plus 16 px) is at or right of
            // this sprite's centre.
            if  ( (player.worldX + ((32/2) << 16))  >= (worldX + (width>>1)) )
                frame = 1;
            else
                frame = 0;

        }else
            frame = 0;

        return super.update(map);
    }
}
