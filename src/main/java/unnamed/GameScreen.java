/*
 * Runs one level: the constructor scans the tile map once, turning marker tiles into sprites,
 * camera waypoints and start positions, and then update and paint are called each tick. Both share
 * the state field and the curtainY/transitionDone pair. Play opens in STATE_INTRO, which pans the
 * camera between waypoints, and goes through STATE_RESPAWN into STATE_PLAYING, where
 * handleCollisions applies pickups, damage and the countdown clock. Play then leads to
 * STATE_EXIT_SEQ and state 6 on finishing, to STATE_GAME_OVER once takes run out, or to
 * STATE_PAUSED. paint must run between updates, since only paint sets transitionDone, which update
 * reads to end each curtain move.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameScreen implements GameLoop {
    private static final int STATE_PLAYING = 1;
    private static final int STATE_EXIT_SEQ = 2;
    /**
     * Character codes for the clock text. handleCollisions rewrites indices 0, 1, 3, 4 and 6 every
     * tick from the five digit fields, and indices 2 and 5 keep their separators. The constructor
     * also measures this initial text to place labelX.
     */
    private byte[] clockDigits = {
            48, 48, 58, 48, 48, 46, 48,
    };
    private static final int STATE_RESPAWN = 4;
    private static final int STATE_GAME_OVER = 5;
    private static final int STATE_PAUSED = 7;
    private static final int STATE_INTRO = 8;

    /**
     * Each ...Tiles array goes with the ...Times array of the same name and has the same length.
     * The constructor registers each pair with map.addAnimation under one map tile value, so the
     * pairs drive the animated tiles the probes later report.
     */
    public static final byte[] bounceTimes = {
            10, 30
    };
    public static final byte[] bounceTiles = {
            29, 30
    };
    public static final byte[] poolTimes = {
            10, 10, 10, 10
    };
    public static final byte[] poolTiles = {
            13, 14, 15, 14
    };

    public static final byte[] crocPoolTiles = {
            13, 14
    };
    public static final byte[] crocPoolTimes = {
            9, 11
    };
    public static final byte[] hazardTiles = {
            45, 46, 47, 46, 47, 46
    };
    public static final byte[] hazardTimes = {
            7, 6, 7, 9, 8, 5
    };

    public static final byte[] pairLeftTiles = {
            53, 55, 11, 55
    };
    public static final byte[] pairLeftTimes = {
            7, 13, 11, 10
    };
    public static final byte[] pairRightTiles = {
            54, 56, 12, 56
    };
    public static final byte[] pairRightTimes = {
            7, 13, 11, 10
    };

    public static final byte[] pickup1000Tiles = {
            57, 58, 59
    };
    public static final byte[] pickup1000Times = {
            19, 21, 22
    };
    public static final byte[] pickup250Tiles = {
            48, 49, 50
    };
    public static final byte[] pickup250Times = {
            18, 23, 20
    };

    /**
     * A single-frame animation (frame 0, time 10) used for the flash sprite that each head-probe
     * pickup spawns.
     */
    public static final int[] flashFrames = {
            0
    };
    public static final int[] flashTimes = {
            10
    };
    private static final String titleLine = MainScreen.texts[2];
    private static final String finalLine = MainScreen.texts[4];
    private static final String gameOverText = MainScreen.texts[5];
    public static final String continueHint = MainScreen.texts[6];
    private static final String introText = MainScreen.texts[7];
    private static final String flashText = MainScreen.texts[8];

    private static final String scoreLabel = MainScreen.texts[9];
    private static final String timeLabel = MainScreen.texts[11];
    private static final String bonusLabel = MainScreen.texts[13];
    private static final String totalLabel = MainScreen.texts[14];
    private static final String[] menuItems = {MainScreen.texts[15], MainScreen.texts[16]};

    private GameCanvas game;
    private TileMap map;
    private SpriteList coins;
    private SpriteList items;
    private SpriteList playerSprites;
    private SpriteList overlaySprites;
    private SpriteList effects;
    private Player player;
    private Van exitSprite;

    private boolean started;
    /**
     * One of the STATE_ constants or 6, which is the level tally reached after the exit sequence
     * finishes. It selects the branches in both update and paint.
     */
    private int state;
    /**
     * 1 while the intro panel is shown and the camera pans, and 2 after the skip button while the
     * curtain closes before play.
     */
    private int phase;
    /**
     * Starts at -1 and goes up each time STATE_RESPAWN hands over to play, so the first life plays
     * at 0. handleCollisions uses it to choose the reward and the take number shown when a
     * PlayerSprite is first touched.
     */
    private int difficulty;
    private int velocityX;
    private int velocityY;
    private int displayedScore;

    /**
     * Counts down while the feet stay on the same tile 39. It is reset to 25 on any other tile or
     * cell, so spreadTrail fires on the 26th consecutive tick (25 down to 0).
     */
    private int idleTicks;
    /**
     * Clock digits, most significant first: tens of minutes, minutes, tens of seconds, seconds,
     * tenths. They are read from the level's time string and counted down with countdown.
     */
    private int topDigit;
    private int secondDigit;
    private int thirdDigit;
    private int fourthDigit;
    private int lowDigit;

    /**
     * Tile cell under the player's feet as of the previous tick. handleCollisions compares it with
     * the new cell to detect leaving a tile.
     */
    private int playerCol;
    private int playerRow;
    /**
     * Filled by player.probeHead and player.probeFeet with the pixel position of the probed tile.
     */
    private Rect tilePos;

    /**
     * Respawn point in 16.16 fixed point. It starts at the start position and moves to just past
     * each PlayerSprite the player touches.
     */
    private int respawnX;
    private int respawnY;
    private boolean quitting;
    private long pauseStart;
    /** The state the pause menu interrupted, taken up again by Continue */
    private int pausedState;
    /**
     * Height in pixels of each black curtain band. Half the screen height means fully closed and 0
     * or less means open.
     */
    private int curtainY;
    /**
     * Written only by paint, from drawCurtain, so update sees whether the curtain had closed as of
     * the last frame drawn.
     */
    private boolean transitionDone;
    /**
     * Remaining time in tenths of a second. It is also the bonus added to the score in state 6.
     */
    private long countdown;
    /**
     * Time base for the clock. Each tenth consumed advances it by 100, and a pause shifts it by
     * the paused time so the clock does not jump.
     */
    private long clockStart;
    /**
     * Ticks left for the intro text blink after play starts (120) and for the flash text after
     * tile 60 (180).
     */
    private int messageTimer;
    private int flashTimer;
    /**
     * Set when state 6 begins, so the tally lines appear 2 and 3 seconds later.
     */
    private long levelStartTime;
    /**
     * Keeps the pool splash to one sprite per contact. It is cleared once the head probe reports a
     * tile other than the handled ones.
     */
    private boolean splashShown;
    /**
     * True while STATE_RESPAWN still has to close the curtain and move the player. False means the
     * curtain only opens.
     */
    private boolean awaitingMove;

    /**
     * Left edge of the centred clock text. labelRightX places the exit symbol 8 pixels to its
     * right.
     */
    private int labelX;
    private int labelRightX;

    private Menu pauseMenu;
    private Menu introPanel;
    /**
     * Camera top-left during the intro, in 16.16 fixed point, passed straight to map.setScroll.
     */
    private int targetX;

    private int targetY;
    /**
     * Singly linked ring of camera waypoints, walked by updateIntro and wrapped back to
     * firstWaypoint at the end.
     */
    private LinkNode firstWaypoint;
    private LinkNode currentWaypoint;
    /**
     * Time at which the intro camera jumps to the next waypoint.
     */
    private long nextPanTime;
    /**
     * Start of the wait on the game-over and tally screens. After 10 seconds they end even without
     * a button press.
     */
    private long lastTime;

    private Object gameOverSound;
    private Object levelDoneSound;
    private Object pickupSound;
    private Object explodeSound;

    /**
     * Builds the level from MainScreen.level. Entries 1 and 2 of the level's TitleScreen row go to
     * the TileMap, entry 3 is the intro text and entry 4 the five-digit time string.
     */
    public GameScreen(GameCanvas game) {
        // Constructing and discarding one instance of each sprite class runs their class
        // initialisation before the map is scanned, and System.gc then frees the throwaway
        // objects.
        new Coin(0, 0);
        new Van(0, 0, null);
        new Dog(0, 0);
        new Bomb(0, 0, 0, null);
        new Scorpion(0, 0);
        new PlayerSprite(0, 0, null);
        System.gc();
        this.game = game;
        map = new TileMap(TitleScreen.levels[MainScreen.level][1], TitleScreen.levels[MainScreen.level][2], 16, 16, GameCanvas.screenWidth, GameCanvas.screenHeight);
        tilePos = new Rect();
        map.addAnimation(71, bounceTiles, bounceTimes);
        map.addAnimation(68, poolTiles, poolTimes);
        map.addAnimation(69, crocPoolTiles, crocPoolTimes);
        map.addAnimation(67, hazardTiles, hazardTimes);
        map.addAnimation(78, pairLeftTiles, pairLeftTimes);
        map.addAnimation(79, pairRightTiles, pairRightTimes);
        map.addAnimation(76, pickup1000Tiles, pickup1000Times);
        map.addAnimation(77, pickup250Tiles, pickup250Times);
        map.backgroundColor = TitleScreen.colors[MainScreen.level];
        coins = new SpriteList(game);
        playerSprites = new SpriteList(game);
        items = new SpriteList(game);
        effects = new SpriteList(game);
        overlaySprites = new SpriteList(game);
        player = new Player(game, overlaySprites);
        player.init();
        gameOverSound = GameCanvas.loadSound("/gameover");
        levelDoneSound = GameCanvas.loadSound("/leveldone");
        pickupSound = GameCanvas.loadSound("/pickup");
        explodeSound = GameCanvas.loadSound("/explode");
        // Scans every cell once. Each marker tile becomes an object or a position and is then
        // replaced, with 0 in most cases, so markers never show or collide.
        for (int row = 0; row < map.mapRows; row++) {
            for (int col = 0; col < map.mapCols; col++) {
                int px = col * map.tileWidth;
                int py = row * map.tileHeight;
                if (map.tiles[row][col] == 80) {
                    // Start marker: the player goes 8 pixels left and 1 pixel above the tile, in
                    // 16.16 fixed point. It is skipped when startAtExit places the player at the
                    // exit instead.
                    if (!MainScreen.startAtExit) {
                        player.worldX = (px - 8) << 16;
                        player.worldY = (py - 1) << 16;
                    }
                    map.tiles[row][col] = 0;
                } else if (map.tiles[row][col] == 83) {
                    exitSprite = new Van(px, py, player);
                    map.tiles[row][col] = 0;
                    // When MainScreen.startAtExit is set, the player starts beside the exit
                    // sprite instead of at the start tile, so both start branches are needed and
                    // they exclude each other.
                    if (MainScreen.startAtExit) {
                        player.worldX = (px - 16) << 16;
                        player.worldY = (py - 10) << 16;
                    }
                } else if (map.tiles[row][col] == 81) {
                    coins.add(new Coin(px, py));
                    map.tiles[row][col] = 0;
                } else if (map.tiles[row][col] == 70) {
                    items.add(new Dog(px, py));
                    map.tiles[row][col] = 0;
                } else if (map.tiles[row][col] == 65) {
                    // A bomb gets a random value from 0 to 127, and its cell becomes tile 69, the
                    // animated crocodile pool.
                    items.add(new Bomb(px, py, game.nextRandom() & 127, overlaySprites));
                    map.tiles[row][col] = 69;
                } else if (map.tiles[row][col] == 64) {
                    items.add(new Scorpion(px, py));
                    map.tiles[row][col] = 0;
                } else if (map.tiles[row][col] == 82) {
                    playerSprites.add(new PlayerSprite(px, py, player));
                    map.tiles[row][col] = 0;
                } else if (map.tiles[row][col] == 66) {
                    // Waypoints are pushed onto the front of the list, so the ring runs in reverse
                    // scan order.
                    LinkNode node = new LinkNode();
                    node.next = firstWaypoint;
                    // A waypoint stores the camera's top-left corner, centred on the marker tile,
                    // so it can be handed to map.setScroll directly.
                    node.posX = (px - GameCanvas.screenWidth / 2) << 16;
                    node.posY = (py - GameCanvas.screenHeight / 2) << 16;
                    firstWaypoint = node;
                    map.tiles[row][col] = 0;
                }
            }
        }
        idleTicks = 0;
        playerRow = 0;
        playerCol = 0;
        // Taken after the scan, so the first respawn point is the start position chosen above.
        respawnX = player.worldX;
        respawnY = player.worldY;
        difficulty = -1;
        // The curtain starts fully closed, and the intro opens it 2 pixels per tick.
        curtainY = GameCanvas.screenHeight >> 1;
        awaitingMove = false;
        String[] lines = MainScreen.wrapText(TitleScreen.levels[MainScreen.level][3], (GameCanvas.screenWidth * 80) / 100);
        introPanel = new Menu(0, (GameCanvas.screenHeight * 10) / 100, GameCanvas.screenWidth, (GameCanvas.screenHeight * 66) / 100, lines, false);
        phase = 1;
        nextPanTime = System.currentTimeMillis() - 1L;
        // With no waypoint marker, a single waypoint at the origin keeps the intro pan and its
        // ring walk working.
        if (firstWaypoint == null) {
            firstWaypoint = new LinkNode();
            firstWaypoint.posX = 0;
            firstWaypoint.posY = 0;
            firstWaypoint.next = null;
        }
        currentWaypoint = firstWaypoint;
        state = STATE_INTRO;
        // Limits the player to 33 pixels short of the map's right edge, in 16.16 fixed point.
        player.maxX = (map.mapCols * map.tileWidth - 32 - 1) << 16;
        splashShown = false;
        quitting = false;
        ImageLoader.loadImage("/FF_Splashes.png", false);
        ImageLoader.loadImage("/FF_Flash.png", false);
        // One update in STATE_INTRO here clears the buttons, opens the curtain a step and picks
        // the first pan target. Resetting started afterwards makes the first real update clear the
        // buttons again.
        update();
        started = false;
        // Each character of the time string is a digit, and the tenths total is built from them.
        // For example "01300" gives 0*6000 + 1*600 + 3*100 + 0*10 + 0 = 900 tenths, which is 90
        // seconds.
        lowDigit = TitleScreen.levels[MainScreen.level][4].charAt(4) - '0';
        fourthDigit = TitleScreen.levels[MainScreen.level][4].charAt(3) - '0';
        thirdDigit = TitleScreen.levels[MainScreen.level][4].charAt(2) - '0';
        secondDigit = TitleScreen.levels[MainScreen.level][4].charAt(1) - '0';
        topDigit = TitleScreen.levels[MainScreen.level][4].charAt(0) - '0';
        countdown = lowDigit + fourthDigit * 10 + thirdDigit * 100 + secondDigit * 600 + topDigit * 6000;
        labelX = GameCanvas.screenWidth / 2 - MainScreen.smallFont.stringWidth(new String(clockDigits)) / 2;
        labelRightX = labelX + MainScreen.smallFont.stringWidth(new String(clockDigits)) + 8;
    }

    /**
     * Draws the map and the sprite lists in a fixed order, with later lists on top, then adds the
     * state's text. Only STATE_RESPAWN and STATE_INTRO reach the shared tail that draws the
     * curtain.
     */
    public final void paint(Graphics graphics) {
        map.draw(graphics, 0, 0);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        coins.paint(graphics);
        playerSprites.paint(graphics);
        if (exitSprite != null) {
            exitSprite.draw(graphics);
        }
        items.paint(graphics);
        effects.paint(graphics);
        overlaySprites.paint(graphics);
        switch (state) {
            case STATE_PLAYING:
                player.draw(graphics);
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                // While 10 seconds or less remain, the clock blinks with bit 3 of frameCount; it
                // stays steady at zero.
                if (countdown > 100L || countdown == 0L || ((game.frameCount >> 3) & 1) != 0) {
                    graphics.drawString(new String(clockDigits), labelX, 14, Graphics.TOP | Graphics.LEFT);
                }
                // The ((frameCount >> 4) & 1) tests used here and below make text blink, visible
                // for 16 frames and hidden for 16.
                if (messageTimer > 0 && ((game.frameCount >> 4) & 1) != 0) {
                    graphics.drawString(introText, GameCanvas.screenWidth / 2 - MainScreen.smallFont.stringWidth(introText) / 2, GameCanvas.screenHeight / 4, Graphics.TOP | Graphics.LEFT);
                }
                if (flashTimer > 0 && ((game.frameCount >> 4) & 1) != 0) {
                    graphics.drawString(flashText, GameCanvas.screenWidth / 2 - MainScreen.smallFont.stringWidth(flashText) / 2, GameCanvas.screenHeight / 4, Graphics.TOP | Graphics.LEFT);
                }
                // Once the exit is open (state 1), the symbol beside the clock alternates between
                // symbols 0 and 1 every 16 frames. Otherwise it stays as symbol 1.
                if (exitSprite.state == 1 && (game.frameCount & 16) != 0) {
                    MainScreen.drawSymbol(graphics, 0, labelRightX, 15);
                } else {
                    MainScreen.drawSymbol(graphics, 1, labelRightX, 15);
                }
                return;
            case STATE_RESPAWN:
                break;
            case STATE_GAME_OVER:
                transitionDone = drawCurtain(graphics, curtainY, true);
                graphics.setClip(0, 0, 1000, 1000);
                if (((game.frameCount >> 4) & 1) != 0) {
                    graphics.drawString(gameOverText, GameCanvas.screenWidth / 2 - MainScreen.smallFont.stringWidth(gameOverText) / 2, GameCanvas.screenHeight / 3, Graphics.TOP | Graphics.LEFT);
                }
                return;
            case 6:
                transitionDone = drawCurtain(graphics, curtainY, true);
                // falls through to draw the level result text
            case STATE_EXIT_SEQ:
                graphics.setColor(0xffffff);
                graphics.setClip(0, 0, 1000, 1000);
                int titleY = (GameCanvas.screenHeight * 10) / 100;
                String title = titleLine;
                // The next-to-last entry of TitleScreen.levels counts as the final level and gets
                // its own headline.
                if (MainScreen.level == TitleScreen.levels.length - 2) {
                    title = finalLine;
                }
                if (((game.frameCount >> 4) & 1) != 0) {
                    graphics.drawString(title, (GameCanvas.screenWidth >> 1) - (MainScreen.smallFont.stringWidth(title) >> 1), titleY, Graphics.TOP | Graphics.LEFT);
                }
                // The tally adds its parts in steps: score at once, then the takes and health line
                // after 2 seconds, then the clock bonus after 3 seconds. For example 2 takes and
                // health 128 add 2*500 + 128*500/256 = 1250.
                if (state == 6) {
                    titleY += MainScreen.smallFont.getHeight() * 2;
                    long now = System.currentTimeMillis();
                    int score = MainScreen.totalScore;
                    String scoreStr = scoreLabel + player.score;
                    graphics.drawString(scoreStr, GameCanvas.screenWidth / 2 - MainScreen.smallFont.stringWidth(scoreStr) / 2, titleY, Graphics.TOP | Graphics.LEFT);
                    score += player.score;
                    titleY += MainScreen.smallFont.getHeight();
                    if (now - levelStartTime > 2000L) {
                        String timeStr = timeLabel + player.health * 1000 / 256;
                        graphics.drawString(timeStr, GameCanvas.screenWidth / 2 - MainScreen.smallFont.stringWidth(timeStr) / 2, titleY, Graphics.TOP | Graphics.LEFT);
                        score += player.takes * 500 + player.health * 500 / 256;
                    }
                    titleY += MainScreen.smallFont.getHeight();
                    if (now - levelStartTime > 3000L) {
                        String bonusStr = bonusLabel + countdown;
                        graphics.drawString(bonusStr, GameCanvas.screenWidth / 2 - MainScreen.smallFont.stringWidth(bonusStr) / 2, titleY, Graphics.TOP | Graphics.LEFT);
                        score = (int) (score + countdown);
                    }
                    titleY = GameCanvas.screenHeight - MainScreen.smallFont.getHeight() * 2;
                    String totalStr = totalLabel + displayedScore;
                    // The shown total moves an eighth of the way toward the target each frame. For
                    // example a gap of 1000 gives +125, then +109, and once the gap is under 8 the
                    // shift yields 0 and the total jumps to the target.
                    int delta = (score - displayedScore) >> 3;
                    if (delta != 0) {
                        displayedScore += delta;
                    } else {
                        displayedScore = score;
                    }
                    graphics.drawString(totalStr, GameCanvas.screenWidth / 2 - MainScreen.smallFont.stringWidth(totalStr) / 2, titleY, Graphics.TOP | Graphics.LEFT);
                }
                return;
            case STATE_PAUSED:
                pauseMenu.draw(graphics);
                if (quitting) {
                    transitionDone = drawCurtain(graphics, curtainY, false);
                }
                return;
            case STATE_INTRO:
                if (introPanel != null) {
                    introPanel.draw(graphics);
                    if (((game.frameCount >> 4) & 1) != 0) {
                        graphics.setClip(0, 0, 1000, 1000);
                        int hintY = MainScreen.smallFont.getHeight() + 3;
                        graphics.drawString(continueHint, GameCanvas.screenWidth / 2 - MainScreen.smallFont.stringWidth(continueHint) / 2, GameCanvas.screenHeight - hintY, Graphics.TOP | Graphics.LEFT);
                    }
                }
                break;
            default:
                return;
        }
        // Reached only from STATE_RESPAWN and STATE_INTRO. The player is hidden during the intro,
        // and both states draw the curtain and report whether it has closed.
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (state != STATE_INTRO) {
            player.draw(graphics);
        }
        transitionDone = drawCurtain(graphics, curtainY, false);
    }

    /**
     * Draws black bands curtainHeight pixels deep at the top and bottom, with a jagged edge, and
     * returns true once they meet in the middle. Heights above half the screen are clamped, so
     * callers may overshoot.
     */
    public static final boolean drawCurtain(Graphics graphics, int curtainHeight, boolean dim) {
        if (curtainHeight > GameCanvas.screenHeight >> 1) {
            curtainHeight = GameCanvas.screenHeight >> 1;
        }
        graphics.setClip(0, 0, 1000, 1000);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, curtainHeight);
        graphics.fillRect(0, GameCanvas.screenHeight - curtainHeight, GameCanvas.screenWidth, curtainHeight);
        if (dim) {
            graphics.setColor(127, 127, 127);
        } else {
            graphics.setColor(0xffffff);
        }
        // The inner loop moves startX one pixel per line for stepX lines, and the outer step adds
        // stepX more. Each tooth is therefore stepX pixels of slanted lines followed by an equal
        // gap. At width 176, stepX is 10, so teeth start every 20 pixels.
        int stepX = GameCanvas.screenWidth / 17;
        int stepY = GameCanvas.screenHeight / 20;
        for (int startX = 0; startX < GameCanvas.screenWidth; startX += stepX) {
            for (int i = 0; i < stepX; i++) {
                graphics.drawLine(startX, curtainHeight - stepY, startX + stepX, curtainHeight);
                graphics.drawLine(startX + stepX, GameCanvas.screenHeight - curtainHeight, startX, GameCanvas.screenHeight - curtainHeight + stepY);
                startX++;
            }
        }
        if (dim) {
            graphics.setColor(64, 64, 64);
        } else {
            graphics.setColor(128, 128, 128);
        }
        graphics.drawLine(0, curtainHeight, GameCanvas.screenWidth, curtainHeight);
        graphics.drawLine(0, GameCanvas.screenHeight - curtainHeight, GameCanvas.screenWidth, GameCanvas.screenHeight - curtainHeight);
        graphics.setColor(0xffffff);
        return curtainHeight >= GameCanvas.screenHeight >> 1;
    }

    public final void handleKey(int key, int game_action) {
    }

    /**
     * Clears the tile the player stood on and any hazard tile 67 above it. It then looks left up
     * to tile 38 and right up to tile 40, and clears every cell between the player and the first
     * empty cell found on that side. The walks read cells by index until one of those tiles or a 0
     * turns up, so each row they scan needs one on each side.
     */
    private void spreadTrail(int col, int row, int variant) {
        int j;
        map.tiles[playerRow][playerCol] = 0;
        if (map.tiles[playerRow - 1][playerCol] == 67) {
            map.tiles[playerRow - 1][playerCol] = 0;
        }
        effects.add(new ParticleField(col * map.tileWidth << 16, row * map.tileHeight << 16, map.tileWidth, map.tileHeight, 20, 0xccd7e6, variant));
        j = playerCol - 1;
        // A side with no empty cell before its end tile is left as it is.
        while (map.tiles[playerRow][j] != 38) {
            if (map.tiles[playerRow][j] == 0) {
                for (int k = j + 1; k < playerCol; k++) {
                    map.tiles[playerRow][k] = 0;
                    if (map.tiles[playerRow - 1][k] == 67) {
                        map.tiles[playerRow - 1][k] = 0;
                    }
                    effects.add(new ParticleField(k * map.tileWidth << 16, row * map.tileHeight << 16, map.tileWidth, map.tileHeight, 4, 0xccd7e6, 1));
                }
                break;
            }
            j--;
        }
        j = playerCol + 1;
        while (map.tiles[playerRow][j] != 40) {
            if (map.tiles[playerRow][j] == 0) {
                for (int k = j - 1; k > playerCol; k--) {
                    map.tiles[playerRow][k] = 0;
                    if (map.tiles[playerRow - 1][k] == 67) {
                        map.tiles[playerRow - 1][k] = 0;
                    }
                    effects.add(new ParticleField(k * map.tileWidth << 16, row * map.tileHeight << 16, map.tileWidth, map.tileHeight, 4, 0xccd7e6, 1));
                }
                return;
            }
            j++;
        }
    }

    /**
     * Advances one tick and returns 1 to keep this screen, or 0 to end it, after the game-over or
     * tally wait, or after quitting from the pause menu.
     */
    public final int update() {
        if (!started) {
            game.prevButtons = game.buttons = 0;
            started = true;
        }
        // The player's own movement is frozen during the exit sequence, the pause and the intro.
        // In STATE_PLAYING the second argument is true.
        if (state != STATE_EXIT_SEQ && state != STATE_PAUSED && state != STATE_INTRO) {
            player.update(map, state == STATE_PLAYING);
        }
        map.updateAnimations();
        // While paused, sprites and the exit stop, but tile animations keep running.
        if (state != STATE_PAUSED) {
            coins.prune(map);
            if (exitSprite != null) {
                exitSprite.update(map);
            }
            playerSprites.prune(map);
            items.prune(map);
            effects.prune(map);
            overlaySprites.prune(map);
        }
        if (messageTimer > 0) {
            messageTimer--;
        }
        if (flashTimer > 0) {
            flashTimer--;
        }
        if (player.health > 0) {
            if (state == STATE_INTRO) {
                map.setScroll(targetX, targetY);
            } else {
                // Centres the camera on a point 16 pixels into the player sprite, shifted down by
                // player.tilt, all in 16.16 fixed point.
                map.setScroll((player.worldX + (16 << 16)) - ((GameCanvas.screenWidth >> 1) << 16), ((player.worldY + (16 << 16)) - ((GameCanvas.screenHeight >> 1) << 16)) + (player.tilt << 16));
            }
            // Button bits 8 or 9, or the canvas's paused flag, open the pause menu from any state
            // except STATE_PAUSED, but only while health is positive. The interrupted state is
            // saved for Continue.
            if (state != STATE_PAUSED && ((game.buttons & 768) != 0 || game.paused)) {
                pauseStart = System.currentTimeMillis();
                pausedState = state;
                pauseMenu = new Menu(0, (GameCanvas.screenHeight * 20) / 100, GameCanvas.screenWidth, (GameCanvas.screenHeight * 60) / 100, menuItems, true);
                state = STATE_PAUSED;
            }
        }
        if (state == STATE_PLAYING) {
            handleCollisions();
        } else if (state == STATE_INTRO) {
            updateIntro();
        } else if (state == STATE_PAUSED) {
            return updatePause();
        } else if (state == STATE_EXIT_SEQ) {
            if (exitSprite.isDone()) {
                levelStartTime = System.currentTimeMillis();
                lastTime = System.currentTimeMillis();
                state = 6;
            }
        } else if (state == 6 || state == STATE_GAME_OVER) {
            // Game over and the tally close the curtain 1 pixel per tick, then wait for button bit
            // 5 or 10 seconds from lastTime.
            if (!transitionDone) {
                curtainY++;
            } else if (System.currentTimeMillis() - lastTime >= 10000L || (game.buttons & 32) != 0) {
                // The remaining takes carry over to MainScreen for the next screen.
                MainScreen.takes = player.takes;
                if (state == 6) {
                    // This sum has to match the one shown in paint for state 6, or the stored
                    // total will differ from what the player saw.
                    MainScreen.totalScore += (int) (player.score + player.takes * 500 + player.health * 500 / 256 + countdown);
                }
                return 0;
            }
        } else if (state == STATE_RESPAWN) {
            // Death and restart share STATE_RESPAWN: the curtain closes first, the player is
            // moved to the last respawn point, and then the curtain opens.
            if (awaitingMove) {
                if (transitionDone) {
                    player.setPosition(respawnX, respawnY);
                    awaitingMove = false;
                } else {
                    curtainY += 2;
                }
            } else {
                // Opens 3 pixels per tick. When it passes 0, play restarts with the intro message,
                // fresh button state and a new clock base, and difficulty moves to the next take.
                curtainY -= 3;
                if (curtainY < 0) {
                    messageTimer = 2 * 60;
                    started = false;
                    clockStart = System.currentTimeMillis();
                    state = STATE_PLAYING;
                    difficulty++;
                }
            }
        }
        return 1;
    }

    /**
     * Phase 1 opens the curtain, shows the panel and drifts the camera right from waypoint to
     * waypoint. Phase 2 closes the curtain and then hands over to STATE_RESPAWN with awaitingMove
     * false, so the curtain only reopens.
     */
    public final void updateIntro() {
        if (phase == 1) {
            introPanel.animate();
            if (curtainY > 0) {
                curtainY -= 2;
            }
            if (System.currentTimeMillis() - nextPanTime >= 0L) {
                // Each waypoint is held for 5000 to 12999 ms, measured from the previous deadline
                // rather than from now.
                nextPanTime += 5000L + (game.nextRandom() & 65535) % 8000;
                currentWaypoint = currentWaypoint.next;
                if (currentWaypoint == null) {
                    currentWaypoint = firstWaypoint;
                }
                targetX = currentWaypoint.posX;
                targetY = currentWaypoint.posY;
                // 1638 is about 1/40 of a pixel in 16.16 fixed point. When nextRandom is
                // non-negative the horizontal drift is 16 to 31 times that, roughly 0.4 to 0.8
                // pixels per tick.
                velocityX = 1638 * (game.nextRandom() % 16 + 16);
                velocityY = 0;
            }
            targetX += velocityX;
            targetY += velocityY;
            if ((game.buttons & 32) != 0) {
                // Dropping the intro panel and waypoints makes paint skip the panel; phase 2 then
                // closes the curtain before play begins.
                introPanel = null;
                firstWaypoint = null;
                phase = 2;
            }
        } else {
            if (!transitionDone) {
                curtainY += 3;
            } else {
                state = STATE_RESPAWN;
            }
        }
    }

    /**
     * Runs each tick of STATE_PLAYING: sprite contacts first, then the tile at the head, then the
     * tile at the feet, then the clock, and finally the death check, which can change state.
     */
    private void handleCollisions() {
        int value;
        int tile;
        int row;
        int col;
        Coin coin = (Coin) coins.findAt(player.hitBox);
        if (coin != null) {
            player.onHit(coin);
        }
        Sprite sprite = items.findAt(player.hitBox);
        // Touching a Scorpion costs 1 health per tick and any other item costs 2.
        if (sprite != null) {
            if (sprite instanceof Scorpion) {
                player.changeHealth(-1);
            } else {
                player.changeHealth(-2);
            }
        }
        PlayerSprite npc = (PlayerSprite) playerSprites.findAt(player.hitBox);
        if (npc != null) {
            // Only the first touch of each PlayerSprite pays: 10000, 5000, 1000 or 250 by take,
            // plus 32 health, and two floating labels. Every touch still moves the respawn point
            // just right of it and 32 pixels above.
            if (!npc.paid) {
                if (difficulty == 0) {
                    value = 10000;
                } else if (difficulty == 1) {
                    value = 5000;
                } else if (difficulty == 2) {
                    value = 1000;
                } else {
                    value = 250;
                }
                GameCanvas.playSound(pickupSound, 1);
                String text = "$ " + value;
                overlaySprites.add(new Label((npc.worldX + npc.width / 2 >> 16) - MainScreen.smallFont.stringWidth(text) / 2, npc.worldY >> 16, text));
                String take = "TAKE " + (difficulty + 1);
                overlaySprites.add(new Label((npc.worldX + npc.width / 2 >> 16) - MainScreen.smallFont.stringWidth(take) / 2, (npc.worldY >> 16) - 16, take));
                player.addScore(value);
                player.changeHealth(32);
                npc.paid = true;
            }
            respawnX = npc.worldX + npc.width;
            respawnY = npc.worldY - (32 << 16);
        }
        // Exit contact counts only once the exit is open (state 1). Setting state 2 starts its
        // sequence, and the tally counts up from the stored total.
        if (exitSprite != null && exitSprite.overlaps(player.hitBox) && exitSprite.state == 1) {
            GameCanvas.playSound(levelDoneSound, 1);
            exitSprite.state = 2;
            displayedScore = MainScreen.totalScore;
            state = STATE_EXIT_SEQ;
        }
        tile = player.probeHead(map, tilePos);
        if (tile == 67) {
            player.changeHealth(-1);
        } else if (tile == 76) {
            overlaySprites.add(new AnimatedSprite(tilePos.minX, tilePos.minY, "/FF_Flash.png", 19, 19, flashFrames, flashTimes, false));
            overlaySprites.add(new Label(tilePos.minX + map.tileWidth / 2 - MainScreen.smallFont.stringWidth("$ 1000") / 2, tilePos.minY, "$ 1000"));
            // A collected tile's cell is found by dividing its pixel position by the tile size,
            // then cleared so it pays only once.
            map.tiles[tilePos.minY / map.tileHeight][tilePos.minX / map.tileWidth] = 0;
            player.addScore(1000);
            GameCanvas.playSound(pickupSound, 1);
        } else if (tile == 77) {
            overlaySprites.add(new AnimatedSprite(tilePos.minX, tilePos.minY, "/FF_Flash.png", 19, 19, flashFrames, flashTimes, false));
            overlaySprites.add(new Label(tilePos.minX + map.tileWidth / 2 - MainScreen.smallFont.stringWidth("$ 250") / 2, tilePos.minY, "$ 250"));
            map.tiles[tilePos.minY / map.tileHeight][tilePos.minX / map.tileWidth] = 0;
            player.addScore(250);
            GameCanvas.playSound(pickupSound, 1);
        } else if (tile == 60) {
            overlaySprites.add(new AnimatedSprite(tilePos.minX, tilePos.minY, "/FF_Flash.png", 19, 19, flashFrames, flashTimes, false));
            map.tiles[tilePos.minY / map.tileHeight][tilePos.minX / map.tileWidth] = 0;
            overlaySprites.add(new Label(tilePos.minX + map.tileWidth / 2 - MainScreen.smallFont.stringWidth("$ 5000") / 2, tilePos.minY, "$ 5000"));
            // Tile 60 opens the exit and shows the flash text for 180 ticks.
            if (exitSprite != null) {
                exitSprite.setState(1);
            }
            player.addScore(5000);
            GameCanvas.playSound(pickupSound, 1);
            flashTimer = 3 * 60;
        } else if (tile == 78) {
            overlaySprites.add(new AnimatedSprite(tilePos.minX, tilePos.minY, "/FF_Flash.png", 19, 19, flashFrames, flashTimes, false));
            map.tiles[tilePos.minY / map.tileHeight][tilePos.minX / map.tileWidth] = 27;
            map.tiles[tilePos.minY / map.tileHeight][tilePos.minX / map.tileWidth + 1] = 28;
            overlaySprites.add(new Label(tilePos.minX + map.tileWidth / 2 - MainScreen.smallFont.stringWidth("$ 100") / 2, tilePos.minY, "$ 100"));
            player.addScore(100);
            player.changeHealth(64);
            GameCanvas.playSound(pickupSound, 1);
        } else if (tile == 79) {
            overlaySprites.add(new AnimatedSprite(tilePos.minX, tilePos.minY, "/FF_Flash.png", 19, 19, flashFrames, flashTimes, false));
            map.tiles[tilePos.minY / map.tileHeight][tilePos.minX / map.tileWidth] = 28;
            map.tiles[tilePos.minY / map.tileHeight][tilePos.minX / map.tileWidth - 1] = 27;
            overlaySprites.add(new Label(tilePos.minX + map.tileWidth / 2 - MainScreen.smallFont.stringWidth("$ 100") / 2, tilePos.minY, "$ 100"));
            player.addScore(100);
            player.changeHealth(64);
            GameCanvas.playSound(pickupSound, 1);
        } else if (tile == 68 || tile == 69) {
            if (!splashShown) {
                splashShown = true;
                int[] spriteFrames = {0, 1, 2};
                int[] spriteTimes = {15, 10, 10};
                overlaySprites.add(new AnimatedSprite(playerCol * map.tileWidth, playerRow * map.tileHeight - 12, "/FF_Splashes.png", 16, 7, spriteFrames, spriteTimes, false));
            }
        } else if (tile == 31) {
            player.changeHealth(-1000);
        } else {
            splashShown = false;
        }
        tile = player.probeFeet(map, tilePos);
        col = tilePos.minX / map.tileWidth;
        // The row wraps with % mapRows, so positions past the bottom map back into the grid.
        row = tilePos.minY / map.tileHeight % map.mapRows;
        // Leaving a tile 39 cell clears it and its trail through spreadTrail, using the cell from
        // the previous tick.
        if ((playerCol != col || playerRow != row) && map.tiles[playerRow][playerCol] == 39) {
            spreadTrail(playerCol, playerRow, 1);
        }
        if (tile == 39) {
            if (col == playerCol && row == playerRow) {
                if (idleTicks-- <= 0) {
                    spreadTrail(col, row, 2);
                }
            } else {
                idleTicks = 25;
            }
        } else if (tile == 71) {
            map.tiles[row][col - 1] = 41;
            map.tiles[row][col] = 42;
            map.tiles[row][col + 1] = 43;
            player.yVelocity = -294912;
            player.thrust = -player.thrust;
            player.landed = false;
            player.changeHealth(-30);
            effects.add(new ParticleField(tilePos.minX << 16, tilePos.minY << 16, map.tileWidth, map.tileHeight, 40, 0xffc83c, 2));
            GameCanvas.playSound(explodeSound, 1);
        } else {
            idleTicks = 25;
        }
        playerCol = tilePos.minX / map.tileWidth;
        playerRow = tilePos.minY / map.tileHeight % map.mapRows;
        // the clock shows mm:ss.d and ticks down every 100 ms
        if (System.currentTimeMillis() - clockStart >= 100L && countdown > 0L) {
            clockStart += 100L;
            lowDigit--;
            countdown--;
            // Borrows ripple upward: tenths and seconds wrap to 9, tens of seconds to 5, and
            // minutes to 9. For example 01:00.0 minus one tenth becomes 00:59.9.
            if (lowDigit < 0) {
                lowDigit = 9;
                fourthDigit--;
                if (fourthDigit < 0) {
                    fourthDigit = 9;
                    thirdDigit--;
                    if (thirdDigit < 0) {
                        thirdDigit = 5;
                        secondDigit--;
                        if (secondDigit < 0) {
                            secondDigit = 9;
                            topDigit--;
                        }
                    }
                }
            }
        }
        clockDigits[6] = (byte) (lowDigit + '0');
        clockDigits[4] = (byte) (fourthDigit + '0');
        clockDigits[3] = (byte) (thirdDigit + '0');
        clockDigits[1] = (byte) (secondDigit + '0');
        clockDigits[0] = (byte) (topDigit + '0');
        if (player.health <= 0) {
            GameCanvas.playSound(gameOverSound, 1);
            // takes counts remaining lives; below zero the game is over, otherwise the same
            // level restarts through STATE_RESPAWN.
            player.takes--;
            // A closed-then-open curtain cycle starts from here. awaitingMove lets STATE_RESPAWN
            // move the player to respawnX/respawnY once paint reports the curtain closed.
            curtainY = 0;
            transitionDone = false;
            awaitingMove = true;
            if (player.takes < 0) {
                lastTime = System.currentTimeMillis();
                state = STATE_GAME_OVER;
            } else {
                state = STATE_RESPAWN;
            }
        }
    }

    /**
     * Animates the pause menu and acts once it settles: entry 0 resumes the saved state, and any
     * other entry closes the curtain and then ends the level. During the closing it returns 1
     * until paint reports the curtain shut.
     */
    private int updatePause() {
        pauseMenu.animate();
        if (quitting) {
            curtainY += 3;
            if (transitionDone) {
                pauseMenu = null;
                // Leaving through the pause menu clears the level before returning 0, which ends
                // this screen.
                MainScreen.level = -1;
                return 0;
            } else {
                return 1;
            }
        }
        if (pauseMenu.isSettled()) {
            if (pauseMenu.selected == 0) {
                // Shifts the clock base by the paused time so no tenths are lost or gained across
                // the pause.
                clockStart += System.currentTimeMillis() - pauseStart;
                pauseMenu = null;
                state = pausedState;
            } else {
                curtainY = 0;
                transitionDone = false;
                awaitingMove = true;
                quitting = true;
            }
            return 1;
        }
        return 1;
    }
}
