package mc;

import java.io.InputStream;

import javax.microedition.lcdui.TextBox;

/**
 * A platform worker: these versions do what a phone without the worker's API does. The same class
 * is the unchecked error a worker throws when its I/O fails.
 */
public class Worker extends RuntimeException implements Runnable {

   public Worker() {
   }

   public Worker(int code, Exception cause) {
      super(new StringBuffer().append("Error ").append(code).append(": ").append(cause).toString());
   }

   protected InputStream openStream(String path) {
      return null;
   }

   protected byte[] readBytes(String path) {
      return null;
   }

   protected void writeStream(String path, InputStream in) {
   }

   protected void copyFile(String path, String resource) {
   }

   protected void deleteEntry(String path) {
   }

   void startPulsing(int delay) {
   }

   void setKeepLit(boolean keepLit) {
   }

   public void run() {
   }

   // "" is success; any other text tells why it failed.
   String openUrl(String url) {
      return "Not supported";
   }

   void setInputMode(TextBox box, String mode) {
   }

   int measureString(Object[] fontData, String text) {
      return 0;
   }

   int getLineHeight(Object[] fontData) {
      return 0;
   }

   int charAdvance(Object[] fontData, char ch) {
      return 0;
   }

   void drawText(Object[] fontData, int color, String text, int x, int y) {
   }

   Object[] loadFont(String imageName, String mode) {
      return null;
   }
}
