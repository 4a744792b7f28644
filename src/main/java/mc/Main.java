package mc;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it picks the workers this phone supports and shows the screen.
 */
public class Main extends MIDlet {

   static Main instance = null;

   protected void startApp() {
      // A resumed MIDlet keeps its workers and screen.
      if(instance == this) {
         return;
      }

      instance = this;
      Main0.fileWorker = worker(System.getProperty("microedition.io.file.FileConnection.version") != null, "mc.FileWorker");
      if(loads("com.nokia.mid.ui.DeviceControl")) {
         Main0.lightWorker = worker(true, "mc.BlNokia");
      } else {
         Main0.lightWorker = worker(loads("com.samsung.util.LCDLight"), "mc.BlSamsung");
      }

      String profiles = System.getProperty("microedition.profiles");
      Main0.m20Worker = worker(profiles != null && profiles.indexOf("MIDP-2.0") >= 0, "mc.M20Worker");
      Main0 canvas = new Main0();
      Main0.screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
      Main0.graphics = Main0.screen.getGraphics();
      Display.getDisplay(this).setCurrent(canvas);
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
   }

   // Loads a worker by name so a phone without its API never loads it; else a plain Worker.
   private static Worker worker(boolean supported, String name) {
      if(supported) {
         try {
            return (Worker)Class.forName(name).newInstance();
         } catch (Exception e) {
            ;
         }
      }

      return new Worker();
   }

   private static boolean loads(String name) {
      try {
         Class.forName(name);
         return true;
      } catch (Throwable e) {
         return false;
      }
   }
}
