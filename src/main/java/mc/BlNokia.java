package mc;

import com.nokia.mid.ui.DeviceControl;

/**
 * Each keep-lit request runs on its own thread; only the thread stored in lightThread switches the
 * light on, so superseded threads exit at once.
 */
class BlNokia extends Worker {

   private static int pulseDelay = 0;
   private volatile static Thread lightThread = null;

   // Starts a thread that switches the backlight on every pulseDelay milliseconds; later calls do nothing.
   final void startPulsing(int delay) {
      // A nonzero pulseDelay marks pulsing as started, so a delay of 0 does not block a later
      // start.
      if(pulseDelay != 0) {
         return;
      } else {
         pulseDelay = delay;
         Thread pulser = new Thread(new Runnable() {
            public final void run() {
               // The outer loop catches any exception from setLights and re-enters the inner loop,
               // so the pulser never ends.
               while(true) {
                  try {
                     while(true) {
                        DeviceControl.setLights(0, 100);

                        try {
                           Thread.sleep(BlNokia.getPulseDelay());
                        } catch (InterruptedException e) {
                           ;
                        }
                     }
                  } catch (Exception e) {
                     ;
                  }
               }
            }
         });
         pulser.start();
      }
   }

   final void setKeepLit(boolean keepLit) {
      Thread previous = lightThread;
      if(keepLit) {
         if(previous != null) {
            // Wakes the current holder before the new thread takes over.
            this.setKeepLit(false);
         }

         Thread thread;
         lightThread = thread = new Thread(this);
         thread.start();
      } else {
         // Cleared before notifying so a thread that has not yet reached run sees it is no longer
         // current and does nothing.
         lightThread = null;
         synchronized(this) {
            this.notifyAll();
         }
      }
   }

   // Switches the backlight on and holds until notified or 10 seconds pass.
   public final void run() {
      // Only the most recently started thread may light the screen; checked under the monitor, so a
      // switch-off cannot notify between the check and the wait.
      synchronized(this) {
         if(lightThread != Thread.currentThread()) {
            ;
         } else {
            DeviceControl.setLights(0, 100);

            try {
               this.wait(10000L);
            } catch (InterruptedException e) {
               ;
            }
         }
      }
   }

   static final int getPulseDelay() {
      return pulseDelay;
   }
}
