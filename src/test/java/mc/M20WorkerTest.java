package mc;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class M20WorkerTest {

   static final int WHITE = 0xFFFFFFFF;

   @Before
   public void startWithAWhiteScreen() {
      Phone.start();
      Main.graphics.setColor(0xFFFFFF);
      Main.graphics.fillRect(0, 0, Main.screen.getWidth(), Main.screen.getHeight());
   }

   static int pixel(int x, int y) {
      int[] argb = new int[1];
      Main.screen.getRGB(argb, 0, 1, x, y, 1, 1);
      return argb[0];
   }

   @Test
   public void handsUrlsToThePhone() {
      assertEquals("", Main.m20Worker.openUrl("tel:+15550100"));
      assertEquals("", Main.m20Worker.openUrl("http://localhost/"));
   }

   @Test
   public void openUrlReportsAFailureAndQuitsWhenThePhoneMustExitFirst() {
      final MicroEmulator host = MIDletBridge.getMicroEmulator();
      // The phone's answer to platformRequest: an error for tel:broken, else "exit first".
      MIDletBridge.setMicroEmulator((MicroEmulator)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {MicroEmulator.class}, (proxy, method, args) -> {
         if(!method.getName().equals("platformRequest")) {
            return method.invoke(host, args);
         } else if(args[0].equals("tel:broken")) {
            throw new IllegalStateException("no line");
         }
         return true;
      }));
      try {
         assertEquals("Failed to call, reason java.lang.IllegalStateException: no line, message no line", Main.m20Worker.openUrl("tel:broken"));
         Main main = Main.instance;
         assertEquals("", Main.m20Worker.openUrl("http://localhost/update"));
         assertNotSame(main, MIDletBridge.getCurrentMIDlet());
      } finally {
         MIDletBridge.setMicroEmulator(host);
      }
   }

   @Test
   public void setsTheInitialInputModeOfATextBox() {
      final String[] mode = {null};
      // The emulator's TextBox ignores the mode, so this one records it.
      TextBox box = new TextBox("Name", "", 20, TextField.ANY) {
         public void setInitialInputMode(String characterSubset) {
            mode[0] = characterSubset;
         }
      };
      Main.m20Worker.setInputMode(box, "MIDP_UPPERCASE_LATIN");
      assertEquals("MIDP_UPPERCASE_LATIN", mode[0]);
   }

   // font.png: glyphs 0, 1 and 2, 3, 4 and 2 wide, under a marker row; 3 rows of glyph pixels with
   // ink at (0, 1), (4, 1), (8, 1) and (5, 3) of the image.
   @Test
   public void loadsMeasuresAndDrawsABitmapFont() {
      Object[] font = Main.m20Worker.loadFont("/font.png", "1");
      assertEquals(3, Main.m20Worker.getLineHeight(font));
      assertEquals(4, Main.m20Worker.charAdvance(font, '\u0001'));
      assertEquals(6, Main.m20Worker.measureString(font, "\u0001\u0002"));
      Main.m20Worker.drawText(font, 0x0000FF, "\u0001\u0002", 10, 20);
      assertEquals(0xFF0000FF, pixel(11, 20));
      assertEquals(0xFF0000FF, pixel(12, 22));
      assertEquals(0xFF0000FF, pixel(15, 20));
      // The emulator's drawRGB copies pixels without blending, so only ink is certain.
      assertNotEquals(0xFF0000FF, pixel(10, 20));
      assertNotEquals(0xFF0000FF, pixel(14, 20));
   }

   @Test
   public void markerRowGivesWidthsAndOffsetsAndTheFontIsCachedByNameAndMode() {
      Object[] font = Main.m20Worker.loadFont("/font.png", "1");
      assertArrayEquals(new int[] {3, 4, 2, 0}, Arrays.copyOf((int[])font[2], 4));
      assertArrayEquals(new int[] {0, 3, 7, 0}, Arrays.copyOf((int[])font[3], 4));
      // Characters above 255 are measured as 255.
      assertEquals(Main.m20Worker.charAdvance(font, '\u00FF'), Main.m20Worker.charAdvance(font, '\u0100'));
      assertEquals(Main.m20Worker.measureString(font, "\u00FF"), Main.m20Worker.measureString(font, "\u0100"));
      assertSame(font, Main.m20Worker.loadFont("/font.png", "1"));
      assertNotSame(font, Main.m20Worker.loadFont("/font.png", "0"));
   }

   @Test
   public void modeZeroDrawsTheFontImagesOwnPixels() {
      Object[] font = Main.m20Worker.loadFont("/font.png", "0");
      Main.m20Worker.drawText(font, 0x0000FF, "\u0001\u0002", 10, 20);
      assertEquals(0xFFFFFF00, pixel(11, 20));
      assertEquals(0xFFFFFF00, pixel(12, 22));
      assertEquals(0xFFFFFF00, pixel(15, 20));
      assertEquals(WHITE, pixel(10, 20));
      assertEquals(WHITE, pixel(14, 20));
      assertEquals(WHITE, pixel(11, 19));
   }
}
