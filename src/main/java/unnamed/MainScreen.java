/*
 * Top-level game loop that shows a splash image and, three seconds after it is painted, passes
 * paint, key and update calls to a current sub-screen. When the sub-screen's update returns a
 * different state, it moves to the title screen (0) or the game screen (1). The constructor loads
 * the text table and images that the public static fields share. wrapText breaks text into lines
 * that fit a pixel width in smallFont.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainScreen implements GameLoop {

	public static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static int level = -1, deviceType;
	public static boolean running = true, startAtExit = false, invincible = false, highJump = false;
	public static int takes;
	public static GameCanvas game;
	public static String[] texts;
	public static int totalScore;
	private static Image symbolsImage;

	private GameLoop current;
	private Image splashImage;
	private boolean ready;
	private int currentState;
	private long splashStart;


	public MainScreen(GameCanvas controller) {

		game = controller;

		// Any platform name that contains "3650" sets deviceType to 1; otherwise it stays 0.
		if (System.getProperty("microedition.platform").indexOf("3650") >= 0)
			deviceType = 1;

		try {
			InputStream stream = getClass().getResourceAsStream("/text.bin");
			// text.bin starts with a two-byte little-endian count, followed by that many readUTF
			// strings.
			int num = (stream.read() & 0xFF) | ((stream.read() & 0xFF) << 8);

			texts = new String[num];

			DataInputStream data = new DataInputStream(stream);

			for (int j = 0; j < num; j++)
				texts[j] = data.readUTF();

			stream.close();
		} catch (Exception e) {}

		try {
			splashImage = Image.createImage("/splash.png");
			symbolsImage = Image.createImage("/symbols.png");
		} catch (Exception e) {}

		ready = false;
	}


	/**
	 * Scans up to each separator and measures the segment since lineStart. A line breaks at the
	 * last space that still fits, else just after the last '@' or '.', else at the scan point, so
	 * a word that is too wide stays whole on its line. A '\n' forces a break, and when every line
	 * is empty, as for empty text, the array is returned uncut.
	 */
	public static final String[] wrapText(String text, int size) {

		// Capacity starts at 10, and grow doubles while capacity is under 40, so capacity runs 10,
		// 30, 70, 110.
		int grow = 10, divCap = 40, sizes = 10, lines = 0;
		String[] result = new String[sizes];
		char[] letters = text.toCharArray();
		int lineStart = 0, breakAt = 0, punctBreak = 0, i = 0, cut;

		while (true) {

			if  (i < letters.length && (letters[i] != ' ') && (letters[i] != '@') && (letters[i] != '.') && (letters[i] != '\n')) {
				i++;
				continue;
			}

			if (smallFont.stringWidth(text.substring(lineStart, i)) < size) {

				if  (i < letters.length) {
					if  (letters[i] == ' ')
						breakAt = i;

					if  ((letters[i] == '@') || (letters[i] == '.'))
						punctBreak = i + 1;

					if  (letters[i] != '\n') {
						i++;
						continue;
					}
				}

				breakAt = i;
			}

			cut = i;

			if (punctBreak != lineStart)
				cut = punctBreak;

			if (breakAt != lineStart)
				cut = breakAt;

			result[lines] = text.substring(lineStart, cut);

			if  (cut >= letters.length) { // End: drop trailing empty lines
				for (int k = result.length - 1; k >= 0; k--)
					if ( (result[k] != null) && (result[k].compareTo("") != 0) ) {
						String[] r2 = new String[k + 1];
						System.arraycopy(result, 0, r2, 0, k + 1);
						result = r2;
						break;
					}

				return result;
			}

			// '@' and '.' stay at the end of the previous line because punctBreak is one past
			// them.
			if  ((letters[cut] == ' ') || (letters[cut] == '\n')) // Skip the separator
				cut++;

			lineStart = cut;
			punctBreak = cut;
			breakAt = cut;
			i = cut;

			if  (++lines >= sizes) {
				if (sizes < divCap)
					grow <<= 1;

				sizes += grow;

				String[] r3 = new String[sizes];
				System.arraycopy(result, 0, r3, 0, result.length);
				result = r3;
			}
		}
	}


	public final void paint(Graphics g) {

		if (splashImage != null) {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.drawImage(splashImage, GameCanvas.screenWidth / 2 - splashImage.getWidth() / 2, GameCanvas.screenHeight / 2 - splashImage.getHeight() / 2, Graphics.TOP|Graphics.LEFT);
			// The splash is drawn once; the 3000 ms wait in update counts from that paint.
			splashStart = System.currentTimeMillis();
			splashImage = null;
		}
		else if (ready) {
			g.setFont(smallFont);
			current.paint(g);
		}
	}


	/**
	 * Clips to a 10x10 box and shifts the symbols image left by 10*symbol, so symbol 3 shows image
	 * columns 30 to 39, then widens the clip again.
	 */
	public static final void drawSymbol(Graphics g, int symbol, int x, int y) {
		g.setClip(x, y, 10, 10);
		g.drawImage(symbolsImage, x - 10 * symbol, y, Graphics.TOP | Graphics.LEFT);
		g.setClip(0,0,1000,1000);
	}


	public final void handleKey(int key, int game_action) {

		if (current != null)
			current.handleKey(key, game_action);
	}


	/**
	 * State 2 or any unknown number leaves current null, so the next update calls setState(0).
	 */
	private void setState(int state) {

		current = null;

		System.gc();

		switch (state) {

		case 0:
			current = new TitleScreen(game);
			break;

		case 1:
			current = new GameScreen(game);
			break;

		case 2:

			break;
		}

		System.gc();

		this.currentState = state;
	}

	public final int update() {

		// If the splash image failed to load, splashStart is 0 and ready turns true at once;
		// otherwise the title screen is built right after the splash paint, and ready waits for
		// the three seconds.
		if (current == null && splashImage == null)
			setState(0);
		else if (!this.ready) {
			// Stays not ready until the splash has been painted and 3 s have passed; only then
			// does game.scheduleNextFrame run.
			ready = splashImage == null && System.currentTimeMillis() - splashStart > 3000;

			if (ready)
				game.scheduleNextFrame();
		}
		else {
			// A sub-screen asks for a switch by returning a state other than currentState.
			int newState = current.update();
			if (newState != this.currentState)
				setState(newState);
		}

		return 0;
	}
}
