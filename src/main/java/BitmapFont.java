import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
   private static byte[] xOffsets;
   private static byte[] yOffsets;
   private static byte[] widths;
   private static byte lineHeight;
   private static byte fallbackWidth;
   private static byte letterGap;
   private static String charMap;
   private static byte[][] glyphPixels;
   private static short[][] glyphIndex;
   private static int[] shiftTable = new int[] {31, 1, 0};
   public static int fontIndex = 0;
   private static byte[] fontPixels;
   private static Image fontImage;

   public static final void loadFont(String fontName) {
      try {
         DataInputStream s;
         // .def layout: a count byte, then count x offsets, count y offsets and count widths, then
         // line height, fallback width and letter gap.
         int i = (s = ResourceReader.openStream(new StringBuffer().append(fontName).append(".def").toString())).readUnsignedByte();
         xOffsets = ResourceReader.readBytes(s, i);
         yOffsets = ResourceReader.readBytes(s, i);
         widths = ResourceReader.readBytes(s, i);
         lineHeight = s.readByte();
         fallbackWidth = s.readByte();
         letterGap = s.readByte();
         // The stored gap is read only to advance the stream. Measurements always use 1.
         letterGap = 1;
         s.close();
         loadCharMap(new StringBuffer().append(fontName).append(".map").toString());
         fontImage = Image.createImage(new StringBuffer().append("/").append(fontName).append(".png").toString());
         fontPixels = ResourceReader.readPages((short) 3)[0];
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private static final void loadCharMap(String filename) {
      DataInputStream s = ResourceReader.openStream(filename);
      charMap = "";

      try {
         s.skip(2L);
         int i = 0;

         // Little-endian UTF-16 text, read until 119 lines are complete.
         while (i < 119) {
            char ch;
            // Low byte first. Only '\n' counts a line, so line n of the map holds the characters
            // with code n.
            if ((ch = (char)((s.read() & 255) | ((s.read() & 255) << 8))) == '\n') {
               ++i;
            }

            charMap = new StringBuffer().append(charMap).append(ch).toString();
         }

         try {
            s.close();
         } catch (Exception e) {
            e.printStackTrace();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public static final void loadGlyphs(String basePath) {
      int pages = 0;

      // Pages are counted by probing /t0, /t1 and so on until the first gap, but they are loaded
      // from basePath plus the number. A page that fails to load stays null.
      while(GameScreen.resourceExists(new StringBuffer().append("/t").append(pages).toString())) {
         ++pages;
      }

      glyphIndex = new short[pages][];
      glyphPixels = new byte[pages][];

      for(int i = 0; i < pages; ++i) {
         try {
            DataInputStream s = ResourceReader.openStream(new StringBuffer().append(basePath).append("").append(i).toString());
            // Page layout: an unsigned short count and that many offsets, then an unsigned short
            // length and that many text bytes.
            glyphIndex[i] = ResourceReader.readShorts(s, s.readUnsignedShort());
            glyphPixels[i] = ResourceReader.readBytes(s, s.readUnsignedShort());
            s.close();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   public static final void drawSprite(Graphics g, int spriteId, int x, int y, int alignment, int scale, boolean useMultiColor) {
      if (spriteId != -1) {
         // The glyph comes from page fontIndex and is always drawn at scale 1 from the font image.
         drawTextAt(g, getGlyph(spriteId, fontIndex), x, y, alignment, 1, false);
      }

   }

   public static final void drawTextAt(Graphics g, byte[] text, int x, int y, int alignment, int scale, boolean useMultiColor) {
      drawTextDefault(g, text, 0, text.length, x, y, alignment, scale, useMultiColor);
   }

   private static void drawTextDefault(Graphics g, byte[] text, int start, int end, int x, int y, int alignment, int scale, boolean useMultiColor) {
      // The default palette is black and white.
      drawStyledText(g, text, start, end, x, y, alignment, scale, new int[] {0, 16777215}, useMultiColor);
   }

   public static final void drawStyledText(Graphics g, byte[] text, int start, int end, int x, int y, int alignment, int scale, int[] palette, boolean useMultiColor) {
      try {
         // The low two bits align horizontally and the higher bits vertically. 0 leaves the
         // position, 1 centres and 2 shifts by the full size. For example, 9 centres across and
         // puts the line above y, and 5 centres both ways. Values above 2 for either part index
         // past shiftTable and are caught below.
         if ((alignment & 3) != 0) {
            x += shiftValue(alignment & 3, measureText(text, start, end, scale, useMultiColor));
         }

         if (alignment >>> 2 != 0) {
            y += shiftValue(alignment >>> 2, lineHeightScaled(scale, useMultiColor));
         }

         for(int i = start; i < end; ++i) {
            int startX = x;
            // Codes -1 and -2 become 255 and 254. They draw nothing and advance by charWidth,
            // which is the fallback width when the width table is shorter.
            int code = text[i] & 255;
            boolean flag = useMultiColor;
            int[] palette_ = palette;
            int iScale_ = scale;
            int startX_ = 0;
            int y_ = y;
            int x_ = x;
            int iChar_ = code;
            Graphics g_ = g;
            int cwidth = charWidth(iChar_, iScale_, flag);
            int lineHeightScaled;
            int xleft;
            if (iChar_ < 119) {
               lineHeightScaled = lineHeightScaled(iScale_, flag);
               // shiftValue with 0 yields 0 for any non-negative value, since value>>>31 is 0.
               xleft = x_ + shiftValue(startX_, cwidth);
               y_ += shiftValue(startX_, lineHeightScaled);
               if (iChar_ >= 0 && iChar_ < xOffsets.length) {
                  if (!flag) {
                     // The clip limits drawing to this glyph's cell, and the sheet is offset so
                     // the glyph lands there. Anchor 20 is TOP|LEFT.
                     g_.setClip(xleft, y_, cwidth, lineHeightScaled);
                     g_.drawImage(fontImage, xleft - (xOffsets[iChar_] & 255), y_ - (yOffsets[iChar_] & 255), 20);
                  } else {
                     PixelRenderer.drawBitmap(g_, fontPixels, xleft, y_, xOffsets[iChar_], yOffsets[iChar_], widths[iChar_], lineHeight, palette_, iScale_);
                  }
               } else {
                  // Codes below 119 without metrics advance by 6 more.
                  cwidth += 6;
               }
            }

            x = startX + cwidth;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // The full-screen clip is always restored, even after an exception.
      g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
   }

   private static int charWidth(int ch, int scale, boolean useMultiColor) {
      int index;
      return (index = ch & 255) >= 0 && index < widths.length ? (!useMultiColor ? widths[index] : widths[index] * PixelRenderer.tileWidth * scale) : fallbackWidth;
   }

   /**
    * Adds the gap between characters but not after the last one. For example, widths 5, 6 and 7
    * with gap 1 give 20. An empty range gives 0.
    */
   private static int measureText(byte[] chars, int start, int end, int scale, boolean useMultiColor) {
      int width = 0;
      if (start < end) {
         byte gap;
         width += charWidth(chars[start], scale, useMultiColor) + (gap = letterGap);

         for(int i = start + 1; i < end; ++i) {
            width += charWidth(chars[i], scale, useMultiColor) + gap;
         }

         width -= gap;
      }

      return width;
   }

   public static final int lineHeightFor(boolean flag) {
      return !flag ? lineHeight : lineHeight * PixelRenderer.tileHeight;
   }

   public static final int lineHeightScaled(int s, boolean flag) {
      // Scale applies only in multi-colour mode. For example, line height 8, tile height 2 and
      // scale 3 give 48.
      return !flag ? lineHeight : lineHeight * PixelRenderer.tileHeight * s;
   }

   // Offset for alignment: 1 centres (half the value), 2 takes the full value.
   private static int shiftValue(int alignment, int value) {
      return -(value >>> shiftTable[alignment]);
   }

   /**
    * Negative ids other than those handled below yield a single space. -2 and -3 join item 11 or
    * 12 with item 16 or 17 by setting. 13 and 14 append startSpeed and startLevel digits. -10 and
    * below take item 0 of page -id-10.
    */
   public static final byte[] getGlyph(int glyphId, int pageIndex) {
      byte[] glyph = glyphId >= 0 ? copyRange(glyphPixels[pageIndex], glyphOffset(glyphId, pageIndex), glyphLength(glyphId, pageIndex)) : new byte[] {-1};
      byte[] part;
      switch(glyphId) {
      case -3:
         part = copyRange(glyphPixels[pageIndex], glyphOffset(12, pageIndex), glyphLength(12, pageIndex));
         glyph = concatGlyphs(part, getGlyph(Settings.musicEnabled ? 16 : 17, pageIndex), (byte) -1);
         break;
      case -2:
         part = copyRange(glyphPixels[pageIndex], glyphOffset(11, pageIndex), glyphLength(11, pageIndex));
         glyph = concatGlyphs(part, getGlyph(Settings.soundEnabled ? 16 : 17, pageIndex), (byte) -1);
         break;
      case 13:
         glyph = concatGlyphs(copyRange(glyphPixels[pageIndex], 
            glyphOffset(13, pageIndex), glyphLength(13, pageIndex)), 
            encodeText(String.valueOf(GameScreen.startSpeed)), (byte) -1);
         break;
      case 14:
         glyph = concatGlyphs(copyRange(glyphPixels[pageIndex], 
            glyphOffset(14, pageIndex), glyphLength(14, pageIndex)), 
            encodeText(String.valueOf(GameScreen.startLevel)), (byte) -1);
         break;
      default:
         if (glyphId <= -10) {
            part = glyphPixels[-glyphId - 10];
            glyph = copyRange(part, glyphOffset(0, -glyphId - 10), glyphLength(0, -glyphId - 10));
         }
      }

      return glyph;
   }

   private static int glyphOffset(int glyphId, int pageIndex) {
      // Masking reads offsets as unsigned, up to 65535. The table needs one more entry than there
      // are items, because glyphLength reads glyphId+1.
      return glyphIndex[pageIndex][glyphId] & '\uffff';
   }

   private static int glyphLength(int glyphId, int pageIndex) {
      return glyphOffset(glyphId + 1, pageIndex) - glyphOffset(glyphId, pageIndex);
   }

   private static byte[] copyRange(byte[] src, int offset, int length) {
      byte[] dst = new byte[length];
      System.arraycopy(src, offset, dst, 0, dst.length);
      return dst;
   }

   private static byte[] concatGlyphs(byte[] first, byte[] second, byte separator) {
      byte[] result = new byte[first.length + second.length + 1];
      System.arraycopy(first, 0, result, 0, first.length);
      // A space always separates the two parts.
      result[first.length] = -1;
      System.arraycopy(second, 0, result, first.length + 1, second.length);
      return result;
   }

   // Returns the start offsets of the wrapped lines, followed by the end offset.
   public static short[] wrapText(int fontId, int maxWidth, int scale, boolean useMultiColor) {
      // Offsets are absolute positions in the page bytes. k tracks the latest space as a break
      // point, and -2 forces a new line. Widths are measured at scale 1 in image-font pixels, and
      // rows holds at most 100 entries.
      byte[] text = glyphPixels[fontIndex];
      // A page whose text failed to load may have no index row either.
      int start = text != null ? glyphOffset(fontId, fontIndex) : 0;
      int end = text != null ? glyphOffset(fontId + 1, fontIndex) : 0;
      boolean flag = false;
      int iScale = 1;
      int width = maxWidth;
      int start_ = end;
      if (text != null && width != 0) {
         int[] rows = new int[100];
         int i;
         int j = i = start;
         int k = i;
         int x = 0;

         for(; i < start_; ++i) {
            if (text[i] == -2) {
               if (measureText(text, j, i, iScale, flag) >= width) {
                  rows[x++] = j;
                  rows[x++] = k + 1;
               } else {
                  rows[x++] = j;
               }

               j = i + 1;
               k = i + 1;
            } else if (text[i] == -1) {
               if (measureText(text, j, i, iScale, flag) >= width) {
                  rows[x++] = j;
                  j = k + 1;
               }

               k = i;
            }
         }

         if (measureText(text, j, i, iScale, flag) >= width) {
            rows[x++] = j;
            rows[x++] = k + 1;
         } else {
            rows[x++] = j;
         }

         short[] result = new short[x + 1];

         for(byte row = 0; row < x; ++row) {
            result[row] = (short)rows[row];
         }

         result[x] = (short)start_;
         return result;
      } else {
         // A missing page or zero width gives null, which drawWrappedText accepts.
         return null;
      }
   }

   /**
    * pattern is {left, top, right, bottom}. The return value is the first visible line, to pass
    * back in on the next call. colorIndex is used as alignment: 0 draws left at left+2, 2 draws
    * right at right-3, and any other value centres.
    */
   public static int drawWrappedText(Graphics graphics, short[] glyphs, int lineIndex, int[] pattern, int colorIndex, int drawevent, boolean isVisible) {
      byte[] text = glyphPixels[fontIndex];
      boolean flag = false;
      int iScale = 1;
      int colorIndex_ = colorIndex;
      int offset = lineIndex;
      short[] glyphs_ = glyphs;
      byte[] text_ = text;
      Graphics g = graphics;
      if (glyphs_ != null && text_ != null) {
         // This is the number of lines that fit. For example, SplashScreen's box of 3 line heights
         // shows 3.
         int xOffset = (pattern[3] - pattern[1]) / lineHeightFor(flag);
         // Leftover height is split in half to centre the lines vertically. For example, 3 slots
         // holding 2 lines leave half a line above.
         int offset_ = (pattern[3] - pattern[1] - Math.min(xOffset, glyphs_.length - 1) * lineHeightFor(flag)) / 2;
         // Key 0 scrolls up and KEY_DOWN scrolls down, kept within the lines that exist.
         if (GameScreen.keyStates[0]) {
            if (offset > 0) {
               --offset;
            }

            if (offset < 0) {
               offset = 0;
            }
         } else if (GameScreen.keyStates[GameScreen.KEY_DOWN] && glyphs_.length > xOffset) {
            if (offset < glyphs_.length - 1 - xOffset) {
               ++offset;
            }

            if (xOffset > glyphs_.length) {
               offset = 0;
               xOffset = glyphs_.length - 1 - xOffset;
            }
         }

         if (offset < 0) {
            offset = 0;
         }

         for(int i = offset; i < offset + xOffset; ++i) {
            // The last entry is only an end offset, never the start of a line.
            if (i + 1 < glyphs_.length) {
               int x = (pattern[2] + pattern[0]) / 2;
               int y = offset_ + pattern[1] + lineHeightFor(flag) * (i - offset);
               if (colorIndex_ == 0) {
                  x = pattern[0] + 2;
                  y = pattern[1] + lineHeightFor(flag) * (i - offset);
               } else if (colorIndex_ == 2) {
                  x = pattern[2] - 3;
                  y = pattern[1] + lineHeightFor(flag) * (i - offset);
               } else {
                  colorIndex_ = 1;
               }

               drawTextDefault(g, text_, glyphs_[i] & '\uffff', glyphs_[i + 1] & '\uffff', x, y, colorIndex_, iScale, flag);
            }
         }

         return offset;
      } else {
         return offset;
      }
   }

   // Each character becomes the number of the charMap line it appears on;
   // spaces and unknown characters become -1, line breaks -2.
   public static final byte[] encodeText(String text) {
      // For example, "A B" becomes {line of A, -1, line of B}, and '\r' counts as a space. If
      // charMap is not loaded, the exception is printed and unfilled entries stay 0.
      byte[] result = new byte[text.length()];

      try {
         for(int i = 0; i < text.length(); ++i) {
            byte line = 0;
            if (text.charAt(i) == ' ') {
               result[i] = (byte)-1;
            } else if (text.charAt(i) == '\n') {
               result[i] = (byte)-2;
            } else if (text.charAt(i) == '\r') {
               result[i] = (byte)-1;
            } else {
               for(int j = 0; j < charMap.length(); ++j) {
                  if (charMap.charAt(j) == '\n') {
                     ++line;
                  }

                  if (charMap.charAt(j) == text.charAt(i)) {
                     result[i] = line;
                     break;
                  }

                  result[i] = (byte)-1;
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return result;
   }

   public static int pageCount() {
      return glyphIndex.length;
   }
}
