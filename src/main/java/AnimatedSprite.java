/**
 * A sprite that steps through keyframes, holding each for its timing count in ticks.
 */
public final class AnimatedSprite extends Sprite {

    // Animation keyframes and timing
    private int[] frames;
    private int[] frameTimes;
    private int frameIndex;  // Current frame in animation
    private int frameTimer;  // Countdown to next frame
    private boolean loop;

    // Constructor - creates animated sprite from sprite sheet
    public AnimatedSprite(int spriteWidth, int spriteHeight, String imageFilename, int startX, int startY, int[] keyFrames, int[] timings, boolean shouldLoop) {

        super(spriteWidth, spriteHeight);

        // Load sprite image
        image = ImageLoader.load(imageFilename, false);

        // Store animation settings
        loop = shouldLoop;
        frames = keyFrames;
        frameTimes = timings;

        // Initialize position (converting pixels to fixed-point)
        x = startX << 16;
        y = startY << 16;

        // Initial animation state, index taken from the first key frame
        frameIndex = keyFrames[0];
        frameTimer = timings[0];
        frame = keyFrames[frameIndex];
    }

    public final boolean advance(TileMap map){

        // Countdown to next frame
        frameTimer--;

        if  (frameTimer <= 0){
            // A non-looping sprite returns false at the end and stops moving, because
            // super.advance is then skipped.
            frameIndex++;

            // Reached end of animation sequence
            if  (frameIndex >= frames.length){
                // Not looping - stop animation
                if  (!loop)
                    return false;

                // Looping - restart from beginning
                frameIndex = 0;
            }

            frame = frames[frameIndex];
            frameTimer = frameTimes[frameIndex];
        }

        super.advance(map);

        return true;
    }
}
