package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class ParticleField extends Sprite {

    private int color;

    // Particle physics arrays - store position and velocity for each particle
    //
    // These arrays follow a parallel array pattern where velX[i], velY[i],
    // posX[i], posY[i], screenX[i], and screenY[i] all describe the physics state of
    // the same particle with index i.
    //
    // Position values (posX, posY) = particle coordinates in
    // TileMap coordinates using 16.16 fixed-point (16 bits integer, 16 bits fraction)
    //
    // Velocity values (velX, velY) = Particle movement speed in 16.16 fixed-point
    // Velocity is ADDED TO POSITION on each physics update to move particles
    //
    // Screen positions (screenX, screenY) = Where to draw on-screen (position minus
    // camera scroll offset, converted to integer pixels)
    int[] posX, posY;
    int[] velX, velY;
    int[] screenX, screenY;

    // Shared static random for initial positioning
    private static Random random;

    // Constructor - spawn area, particle count, color, and type (mode) needed to create initial particle structure
    public ParticleField(int spawnX, int spawnY, int cols, int rows, int particleCount, int particleColor, int effectMode){

        super(spawnX, spawnY);

        // Initialize shared random generator on first use
        if  (random == null)
            random = new Random(System.currentTimeMillis());

        color = particleColor;

        // Allocate particle arrays
        posX = new int[particleCount];
        posY = new int[particleCount];
        velX = new int[particleCount];
        velY = new int[particleCount];
        screenX = new int[particleCount];
        screenY = new int[particleCount];

        // Randomly position particles within spawn area
        int randomX, randomY;

        for( int i=0; i<particleCount; i++){

            // Place particles randomly within spawn area (spawnX, spawnY, cols, rows) defines area
            randomX = (random.nextInt() & 0xffffff) % (cols -2);
            randomY = (random.nextInt() & 0xffffff) % (rows -2);

            // Set position in fixed-point coordinates
            posX[i] = spawnX + (randomX << 16);
            posY[i] = spawnY + (randomY << 16);

            // Set velocity based on effect mode:
            // - Mode 2: Fountain effect (upward spray)
            // - Other modes: reduced horizontal speed, no initial vertical speed
            velX[i] = random.nextInt()%16 * 16384;  //give var horiz speed

            if  (effectMode == 2)
                velY[i] = - ( (random.nextInt() & 0x0f) * 16384);
            else{
                velX[i] = velX[i] >> 2;
                velY[i] = 0;
            }

            // Initialize screen position as off-screen (will be calculated in update)
            screenX[i] = -10<<16;
            screenY[i] = -10<<16;
        }
    }

    // Draws the particle field to screen
    public final void paint(Graphics g){

        g.setColor(color);

        // Reset clipping region
        g.setClip(0, 0, 400, 400);

        // Draw each particle as a 2x2 pixel square
        for( int i=0; i<posX.length; i++) {
            g.fillRect(screenX[i] , screenY[i], 2, 2);
        }
    }

    // Updates particle physics and projects to screen space, returns true if any particle is visible
    public final boolean update(TileMap map){

        boolean someVisible = false;

        // Update physics and project to screen space for all particles
        for( int i=0; i<posX.length; i++) {

            // Update particle physics: apply drag, gravity, then move particle
            if (velX[i] > 0) velX[i] -= 655;  //drag
            else if (velX[i] < 0) velX[i] += 655;
            velY[i] += 6553; //gravity
            posX[i] += velX[i];  //apply x vel to pos
            posY[i] += velY[i];  //apply y vel to pos

            // Project particle into screen space (update screenX/screenY from posX/posY)
            // The >> 16 operation removes fractional component, screenX[i] and screenY[i] will
            // hold only the integer component of the particle positions.
            screenX[i] = ( posX[i]  - map.getScrollX() ) >> 16;
            screenY[i] = ( posY[i]  - map.getScrollY() ) >> 16;

            // Check if particle is within visible screen bounds (with small margin)
            if  ( screenX[i]>-2 && screenX[i]<map.viewWidth){
                if  ( screenY[i]>-2 && screenY[i]<map.viewHeight){
                    someVisible = true;
                }
            }
        }

        // Return whether any particles are on-screen
        return someVisible;
    }
}
