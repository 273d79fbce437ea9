package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The title menu over the backdrop map, and the step from one level to the next: when a level
 * ends with takes left and it was not the final one, the next level starts at once.
 */
public final class TitleScreen implements GameLoop {

    /**
     * One entry a level: name, map, tile image, intro text and clock "mmssd". The playable levels
     * come first; the last entry is the map drawn behind the title menu.
     */
    public static final String[][] levels = {
            {"Scene 1", "/level1.map", "/tiles.png", "Scene 1. Grab the star to open the van, then drive off the set. Time left pays a bonus.", "01305"},
            {"Scene 2", "/level2.map", "/tiles.png", "Scene 2, the last one. Mind the crumbling bridge and the pits.", "01500"},
            {"Title", "/level1.map", "/tiles.png", "", "00000"},
    };
    public static final int[] colors = {
            0x6fa8dc, 0xe0a070, 0x1c2a4a,
    };

    /** The title tune while the menu is shown, null once play starts */
    public static Object titleHandle;

    private TileMap map;
    private Menu menu;
    private GameCanvas game;
    private int nextState;

    public TitleScreen(GameCanvas game) {
        this.game = game;
        // levels.length - 2 is the last playable index (1 here), so only lower levels advance. The
        // last level, or takes below 0, falls through to the menu.
        if (MainScreen.level >= 0 && MainScreen.takes >= 0 && MainScreen.level < levels.length - 2) {
            MainScreen.level++;
            // update returns 1 at once, so this path builds no map or menu, and paint skips while
            // map is null.
            nextState = 1;
            return;
        }
        MainScreen.level = -1;
        // A saved first byte of 0 turns sound off and any other value turns it on. With no record,
        // the current setting stays.
        byte[] record = GameCanvas.loadRecord("sound");
        if (record != null) {
            GameCanvas.soundEnabled = record[0] != 0;
        }
        map = new TileMap(levels[levels.length - 1][1], levels[levels.length - 1][2], 16, 16, GameCanvas.screenWidth, GameCanvas.screenHeight);
        map.backgroundColor = colors[levels.length - 1];
        openMenu(0);
        titleHandle = GameCanvas.loadSound("/title");
        GameCanvas.playSound(titleHandle, 1);
    }

    private void openMenu(int selected) {
        // Item 1 joins texts[1] with texts[3] or texts[10] according to the sound state, so texts
        // needs at least 13 entries.
        String[] items = {MainScreen.texts[0], MainScreen.texts[1] + (GameCanvas.soundEnabled ? MainScreen.texts[3] : MainScreen.texts[10]), MainScreen.texts[12]};
        // The menu spans 20% to 80% of the screen height. On a 208 px screen that is y 41 and
        // height 124.
        menu = new Menu(0, (GameCanvas.screenHeight * 20) / 100, GameCanvas.screenWidth, (GameCanvas.screenHeight * 60) / 100, items, true);
        menu.selected = selected;
    }

    public final void paint(Graphics g) {
        if (map == null) {
            return;
        }
        map.draw(g, 0, 0);
        menu.draw(g);
    }

    public final void handleKey(int key, int game_action) {
    }

    public final int update() {
        if (nextState != 0) {
            return nextState;
        }
        menu.animate();
        if (!menu.isSettled()) {
            return 0;
        }
        if (menu.selected == 0) {
            // Level 1 with a new running total and three takes
            MainScreen.level = 0;
            MainScreen.totalScore = 0;
            MainScreen.takes = 3;
            GameCanvas.stopSound();
            titleHandle = null;
            return 1;
        }
        if (menu.selected == 1) {
            GameCanvas.soundEnabled = !GameCanvas.soundEnabled;
            GameCanvas.saveRecord("sound", new byte[] {(byte) (GameCanvas.soundEnabled ? 1 : 0)});
            GameCanvas.playSound(titleHandle, 1);
            // The menu is rebuilt so its label shows the new sound state, with item 1 still
            // selected.
            openMenu(1);
            return 0;
        }
        // Any other selection, item 2 here, exits the app.
        game.midlet.exitApp();
        return 0;
    }
}
