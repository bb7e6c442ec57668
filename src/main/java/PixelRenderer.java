/*
 * Draws bitmaps with one bit per pixel per colour layer, each pixel as a filled square tile sized
 * from the screen. computeTileSize must run before drawBitmap, since tileWidth and tileHeight
 * scale every pixel.
 */
import javax.microedition.lcdui.Graphics;

public final class PixelRenderer {
	public static int tileWidth;
	public static int tileHeight;

	public static void computeTileSize() {
		// Each tile is one hundredth of the smaller screen side: 240 by 320 gives 2 by 2. Screens
		// under 100 pixels give 0.
		tileWidth = GameScreen.screenWidth / 100;
		tileHeight = GameScreen.screenHeight / 100;
		tileWidth = Math.min(tileHeight, tileWidth);
		tileHeight = Math.min(tileHeight, tileWidth);
	}

	// Bitmap data: width and height bytes, then one bit per pixel (most
	// significant bit first), one full layer per palette colour.
	public static void drawBitmap(Graphics g, byte[] bitmapData, int drawX,
			int drawY, int startX, int startY, int width, int height,
			int palette[], int scale) {
		int w = bitmapData[0];
		int h = bitmapData[1];
		int layer = 0;

		// Header bytes and source offsets are signed in Java, so adding 256 reads them as 0 to
		// 255.
		if (w < 0) {
			w += 256;
		}

		if (h < 0) {
			h += 256;
		}

		if (startX < 0) {
			startX += 256;
		}

		if (startY < 0) {
			startY += 256;
		}

		// Layer count: two 8x8 layers take 16 bytes after the header, giving 8 * 16 / 64 = 2.
		int layers = 8 * (bitmapData.length - 2) / (w * h);

		g.setColor(palette[0]);

		int x = startX;
		int y = startY;

		// Walks the width-by-height window row by row, then walks it again for the next layer in
		// that layer's palette colour, stopping after the last layer.
		while (true) {
			if (x == startX + width) {
				y++;

				if (y == (startY + height)) {
					y = startY;
					layer++;
				}

				if (layer == layers) {
					break;
				}

				g.setColor(palette[layer]);
				x = startX;
			}

			// Counting across layers, pixel n of the sheet is bit 7 - n % 8 of byte n / 8 + 2.
			int offset = (y * w + x + layer * w * h) / 8 + 2;
			int index = (y * w + x + layer * w * h) % 8;
			index = -(index - 7);
			if (((bitmapData[offset] >> index) & 1) != 0) {
				g.fillRect(drawX + ((x - startX) * tileWidth * scale), drawY
						+ ((y - startY) * tileHeight * scale), tileWidth
						* scale, tileHeight * scale);
			}

			x++;
		}
	}
}
