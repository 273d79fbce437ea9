package unnamed;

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
    public AnimatedSprite(int startX, int startY, String imageFilename, int frameWidth, int frameHeight, int[] keyFrames, int[] timings, boolean shouldLoop) {

        super(startX, startY);

        // Load sprite image
        image = ImageLoader.loadImage(imageFilename, false);

        // Store animation settings
        loop = shouldLoop;
        frames = keyFrames;
        frameTimes = timings;

        // Frame size (converting pixels to fixed-point)
        width = frameWidth << 16;
        height = frameHeight << 16;

        // Initial animation state, at the first key frame
        frameIndex = 0;
        frameTimer = timings[0];
        frame = keyFrames[frameIndex];
    }

    public final boolean update(TileMap map){

        // Countdown to next frame
        frameTimer--;

        if  (frameTimer <= 0){
            // A non-looping sprite returns false at the end and stops moving, because
            // super.update is then skipped.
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

        super.update(map);

        return true;
    }
}
