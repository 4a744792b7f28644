// Stand-in for the Samsung phone's LCDLight API: no light here, it only keeps what it was last told.
package com.samsung.util;

public class LCDLight {

   public static volatile int lastDuration = 0;

   public static void on(int duration) {
      lastDuration = duration;
   }
}
