package mc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it picks the workers this phone supports and shows the screen. It
 * keeps the workers, the screen and the helpers they share.
 */
public class Main extends MIDlet {

   static Main instance = null;
   static Worker fileWorker = null;
   static Worker lightWorker = null;
   static Worker m20Worker = null;
   // Drawing goes into this off-screen image; the screen's paint shows it.
   static Image screen = null;
   static Graphics graphics = null;

   protected void startApp() {
      // A resumed MIDlet keeps its workers and screen.
      if(instance == this) {
         return;
      }

      instance = this;
      fileWorker = worker(System.getProperty("microedition.io.file.FileConnection.version") != null, "mc.FileWorker");
      if(loads("com.nokia.mid.ui.DeviceControl")) {
         lightWorker = worker(true, "mc.BlNokia");
      } else {
         lightWorker = worker(loads("com.samsung.util.LCDLight"), "mc.BlSamsung");
      }

      String profiles = System.getProperty("microedition.profiles");
      m20Worker = worker(profiles != null && profiles.indexOf("MIDP-2.0") >= 0, "mc.M20Worker");
      Canvas canvas = new Canvas() {
         protected void paint(Graphics g) {
            g.drawImage(screen, 0, 0, Graphics.TOP | Graphics.LEFT);
         }
      };
      screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
      graphics = screen.getGraphics();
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

   static void quit() {
      instance.notifyDestroyed();
   }

   static void closeConnection(Connection connection) {
      try {
         if(connection != null) {
            connection.close();
         }
      } catch (IOException e) {
         ;
      }
   }

   static void closeInput(InputStream in) {
      try {
         if(in != null) {
            in.close();
         }
      } catch (IOException e) {
         ;
      }
   }

   static void closeOutput(OutputStream out) {
      try {
         if(out != null) {
            out.close();
         }
      } catch (IOException e) {
         ;
      }
   }

   // Reads the rest of the stream in chunks of the given size, then closes it.
   static byte[] readAll(InputStream in, int chunk) throws IOException {
      try {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buffer = new byte[chunk];
         int read;
         while((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
         }

         return out.toByteArray();
      } finally {
         closeInput(in);
      }
   }

   // A resource bundled in the MIDlet's jar; a missing one is an I/O failure.
   static InputStream openResource(String name) throws IOException {
      InputStream in = instance.getClass().getResourceAsStream(name);
      if(in == null) {
         throw new IOException(name);
      }

      return in;
   }

   // A failure gives null when quiet, else it is thrown as a Worker with code 2.
   static byte[] readResource(String name, boolean quiet) {
      try {
         return readAll(openResource(name), 1024);
      } catch (IOException e) {
         if(quiet) {
            return null;
         }

         throw new Worker(2, e);
      }
   }

   // Decodes an image that was read from the jar under the given name.
   static Image createImage(String name, byte[] data) {
      return Image.createImage(data, 0, data.length);
   }
}
