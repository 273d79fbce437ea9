public final class PlayerSprite extends Sprite{

    public boolean grounded = false;

    private Player player;

    public PlayerSprite( int spriteSize, int spriteFrame, Player player){
        super(spriteSize, spriteFrame);

        this.player = player;         // Store reference to logic object

        // Load camera sprite from resources
        image = ImageLoader.load("/FF_CameraGuy.png", false);
        // Puts the origin at the image's bottom centre, and shiftY offsets the drawing so the
        // image sits 16 units above it.
        x = (image.getWidth() / 2) << 16;
        y = image.getHeight() << 16;
        shiftY += (16 << 16) - y;
    }

    public final boolean advance(TileMap map){

        // Choose which frame of the camera to display based on where the player is

        if  (player != null){

            // Frame 1 is used when the player's centre (worldX plus 16 px) is at or right of
            // offsetX plus half of x.
            if  ( (player.worldX + ((32/2) << 16))  >= (offsetX + (x>>1)) )
                frame = 1;
            else
                frame = 0;

        }else
            frame = 0;

        return super.advance(map);
    }
}
