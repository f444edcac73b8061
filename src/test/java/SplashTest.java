/*
 * Paints DownloadCanvas into an off-screen image after a MainTest.start run and counts pixel
 * colours to check that the splash appears alone and then gives way to the prompt.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Test;

/** In a VM of its own (see pom.xml): the splash is shown once a run. */
public class SplashTest {
   static final int PLACEHOLDER = 0xff8000;

   static int[] screen() {
      int w = Main.canvas.getWidth(), h = Main.canvas.getHeight();
      Image image = Image.createImage(w, h);
      ((DownloadCanvas) Main.canvas).paint(image.getGraphics());
      int[] rgb = new int[w * h];
      image.getRGB(rgb, 0, w, 0, 0, w, h);
      return rgb;
   }

   static int count(int[] rgb, int colour) {
      int n = 0;
      // Alpha is masked off so only the RGB part is compared.
      for (int pixel : rgb) if ((pixel & 0xffffff) == colour) n++;
      return n;
   }

   @Test
   public void splashAloneThenPromptWithPictureUnderText() throws Exception {
      MainTest.start("DownloadCheck", "CALC");
      int[] splash = screen();
      // Centre pixel index is h / 2 * w + w / 2; for 240 by 320 that is 160 * 240 + 120 = 38520.
      assertEquals(PLACEHOLDER, splash[Main.canvas.getHeight() / 2 * Main.canvas.getWidth() + Main.canvas.getWidth() / 2] & 0xffffff);
      assertEquals(0, count(splash, 0xffffff));

      // After the wait the prompt must show white pixels and exactly 64 * 48 placeholder pixels.
      Thread.sleep(3000);
      int[] prompt = screen();
      assertTrue(count(prompt, 0xffffff) > 0);
      assertEquals(64 * 48, count(prompt, PLACEHOLDER));
   }
}
