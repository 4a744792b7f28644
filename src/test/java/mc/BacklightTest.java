package mc;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.nokia.mid.ui.DeviceControl;
import com.samsung.util.LCDLight;

// By name, so that the Nokia pulser, which never stops, starts after the keep-lit tests.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BacklightTest {

   @BeforeClass
   public static void start() {
      Phone.start();
   }

   // Waits up to a second for this many threads in the worker's run, where a keep-lit request
   // holds the light, and returns the threads there.
   static List<Thread> holders(String worker, int count) throws InterruptedException {
      List<Thread> holders = new ArrayList<Thread>();
      for(int i = 0; i < 100 && (i == 0 || holders.size() != count); i++) {
         Thread.sleep(10);
         holders.clear();
         for(Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for(StackTraceElement frame : thread.getValue()) {
               if(frame.getClassName().equals(worker) && frame.getMethodName().equals("run")) {
                  holders.add(thread.getKey());
               }
            }
         }
      }
      return holders;
   }

   @Test
   public void a_nokiaKeepsLitUntilSwitchedOff() throws InterruptedException {
      DeviceControl.lastLevel = 0;
      Main.lightWorker.setKeepLit(true);
      assertEquals(1, holders("mc.BlNokia", 1).size());
      assertEquals(0, DeviceControl.lastNumber);
      assertEquals(100, DeviceControl.lastLevel);
      Main.lightWorker.setKeepLit(false);
      assertEquals(0, holders("mc.BlNokia", 0).size());
   }

   @Test
   public void b_nokiaNewerKeepLitTakesOver() throws InterruptedException {
      Main.lightWorker.setKeepLit(true);
      Thread older = holders("mc.BlNokia", 1).get(0);
      DeviceControl.lastLevel = 0;
      Main.lightWorker.setKeepLit(true);
      List<Thread> now = holders("mc.BlNokia", 1);
      assertEquals(1, now.size());
      assertNotSame(older, now.get(0));
      assertEquals(100, DeviceControl.lastLevel);
      Main.lightWorker.setKeepLit(false);
   }

   @Test
   public void c_nokiaPulsesFromTheFirstStartOnly() throws InterruptedException {
      Main.lightWorker.startPulsing(20);
      Main.lightWorker.startPulsing(5000);
      for(int i = 0; i < 2; i++) {
         DeviceControl.lastLevel = 0;
         Thread.sleep(100);
         assertEquals(100, DeviceControl.lastLevel);
      }
   }

   @Test
   public void samsungKeepsLitAndSwitchesOffOnceTheHolderHasLeft() throws InterruptedException {
      Worker samsung = new BlSamsung();
      // The holder leaves at once when woken, so a switch-off that did not wait is seen only now and then.
      for(int i = 0; i < 10; i++) {
         LCDLight.lastDuration = 0;
         samsung.setKeepLit(true);
         Thread holder = holders("mc.BlSamsung", 1).get(0);
         assertEquals(10000, LCDLight.lastDuration);
         samsung.setKeepLit(false);
         assertFalse(holder.isAlive());
      }
   }
}
