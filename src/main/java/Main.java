/*
 * Reads a title and URL from application properties and exits unless a check property matches a
 * hash derived from both. Otherwise it shows a splash image on a full-screen canvas. A background
 * thread waits for the splash to expire, then clears running so the canvas repaints with wrapped
 * instructions. FIRE opens the URL through platformRequest, and any key exits. All state lives in
 * static fields shared by the lifecycle methods, the thread and the canvas callbacks.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements Runnable {
   public static Display display;
   public static Main app;
   public static Canvas canvas;
   private static Font font;
   /**
    * Zero means the splash has not been painted yet; drawScreen sets it on first paint, so the
    * 2.5-second timer starts when the splash is shown.
    */
   private static long splashDeadline = 0;
   private static Image splashImage = null;
   /**
    * True shows the splash and false shows the instructions; once run clears it, run's loop also
    * ends.
    */
   private static boolean running = true;

   private static String downloadUrl;
   private static String downloadTitle;
   
   public void startApp() {
         // Each missing property ends the MIDlet before anything is displayed.
         downloadTitle = this.getAppProperty("DownloadTitle");  
         if(downloadTitle == null)
         {
            this.destroyApp(true);
            return;
         }
         downloadTitle = downloadTitle.trim();

         downloadUrl = this.getAppProperty("DownloadURL");  
         if(downloadUrl == null)
         {
            this.destroyApp(true);
            return;
         }
         downloadUrl = downloadUrl.trim();
         
         String checkvalue = this.getAppProperty("DownloadCheck");  
         if(checkvalue == null)
         {
            this.destroyApp(true);
            return;
         }
         checkvalue = checkvalue.trim();
         // Three String hashes are summed in int arithmetic, wrapping on overflow, then XORed with
         // a fixed mask.
         int chkh = downloadTitle.hashCode()+downloadUrl.hashCode()+(downloadTitle+downloadUrl).hashCode();
         chkh = chkh ^ 0xf39f38e0;
         // A check value with this particular hash makes the code print the computed value instead
         // of comparing against it.
         if(checkvalue.hashCode() == 2060885)
         {
            System.out.println(chkh);
         }
         else
         {
            try {
               // A non-numeric or out-of-range value throws and exits just like a mismatch.
               int ivc = Integer.parseInt(checkvalue);
               if(ivc != chkh) {
                  this.destroyApp(true);
                  return;
               }
            } catch(Exception e) {
               this.destroyApp(true);
               return;
            }
         }

         font = Font.getFont(
            Font.FACE_PROPORTIONAL, // face
            Font.STYLE_BOLD, // style
            Font.SIZE_SMALL // size
            );

         app = this;
         display = Display.getDisplay(this);
         canvas = new DownloadCanvas();
         display.setCurrent(canvas);
         try {
            // A missing or unreadable image leaves splashImage null, so run switches to the
            // instructions at once.
            Thread.sleep(1000);
            splashImage = Image.createImage("/splash.png");
         } catch (Exception e2) {
         }


         new Thread(app).start();
         canvas.repaint();
   }

   public void pauseApp() {
        notifyPaused();
   }

   public void destroyApp(boolean unconditional) {
      notifyDestroyed();
   }

   public void run() {
      while(running) {
         // Ends the splash when there is no image or once the deadline set by the first paint has
         // passed; repaint then draws the instructions.
         if(splashImage == null || (splashDeadline > 0 && splashDeadline < System.currentTimeMillis())) {
            running = false;
            canvas.repaint();
         }
         try { Thread.sleep(50); } catch (Exception e) { }
      }
   }

   public static void drawScreen(Graphics g) {
         int w = canvas.getWidth();
         int h = canvas.getHeight();

         int wh = w/2;
         int hh = h/2;

         int fh = font.getHeight();

         g.setColor(0);
         g.fillRect(0,0,w,h);


         if(running) {

            if(splashDeadline == 0) {
               splashDeadline = System.currentTimeMillis() + 2500;
            }

            if(splashImage != null) {
               g.drawImage(splashImage, wh, hh, Graphics.HCENTER | Graphics.VCENTER);
            }

         }
         else {

             g.setFont(font);
             g.setColor(0xffffff);

             // Wraps to w-4 pixels from y=5, centred on wh; the returned y lies just below the
             // last line.
             int yfrom = drawWrappedText(g, "Press FIRE to download the correct version of \"" + downloadTitle + "\" for your phone.\n\nPress any other key to exit the application.", 
                wh, 5, w-4, Graphics.HCENTER | Graphics.TOP);
             yfrom += 5;

             if(splashImage != null) {
                // Draws the image only if it fits between the text and the footer, centred in that
                // gap; h=320, yfrom=100, fh=16 leaves 204 pixels, centre y=202.
                if((h-yfrom - fh) > splashImage.getHeight()) {
                  g.drawImage(splashImage, wh, yfrom + (h-yfrom-fh) / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
             }
             g.drawString("\u00a92008 Acme Software", wh, h-1, Graphics.HCENTER | Graphics.BOTTOM);
         }
   }

   /**
    * Returns the y just below the last line drawn, advancing one font height per line.
    */
   public static int drawWrappedText(Graphics g, String s, int x, int y, int pWid, int anc) {
      Font font = g.getFont();
      int charHigh = font.getHeight();

      char [] txt = s.toCharArray();
      int len = txt.length;

      int beginPos = 0;
      int eolPos = 0;
      int lastBreak = 0;

      for (; ;) {
         char b = 0;

         // Scan forward until end of text, a control character,
         // or the line gets wider than the supplied width
         //
         for (; ;) {
            if (eolPos == len) {
               lastBreak = eolPos;
               break;
            }

            // Any character up to and including space counts as a break point.
            if ((b = txt[eolPos]) <= ' ') {
               lastBreak = eolPos;
            }

            // Width includes the current character, so an overflowing character is left to start
            // the next line.
            if (b < ' ' || font.substringWidth(s, beginPos, eolPos - beginPos + 1) > pWid) {
               break;
            }

            eolPos++;
         }

         // Prefer breaking at the last whitespace seen on this line
         //
         if (lastBreak > beginPos) {
            // Backs up to the whitespace so words stay whole; with no break point the line is cut
            // at the overflow.
            eolPos = lastBreak;
         }

         g.drawString(s.substring(beginPos, eolPos), x, y, anc);
         y+=charHigh;

         if (eolPos == len) {
            return y;
         }

         // Skip the control character that ended the line
         //
         if (b < ' ') {
            eolPos++;
         }

         beginPos = eolPos;
         // Resets lastBreak so a break point from the previous line is not reused.
         lastBreak = eolPos;
      }
  }

  public static void handleKey(int keyCode) {

        // If getGameAction throws, action stays 0 and the key simply exits.
        int action = 0;
        try {
           action = canvas.getGameAction(keyCode);
        } catch(Exception e) {

        }

        if(action == Canvas.FIRE) {
           try {
              // A failed request is ignored; the application exits either way.
              app.platformRequest(downloadUrl);
           } catch(Exception e) {

           }

        }
        app.destroyApp(true);

           
  }

}
