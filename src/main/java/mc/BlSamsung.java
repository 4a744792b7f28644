package mc;

import com.samsung.util.LCDLight;

class BlSamsung extends Worker {

   private volatile static Thread lightThread = null;

   /**
    * Switching off waits for the previous light thread to leave run, so at most one thread holds
    * the light when a new one starts.
    */
   final void setKeepLit(boolean keepLit) {
      Thread previous = lightThread;
      if(keepLit) {
         if(previous != null) {
            this.setKeepLit(false);
         }

         Thread thread;
         lightThread = thread = new Thread(this);
         thread.start();
      } else {
         lightThread = null;
         synchronized(this) {
            this.notifyAll();
         }

         // No earlier thread means nothing to wait for.
         if(previous == null) {
            return;
         }

         try {
            previous.join();
         } catch (InterruptedException e) {
            ;
         }
      }
   }

   // Switches the backlight on and holds until notified or 5 seconds pass.
   public final void run() {
      // Checked under the monitor, so a switch-off cannot notify between the check and the wait.
      synchronized(this) {
         if(lightThread != Thread.currentThread()) {
            ;
         } else {
            // The light is requested for 10000 while this thread holds the monitor for only 5
            // seconds.
            LCDLight.on(10000);

            try {
               this.wait(5000L);
            } catch (InterruptedException e) {
               ;
            }
         }
      }
   }
}
