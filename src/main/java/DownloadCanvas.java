/*
 * Full-screen canvas that passes every paint and key press straight to the static drawScreen and
 * handleKey methods of Main.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class DownloadCanvas extends GameCanvas {
   public DownloadCanvas() {
      super(false);
      this.setFullScreenMode(true);
   }

   public final void paint(Graphics g) {
      Main.drawScreen(g);
   }

   public final void keyPressed(int keyCode) {
      Main.handleKey(keyCode);
   }
}
