package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * GameCanvas calls update on its frame thread and paint from its paint callback, and ignores the
 * value update returns.
 */
public interface GameLoop {

      void paint(Graphics g);
      /**
       * key is the raw key code; game_action comes from getGameAction, or 0 if that call threw.
       */
      void handleKey(int key, int game_action);

      /*
       Called once per frame by the game canvas thread.
      */
      int update();
}
