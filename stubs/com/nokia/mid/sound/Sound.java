package com.nokia.mid.sound;

/**
 * Stand-in for the phone's sound API, which no registry serves: it keeps the sound it is given
 * and whether it is playing, and makes no noise.
 */
public class Sound {

    public static final int FORMAT_TONE = 1;
    public static final int FORMAT_WAV = 2;

    private byte[] data;
    private int type;
    private boolean playing;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    public void play(int loop) {
        // Silent, ignores loop; Nokia's Sound plays.
        playing = true;
    }

    public void stop() {
        playing = false;
    }
}
