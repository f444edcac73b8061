/*
 * Runs the Main MIDlet headless through the emulator with a copy of the shipped JAD in which one
 * attribute is replaced or removed, then checks what it printed, which messages it raised and
 * whether a DownloadCanvas is left showing. start builds the JAD, clears the shared message list
 * and captures System.out for one run. calc and the tests call start first, because Main.canvas
 * and the MIDletBridge state they read come from that run.
 */
import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

public class MainTest {
   /**
    * Filled by the static listener below across all tests; start clears it, so each assertion sees
    * one run's messages.
    */
   static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
   static {
      // Only the text of each message is kept; level, title and exception are dropped.
      Message.addListener((level, title, text, e) -> messages.add(text));
   }

   /** Starts Main headless as the phone does, from the shipped JAD with name set to value (left out when null); returns what it printed. */
   static String start(String name, String value) throws Exception {
      StringBuilder jad = new StringBuilder();
      for (String line : Files.readAllLines(Paths.get("src/main/jad/Download.jad")))
         if (!line.startsWith(name + ":")) jad.append(line).append('\n');
      if (value != null) jad.append(name).append(": ").append(value).append('\n');
      File file = File.createTempFile("test", ".jad");
      file.deleteOnExit();
      Files.write(file.toPath(), jad.toString().getBytes());
      messages.clear();
      PrintStream out = System.out;
      ByteArrayOutputStream printed = new ByteArrayOutputStream();
      // Autoflush is on so everything printed during the run reaches the buffer.
      System.setOut(new PrintStream(printed, true));
      try {
         Headless.main(new String[] {"--appclassloader", "system", "Main", "--propertiesjad", file.getPath()});
      } finally {
         // Restored in finally so a failing run does not leave System.out captured.
         System.setOut(out);
      }
      return printed.toString();
   }

   static String calc() throws Exception {
      // With (?m), ^ and $ match per line, so the first line made only of an optional minus and
      // digits, such as "-42", is taken as the check; null if none.
      Matcher printed = Pattern.compile("(?m)^-?\\d+$").matcher(start("DownloadCheck", "CALC"));
      return printed.find() ? printed.group() : null;
   }

   static boolean shown() {
      MIDlet current = MIDletBridge.getCurrentMIDlet();
      return current instanceof Main && Display.getDisplay(current).getCurrent() instanceof DownloadCanvas;
   }

   @Test
   public void fireRequestsUrlAndOtherKeyOnlyExits() throws Exception {
      for (int key : new int[] {Canvas.FIRE, Canvas.GAME_A}) {
         start("DownloadCheck", "CALC");
         // The game action is turned into this canvas's key code before pressing.
         MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Main.canvas.getKeyCode(key));
         // Gives the MIDlet time to react before its state is checked.
         Thread.sleep(500);
         assertFalse(shown());
         // Both keys must close the prompt; only FIRE may raise the one URL request message.
         assertEquals(key == Canvas.FIRE ? "[MIDlet requests that the device handle the following URL: http://localhost:8080/spacerace/]" : "[]", messages.toString());
      }
   }

   @Test
   public void missingAttributeExitsShowingNothing() throws Exception {
      for (String name : new String[] {"DownloadTitle", "DownloadURL", "DownloadCheck"}) {
         start(name, null);
         assertFalse(name, shown());
         assertEquals(name, "[]", messages.toString());
      }
   }

   @Test
   public void calcPrintsTheCheckThatStartsItAndOthersExitQuietly() throws Exception {
      String check = calc();
      assertTrue(shown());
      start("DownloadCheck", check);
      assertTrue(shown());
      // The check plus one (41 becomes 42) and lowercase "calc" must both exit quietly, so CALC is
      // matched case-sensitively.
      for (String wrong : new String[] {String.valueOf(Integer.parseInt(check) + 1), "calc"}) {
         start("DownloadCheck", wrong);
         assertFalse(wrong, shown());
         assertEquals(wrong, "[]", messages.toString());
      }
   }

   @Test
   public void drawWrappedTextBreaksAtNewlineAndBeforeWordPastWidth() throws Exception {
      start("DownloadCheck", "CALC");
      final List<String> lines = new ArrayList<String>();
      Graphics g = new Graphics() {
         public Font getFont() { return Font.getDefaultFont(); }
         // Records each drawn line as "y:text", trimmed, instead of drawing it.
         public void drawString(String s, int x, int y, int anchor) { lines.add(y + ":" + s.trim()); }
      };
      int fh = g.getFont().getHeight();
      // A width one pixel short of "one two" pushes "two" to the next line and "\n\n" leaves an
      // empty line, so four lines start at 10 and the returned y is 10 + 4 * fh; with fh 12 that
      // is 58.
      assertEquals(10 + 4 * fh, Main.drawWrappedText(g, "one two\n\nthree", 0, 10, g.getFont().stringWidth("one two") - 1, 0));
      assertEquals(Arrays.asList("10:one", (10 + fh) + ":two", (10 + 2 * fh) + ":", (10 + 3 * fh) + ":three"), lines);
      lines.clear();
      assertEquals(10 + fh, Main.drawWrappedText(g, "Ça été", 0, 10, 1000, 0));
      assertEquals(Arrays.asList("10:Ça été"), lines);
   }
}
