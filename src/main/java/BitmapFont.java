/*
 * Loads a bitmap font and paged text, and draws strings stored as glyph-code bytes. loadFont reads
 * glyph metrics, the character map and the font image, and loadTexts reads each page's offset
 * table and text bytes; both must run before any lookup or drawing. encodeText turns a String into
 * glyph codes by charMap line. getText and wrapText take stored codes from pageTexts.
 * drawStyledText draws codes either by clipping the font image or as PixelRenderer tiles. The
 * static language picks the page that drawText, wrapText and drawWrappedText read.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
   /**
    * xOffsets, yOffsets and widths are parallel tables indexed by glyph code, each count entries
    * long, giving a glyph's place and width in the font sheet.
    */
   private static byte[] xOffsets;
   private static byte[] yOffsets;
   private static byte[] widths;
   private static byte lineHeight;
   private static byte fallbackWidth;
   private static byte letterGap;
   /**
    * Holds 119 newline-ended lines; the glyph code of a character is the number of the line it
    * appears on.
    */
   private static String charMap;
   /**
    * pageTexts[p] holds every text of page p end to end; pageOffsets[p][n] is where text n starts,
    * and text n ends where text n + 1 starts.
    */
   private static byte[][] pageTexts;
   private static short[][] pageOffsets;
   /**
    * Shift counts used by shiftValue; entry 0 shifts a non-negative value down to 0, so alignment
    * 0 leaves a position unchanged.
    */
   private static int[] shiftTable = new int[] {31, 1, 0};
   public static int language = 0;
   /**
    * Glyph sheet for the multi-colour path, in the layout PixelRenderer.drawBitmap reads.
    */
   private static byte[] fontPixels;
   private static Image fontImage;

   public static final void loadFont(String fontName) {
      // An exception is printed and loading stops there; fields already read keep their new
      // values.
      try {
         // The .def layout is one unsigned count byte, then count x offsets, count y offsets and
         // count widths, then the line height, fallback width and letter gap bytes.
         DataInputStream s = ResourceReader.openStream(fontName + ".def");
         int count = s.readUnsignedByte();
         xOffsets = ResourceReader.readBytes(s, count);
         yOffsets = ResourceReader.readBytes(s, count);
         widths = ResourceReader.readBytes(s, count);
         lineHeight = s.readByte();
         fallbackWidth = s.readByte();
         letterGap = s.readByte();
         letterGap = 1;
         s.close();
         loadCharMap(fontName + ".map");
         fontImage = Image.createImage("/" + fontName + ".png");
         fontPixels = ResourceReader.readPages((short) 3)[0];
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private static final void loadCharMap(String filename) {
      DataInputStream s = ResourceReader.openStream(filename);
      // Cleared first, so a second load does not append to the previous map.
      charMap = "";

      try {
         s.skip(2L);
         int i = 0;

         // Little-endian UTF-16 text, read until 119 lines are complete.
         while (i < 119) {
            char ch;
            // Low byte first: the bytes 0x41, 0x00 give 'A'.
            if ((ch = (char)((s.read() & 255) | ((s.read() & 255) << 8))) == '\n') {
               ++i;
            }

            // The newline is kept, so encodeText can find a character's line by counting '\n' in
            // charMap.
            charMap += ch;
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

   public static final void loadTexts(String basePath) {
      int pages = 0;

      // The page count comes from probing /t0, /t1 and so on until one is missing, whatever
      // basePath is.
      while(GameScreen.resourceExists("/t" + pages)) {
         ++pages;
      }

      pageOffsets = new short[pages][];
      pageTexts = new byte[pages][];

      for(int i = 0; i < pages; ++i) {
         try {
            DataInputStream s = ResourceReader.openStream(basePath + i);
            // A page file holds an unsigned short count and that many offsets, then an unsigned
            // short count and that many text bytes. A page that fails to load stays null, and
            // wrapText and drawWrappedText check for that.
            pageOffsets[i] = ResourceReader.readShorts(s, s.readUnsignedShort());
            pageTexts[i] = ResourceReader.readBytes(s, s.readUnsignedShort());
            s.close();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   public static final void drawText(Graphics g, int textId, int x, int y, int alignment, int scale, boolean useMultiColor) {
      // Id -1 draws nothing.
      if (textId != -1) {
         // The text comes from the language's page and is always drawn at scale 1 from the font image.
         drawTextAt(g, getText(textId, language), x, y, alignment, 1, false);
      }

   }

   public static final void drawTextAt(Graphics g, byte[] text, int x, int y, int alignment, int scale, boolean useMultiColor) {
      drawTextDefault(g, text, 0, text.length, x, y, alignment, scale, useMultiColor);
   }

   private static void drawTextDefault(Graphics g, byte[] text, int start, int end, int x, int y, int alignment, int scale, boolean useMultiColor) {
      // The palette is black then white, so layer 0 of a multi-colour glyph is drawn black and
      // layer 1 white.
      drawStyledText(g, text, start, end, x, y, alignment, scale, new int[] {0, 16777215}, useMultiColor);
   }

   public static final void drawStyledText(Graphics g, byte[] text, int start, int end, int x, int y, int alignment, int scale, int[] palette, boolean useMultiColor) {
      try {
         // The low two bits of alignment set the horizontal placement and the bits above set the
         // vertical one, each through shiftValue. For 9, the horizontal part is 1, so x moves left
         // by half the text width, and the vertical part is 2, so y moves up a full line height;
         // this puts the text's bottom centre at (x, y). For 5 the text is centred on both axes. A
         // vertical part above 2 indexes past shiftTable; the exception is caught and printed.
         if ((alignment & 3) != 0) {
            x += shiftValue(alignment & 3, measureText(text, start, end, scale, useMultiColor));
         }

         if (alignment >>> 2 != 0) {
            y += shiftValue(alignment >>> 2, lineHeightScaled(scale, useMultiColor));
         }

         for(int i = start; i < end; ++i) {
            // Masking maps a space (-1) to 255 and a line break (-2) to 254. Both are at or above
            // 119, so they only advance x and draw nothing.
            int code = text[i] & 255;
            int top = y;
            int cwidth = charWidth(code, scale, useMultiColor);
            int lineHeightScaled;
            int xleft;
            if (code < 119) {
               lineHeightScaled = lineHeightScaled(scale, useMultiColor);
               // shiftValue(0, ...) is 0 for these non-negative sizes, so xleft equals x and top
               // equals y.
               xleft = x + shiftValue(0, cwidth);
               top += shiftValue(0, lineHeightScaled);
               if (code >= 0 && code < xOffsets.length) {
                  if (!useMultiColor) {
                     // The clip limits drawing to this glyph's cell, and the sheet is offset so
                     // the glyph lands there.
                     g.setClip(xleft, top, cwidth, lineHeightScaled);
                     g.drawImage(fontImage, xleft - (xOffsets[code] & 255), top - (yOffsets[code] & 255), Graphics.TOP | Graphics.LEFT);
                  } else {
                     PixelRenderer.drawBitmap(g, fontPixels, xleft, top, xOffsets[code], yOffsets[code], widths[code], lineHeight, palette, scale);
                  }
               } else {
                  // A code below 119 that has no table entry advances 6 pixels past the fallback
                  // width.
                  cwidth += 6;
               }
            }

            x += cwidth;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // The clip is reset to the whole screen even after an exception, so later drawing is not
      // held inside the last glyph cell.
      g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
   }

   private static int charWidth(int ch, int scale, boolean useMultiColor) {
      int index = ch & 255;
      // Scale only matters in multi-colour mode, where a glyph spans widths[index] tiles of
      // tileWidth * scale pixels. Codes past the table take fallbackWidth.
      return index >= 0 && index < widths.length ? (!useMultiColor ? widths[index] : widths[index] * PixelRenderer.tileWidth * scale) : fallbackWidth;
   }

   /**
    * Adds glyph widths with one letterGap between neighbours and none after the last: widths 5, 6
    * and 4 with gap 1 give 17. An empty range gives 0.
    */
   private static int measureText(byte[] chars, int start, int end, int scale, boolean useMultiColor) {
      int width = 0;
      if (start < end) {
         byte gap = letterGap;
         width += charWidth(chars[start], scale, useMultiColor) + gap;

         for(int i = start + 1; i < end; ++i) {
            width += charWidth(chars[i], scale, useMultiColor) + gap;
         }

         width -= gap;
      }

      return width;
   }

   public static final int lineHeightFor(boolean useMultiColor) {
      // In multi-colour mode each font row is a tile of tileHeight pixels.
      return !useMultiColor ? lineHeight : lineHeight * PixelRenderer.tileHeight;
   }

   public static final int lineHeightScaled(int scale, boolean useMultiColor) {
      return !useMultiColor ? lineHeight : lineHeight * PixelRenderer.tileHeight * scale;
   }

   // Offset for alignment: 1 centres (half the value), 2 takes the full value.
   private static int shiftValue(int alignment, int value) {
      return -(value >>> shiftTable[alignment]);
   }

   public static final byte[] getText(int textId, int pageIndex) {
      // A non-negative id copies text textId out of the page. Any negative id starts as the single
      // code -1, which the cases below replace for -3, -2 and -10 or lower.
      byte[] text = textId >= 0 ? copyRange(pageTexts[pageIndex], textOffset(textId, pageIndex), textLength(textId, pageIndex)) : new byte[] {-1};
      byte[] part;
      switch(textId) {
      // -3 and -2 build a label (text 12 or text 11) followed by text 16 or 17, chosen by the
      // music or sound setting and joined by a space code.
      case -3:
         part = copyRange(pageTexts[pageIndex], textOffset(12, pageIndex), textLength(12, pageIndex));
         text = concatTexts(part, getText(Settings.musicEnabled ? 16 : 17, pageIndex), (byte) -1);
         break;
      case -2:
         part = copyRange(pageTexts[pageIndex], textOffset(11, pageIndex), textLength(11, pageIndex));
         text = concatTexts(part, getText(Settings.soundEnabled ? 16 : 17, pageIndex), (byte) -1);
         break;
      // Texts 13 and 14 get the start speed or start level appended as digits through encodeText,
      // so the digits must appear in charMap.
      case 13:
         text = concatTexts(copyRange(pageTexts[pageIndex], 
            textOffset(13, pageIndex), textLength(13, pageIndex)), 
            encodeText(String.valueOf(GameScreen.startSpeed)), (byte) -1);
         break;
      case 14:
         text = concatTexts(copyRange(pageTexts[pageIndex], 
            textOffset(14, pageIndex), textLength(14, pageIndex)), 
            encodeText(String.valueOf(GameScreen.startLevel)), (byte) -1);
         break;
      default:
         // Ids of -10 and below select page -textId - 10 and return its text 0: -10 reads page 0
         // and -11 reads page 1.
         if (textId <= -10) {
            part = pageTexts[-textId - 10];
            text = copyRange(part, textOffset(0, -textId - 10), textLength(0, -textId - 10));
         }
      }

      return text;
   }

   private static int textOffset(int textId, int pageIndex) {
      // Masking reads offsets as unsigned, up to 65535. The table needs one more entry than there
      // are items, because textLength reads textId+1.
      return pageOffsets[pageIndex][textId] & '\uffff';
   }

   private static int textLength(int textId, int pageIndex) {
      // With offsets {0, 5, 12}, text 1 starts at 5 and is 12 - 5 = 7 bytes long.
      return textOffset(textId + 1, pageIndex) - textOffset(textId, pageIndex);
   }

   private static byte[] copyRange(byte[] src, int offset, int length) {
      byte[] dst = new byte[length];
      System.arraycopy(src, offset, dst, 0, dst.length);
      return dst;
   }

   private static byte[] concatTexts(byte[] first, byte[] second, byte separator) {
      // The result is one byte longer than the two parts together, with code -1 (a space) between
      // them.
      byte[] result = new byte[first.length + second.length + 1];
      System.arraycopy(first, 0, result, 0, first.length);
      result[first.length] = -1;
      System.arraycopy(second, 0, result, first.length + 1, second.length);
      return result;
   }

   // Returns the start offsets of the wrapped lines, followed by the end offset.
   public static short[] wrapText(int textId, int maxWidth, int scale, boolean useMultiColor) {
      // Works in the page's own byte offsets. j is the start of the current row and k the last
      // space seen, so a row that is too wide is cut just after that space.
      byte[] text = pageTexts[language];
      // A page whose text failed to load may have no index row either.
      int start = text != null ? textOffset(textId, language) : 0;
      int end = text != null ? textOffset(textId + 1, language) : 0;
      if (text != null && maxWidth != 0) {
         int[] rows = new int[100];
         int i;
         int j = i = start;
         int k = i;
         int x = 0;

         for(; i < end; ++i) {
            // A forced break (-2) ends the row. If the row up to here is too wide, it is first
            // split at the last space, which gives two row starts.
            if (text[i] == -2) {
               if (measureText(text, j, i, 1, false) >= maxWidth) {
                  rows[x++] = j;
                  rows[x++] = k + 1;
               } else {
                  rows[x++] = j;
               }

               j = i + 1;
               k = i + 1;
            } else if (text[i] == -1) {
               if (measureText(text, j, i, 1, false) >= maxWidth) {
                  rows[x++] = j;
                  j = k + 1;
               }

               k = i;
            }
         }

         // The tail after the last break gets the same width check as a forced break.
         if (measureText(text, j, i, 1, false) >= maxWidth) {
            rows[x++] = j;
            rows[x++] = k + 1;
         } else {
            rows[x++] = j;
         }

         // The extra slot holds the end offset, so row r runs from result[r] to result[r + 1].
         short[] result = new short[x + 1];

         for(byte row = 0; row < x; ++row) {
            result[row] = (short)rows[row];
         }

         result[x] = (short)end;
         return result;
      } else {
         // Null when the page is missing or maxWidth is 0; drawWrappedText then draws nothing.
         return null;
      }
   }

   /**
    * box is {left, top, right, bottom}. The return value is the first visible line, to pass
    * back in on the next call. Alignment 0 draws left at left+2, 2 draws right at right-3, and
    * any other value centres.
    */
   public static int drawWrappedText(Graphics g, short[] lines, int lineIndex, int[] box, int alignment, int drawevent, boolean isVisible) {
      byte[] text = pageTexts[language];
      if (lines != null && text != null) {
         // lines holds the row starts plus the end offset, so it describes lines.length - 1 rows.
         // A box 60 high with 12-pixel lines fits 5 rows; for 3 rows, topMargin is (60 - 36) / 2 =
         // 12, which centres the block.
         int visibleLines = (box[3] - box[1]) / lineHeightFor(false);
         int topMargin = (box[3] - box[1] - Math.min(visibleLines, lines.length - 1) * lineHeightFor(false)) / 2;
         // Up moves one row back and down one row on while rows remain below the box. The caller
         // keeps the returned index between calls.
         if (GameScreen.keyStates[0]) {
            if (lineIndex > 0) {
               --lineIndex;
            }

            if (lineIndex < 0) {
               lineIndex = 0;
            }
         } else if (GameScreen.keyStates[GameScreen.KEY_DOWN] && lines.length > visibleLines) {
            if (lineIndex < lines.length - 1 - visibleLines) {
               ++lineIndex;
            }

            if (visibleLines > lines.length) {
               lineIndex = 0;
               visibleLines = lines.length - 1 - visibleLines;
            }
         }

         if (lineIndex < 0) {
            lineIndex = 0;
         }

         for(int i = lineIndex; i < lineIndex + visibleLines; ++i) {
            // Row i needs lines[i + 1] as its end, so index positions past the last row are
            // skipped.
            if (i + 1 < lines.length) {
               int x = (box[2] + box[0]) / 2;
               int y = topMargin + box[1] + lineHeightFor(false) * (i - lineIndex);
               if (alignment == 0) {
                  x = box[0] + 2;
                  y = box[1] + lineHeightFor(false) * (i - lineIndex);
               } else if (alignment == 2) {
                  x = box[2] - 3;
                  y = box[1] + lineHeightFor(false) * (i - lineIndex);
               } else {
                  // Alignment 1 centres each row horizontally with no vertical shift. Only this
                  // branch keeps topMargin; the other two start at the box top.
                  alignment = 1;
               }

               drawTextDefault(g, text, lines[i] & '\uffff', lines[i + 1] & '\uffff', x, y, alignment, 1, false);
            }
         }

         return lineIndex;
      } else {
         return lineIndex;
      }
   }

   // Each character becomes the number of the charMap line it appears on;
   // spaces and unknown characters become -1, line breaks -2.
   public static final byte[] encodeText(String text) {
      byte[] result = new byte[text.length()];

      try {
         for(int i = 0; i < text.length(); ++i) {
            // line counts the newlines passed in charMap, so at a match it is the line number of
            // the character.
            byte line = 0;
            if (text.charAt(i) == ' ') {
               result[i] = -1;
            } else if (text.charAt(i) == '\n') {
               result[i] = -2;
            } else if (text.charAt(i) == '\r') {
               result[i] = -1;
            } else {
               for(int j = 0; j < charMap.length(); ++j) {
                  if (charMap.charAt(j) == '\n') {
                     ++line;
                  }

                  if (charMap.charAt(j) == text.charAt(i)) {
                     result[i] = line;
                     break;
                  }

                  // Set again on every step. Only a match followed by break leaves a line number,
                  // so a character missing from charMap stays -1.
                  result[i] = -1;
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return result;
   }

   public static int pageCount() {
      // The number of pages found by loadTexts.
      return pageOffsets.length;
   }
}
