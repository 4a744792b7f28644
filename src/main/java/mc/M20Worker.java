/*
 * Loads bitmap fonts from a horizontal strip image whose top pixel row marks where each glyph
 * ends, caches them by image name and mode, and measures and draws text with them; it also passes
 * URLs to platformRequest and sets a TextBox input mode. loadFont builds a five-slot array, and
 * measureString, getLineHeight, charAdvance and drawText all take that array back as fontData.
 * Characters above 255 are measured and drawn as glyph 255. The glyph scratch buffer and the font
 * cache are static and shared by all instances.
 */
package mc;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

class M20Worker extends Worker {

   /**
    * Scratch pixels for one glyph in the mask path; each glyph's width times line height must not
    * exceed 1024, e.g. 8×16 uses 128.
    */
   private static int[] glyphBuffer = new int[1024];
   /**
    * Font entries searched linearly by findFont; entries are only ever added.
    */
   private static Vector fonts = new Vector();

   /**
    * Returns "" once the request is made, quitting when platformRequest reports the MIDlet must
    * exit first; any exception is turned into a message string.
    */
   final String openUrl(String url) {
      try {
         if(Main.instance.platformRequest(url)) {
            Main.quit();
         }

         return "";
      } catch (Exception e) {
         return new StringBuffer().append("Failed to call, reason ").append(e).append(", message ").append(e.getMessage()).toString();
      }
   }

   final void setInputMode(TextBox box, String mode) {
      box.setInitialInputMode(mode);
   }

   /**
    * Sums per-glyph widths, e.g. "ab" with widths 6 and 7 gives 13.
    */
   final int measureString(Object[] fontData, String text) {
      int total = 0;
      int[] widths = (int[])fontData[2];
      int length = text.length();

      for(int i = 0; i < length; ++i) {
         char ch;
         if((ch = text.charAt(i)) > 255) {
            ch = 255;
         }

         total += widths[ch];
      }

      return total;
   }

   final int getLineHeight(Object[] fontData) {
      return ((Integer)fontData[4]).intValue();
   }

   final int charAdvance(Object[] fontData, char ch) {
      if(ch > 255) {
         ch = 255;
      }

      return ((int[])fontData[2])[ch];
   }

   /**
    * Unpacks the fontData slots and draws on Main.graphics.
    */
   final void drawText(Object[] fontData, int color, String text, int x, int y) {
      drawString(Main.graphics, (Image)fontData[0], (byte[][])fontData[1], (int[])fontData[2], 32, (int[])fontData[3], ((Integer)fontData[4]).intValue(), text, x, y, color);
   }

   // Draws from the font image when present, otherwise from the per-glyph masks in the given colour.
   private static int drawString(Graphics g, Image image, byte[][] masks, int[] widths, int spacing, int[] offsets, int height, String text, int x, int y, int color) {
      if(image != null) {
         // The clip is saved so each narrowing clipRect can be undone after its glyph.
         int clipX = g.getClipX();
         int clipY = g.getClipY();
         int clipWidth = g.getClipWidth();
         int clipHeight = g.getClipHeight();
         int length = text.length();

         for(int i = 0; i < length; ++i) {
            char ch;
            if((ch = text.charAt(i)) > 255) {
               ch = 255;
            }

            int offset = offsets[ch];
            // Clips to the glyph's cell; the image is then shifted left by the glyph's offset,
            // e.g. offset 12 at x 40 draws the strip at 28 so only columns 40 to 40 + width show.
            g.clipRect(x, y, widths[ch], height);
            // y - 1 hides the marker row at the top of the image.
            g.drawImage(image, x - offset, y - 1, Graphics.TOP | Graphics.LEFT);
            x += widths[ch];
            // clipRect only narrows, so the saved clip is restored before the next glyph.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
         }
      } else {
         // Forces full alpha on the given RGB colour.
         int argb = 0xFF000000 | color;
         int length = text.length();

         for(int i = 0; i < length; ++i) {
            char ch;
            if((ch = text.charAt(i)) > 255) {
               ch = 255;
            }

            byte[] mask = masks[ch];
            int pixelCount = widths[ch] * height;

            // Set mask pixels get the colour and others 0, which is fully transparent since
            // drawRGB is called with processAlpha true.
            for(int p = 0; p < pixelCount; ++p) {
               if(mask[p] != 0) {
                  glyphBuffer[p] = argb;
               } else {
                  glyphBuffer[p] = 0;
               }
            }

            g.drawRGB(glyphBuffer, 0, widths[ch], x, y, widths[ch], height, true);
            x += widths[ch];
         }
      }

      // Returns the line height passed in.
      return height;
   }

   /**
    * Copies the image one row at a time, moving offset by stride per row; loadFont passes stride =
    * width, so pixels ends up packed row by row.
    */
   private static void readPixels(Image image, int[] pixels, int offset, int stride, int x, int y, int width, int rows) {
      for(int row = 0; row < rows; ++row) {
         image.getRGB(pixels, offset, width, x, y + row, width, 1);
         offset += stride;
      }

   }

   // The top pixel row marks glyph boundaries: every pixel differing from the first one ends a glyph.
   private static void measureGlyphs(int[] pixels, int width, int height, int[] widths, int[] offsets) {
      // The shifts keep bits 16 to 23, the red channel, so only red is compared with the first
      // pixel.
      int background = pixels[0] << 8 >> 24 & 255;
      offsets[0] = 0;
      int start = 0;
      int count = 0;

      for(int x = 0; x < width; ++x) {
         if((pixels[x] << 8 >> 24 & 255) != background) {
            // Each marker column closes the current glyph and belongs to it, e.g. markers at x 5
            // and 11 give glyph 0 at offset 0 width 6 and glyph 1 at offset 6 width 6.
            widths[count] = x - start + 1;
            offsets[count] = start;
            start = x + 1;
            ++count;
         }
      }

   }

   private static void buildGlyphMasks(int[] pixels, int width, int height, byte[][] masks, int[] widths, int[] offsets) {
      int background = pixels[0] << 8 >> 24 & 255;

      for(int glyph = 0; glyph < 256; ++glyph) {
         int offset = offsets[glyph];
         // Slots past the last measured glyph keep offset 0, so a zero offset after glyph 0 ends
         // the list.
         if(glyph > 0 && offset == 0) {
            break;
         }

         if(offset >= width) {
            break;
         }

         // One row fewer than the image because row 0 is the marker row; mask row r is read from
         // image row r + 1.
         masks[glyph] = new byte[widths[glyph] * (height - 1)];

         for(int row = 0; row < height - 1; ++row) {
            for(int col = 0; col < widths[glyph]; ++col) {
               if((pixels[col + offset + (row + 1) * width] << 8 >> 24 & 255) != background) {
                  masks[glyph][col + row * widths[glyph]] = 1;
               } else {
                  masks[glyph][col + row * widths[glyph]] = 0;
               }
            }
         }
      }

   }

   /**
    * Matches both name and mode, so the same image loaded in two modes is cached twice.
    */
   private Object[] findFont(String name, String mode) {
      Enumeration entries = fonts.elements();

      Font font;
      do {
         if(!entries.hasMoreElements()) {
            return null;
         }

         font = (Font)entries.nextElement();
      } while(!font.name.equals(name) || !font.mode.equals(mode));

      return font.data;
   }

   // Mode "0" keeps the font image; any other mode converts it to glyph masks.
   final Object[] loadFont(String imageName, String mode) {
      Object[] cached;
      // A cached entry is returned as the same array, without reloading the image.
      if((cached = this.findFont(imageName, mode)) != null) {
         return cached;
      } else {
         Font font = new Font();
         if(imageName == null) {
            return null;
         } else {
            int[] widths = new int[256];
            int[] offsets = new int[256];
            Image image = Main.createImage(imageName, Main.readResource(imageName, false));
            int width = image.getWidth();
            int height = image.getHeight();
            int pixelCount = width * height;
            int[] pixels = new int[pixelCount];
            readPixels(image, pixels, 0, width, 0, 0, width, height);
            measureGlyphs(pixels, width, height, widths, offsets);
            byte[][] masks = null;
            if(!"0".equals(mode)) {
               masks = new byte[256][];
               buildGlyphMasks(pixels, width, height, masks, widths, offsets);
            }

            System.gc();
            if("0".equals(mode)) {
               font.data[0] = image;
            } else {
               font.data[0] = null;
            }

            font.data[1] = masks;
            font.data[2] = widths;
            font.data[3] = offsets;
            // The marker row is excluded, e.g. a 17-pixel-high image gives a line height of 16.
            font.data[4] = new Integer(height - 1);
            font.name = imageName;
            font.mode = mode;
            fonts.addElement(font);
            return font.data;
         }
      }
   }

   // data: [0] font image or null, [1] glyph masks, [2] glyph widths, [3] glyph x offsets, [4] line height
   private static class Font {

      String name;
      String mode;
      Object[] data = new Object[5];
   }
}
