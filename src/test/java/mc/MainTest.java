/*
 * Starts the MIDlet on the emulator, where the file API, the Nokia DeviceControl class and
 * MIDP-2.0 are all present, and checks that Main picks each real worker, shows a Canvas and ends
 * on quit.
 */
package mc;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainTest {

   @Test
   public void startsWithTheWorkersOfThisPhoneAndQuits() throws InterruptedException {
      Phone.start();
      Main main = Main.instance;
      assertTrue(Main.fileWorker instanceof FileWorker);
      assertTrue(Main.lightWorker instanceof BlNokia);
      assertTrue(Main.m20Worker instanceof M20Worker);
      // The screen is shown through the display's event queue.
      for(int i = 0; i < 100 && Display.getDisplay(main).getCurrent() == null; i++) {
         Thread.sleep(20);
      }
      assertTrue(Display.getDisplay(main).getCurrent() instanceof Canvas);
      assertSame(main, MIDletBridge.getCurrentMIDlet());
      Main.quit();
      assertNotSame(main, MIDletBridge.getCurrentMIDlet());
      // Start relaunches because the current MIDlet is no longer Main.instance, which gives a new
      // Main.
      Phone.start();
      assertNotSame(main, Main.instance);
      assertSame(Main.instance, MIDletBridge.getCurrentMIDlet());
   }
}
