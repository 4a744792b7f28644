package mc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen, the workers the start chose, and the helpers they share.
 */
class Main0 extends Canvas {

   static Worker fileWorker = null;
   static Worker lightWorker = null;
   static Worker m20Worker = null;
   // Drawing goes into this off-screen image; paint shows it.
   static Image screen = null;
   static Graphics graphics = null;

   protected void paint(Graphics g) {
      g.drawImage(screen, 0, 0, Graphics.TOP | Graphics.LEFT);
   }

   static void quit() {
      Main.instance.notifyDestroyed();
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
      InputStream in = Main.instance.getClass().getResourceAsStream(name);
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
