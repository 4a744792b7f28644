package mc;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainTest {

   @Test
   public void startsWithTheWorkersOfThisPhoneAndQuits() throws InterruptedException {
      Phone.start();
      Main main = Main.instance;
      assertTrue(Main0.fileWorker instanceof FileWorker);
      assertTrue(Main0.lightWorker instanceof BlNokia);
      assertTrue(Main0.m20Worker instanceof M20Worker);
      // The screen is shown through the display's event queue.
      for(int i = 0; i < 100 && Display.getDisplay(main).getCurrent() == null; i++) {
         Thread.sleep(20);
      }
      assertTrue(Display.getDisplay(main).getCurrent() instanceof Main0);
      assertSame(main, MIDletBridge.getCurrentMIDlet());
      Main0.quit();
      assertNotSame(main, MIDletBridge.getCurrentMIDlet());
      Phone.start();
      assertNotSame(main, Main.instance);
      assertSame(Main.instance, MIDletBridge.getCurrentMIDlet());
   }
}
