package mc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in the headless emulator, as the phone does, unless it already runs; the
 * phone's file roots are folders under user.home.
 */
class Phone {

   static synchronized void start() {
      if(Main.instance == null || MIDletBridge.getCurrentMIDlet() != Main.instance) {
         Headless.main(new String[] {"--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem", "mc.Main"});
      }
   }

   static File root(String name) {
      return new File(System.getProperty("user.home"), ".microemulator/filesystem/" + name);
   }

   static void write(File file, String text) throws IOException {
      file.getParentFile().mkdirs();
      try (FileOutputStream out = new FileOutputStream(file)) {
         out.write(text.getBytes("UTF-8"));
      }
   }

   static String text(byte[] data) throws IOException {
      return new String(data, "UTF-8");
   }
}
