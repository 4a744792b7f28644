// Stand-in for the Nokia phone's DeviceControl API: no light here, it only keeps what it was last told.
package com.nokia.mid.ui;

public class DeviceControl {

   public static volatile int lastNumber = -1;
   public static volatile int lastLevel = 0;

   public static void setLights(int number, int level) {
      lastNumber = number;
      lastLevel = level;
   }
}
