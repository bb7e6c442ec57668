import javax.microedition.lcdui.Graphics;

public final class GameView {
	/**These are the glyph bitmaps: width and height first, pixel bits from index 3.*/
	private static byte[][] glyphs = 
		new byte[0][0];
	
	private static int[] glyphOffsets = 
		new int[0];
		
	/**This is the current pixel row within the glyph being drawn.*/
	private static int pixelRow = 0;
	
	/**This is the current pixel column within the glyph being drawn.*/
	private static int pixelCol = 0;
	
	static {
		//An offset table that is never used.
		int[] defaultGlyphOffsets = {19, 21, 21, 26, 21, 21, 31, 31, 31};
	}
	
	/**Constructor.*/
	public GameView(){
		
	}
	
	public static void layout(int width, int height){
		//Create the game panel.
		Game.layout(width,height);	
	}
	
	public static void initialize(){
		//Initialize the piece engine.
		Piece.initialize();
	}
	
	public static void startGame(int level){
		try{
			//Initialize the game.
			Game.start(level, true);
		
			//Initial call to pieces.
			Piece.spawn();
			// The first spawn only fills the "next" piece, and the second moves it to current and
			// makes a new "next".
			Piece.spawn();
			
		}
		catch(Exception e){
			// Any failure while starting is drawn as text at the top left instead of being thrown
			// to the caller.
			byte[] text = BitmapFont.encodeText(e.toString());
			BitmapFont.drawTextAt(GameScreen.canvasGraphics,text, 20,20,0,1, false);

		}
	}
	
	public static void update(Graphics g) {
		//Call the updater.
		Game.update(g);
	}
	
	public static void render(Graphics g){
		//Render unless a set pause time has run out.
		if(Game.pauseTime > System.currentTimeMillis() || Game.pauseTime == 0){
			g.setClip(0,0,GameScreen.screenWidth,GameScreen.screenHeight);
			//Clear the screen.
			g.setColor(Game.backImage);
			g.fillRect(0,0,GameScreen.screenWidth,GameScreen.screenHeight);
					
			Game.render(g);
			
			for(int draw = 0; draw < drawCommands.length/6; draw++){
				int glyphId = drawCommands[draw*6];
				// Each command is six ints: glyph index, offset, x, y, thickness and color; the
				// glyph index is doubled to look up the offset table.
				int glyphIndex = glyphOffsets[(glyphId<<1)] + drawCommands[draw*6 + 1];
				int x1 = drawCommands[draw*6 + 2];
				int y1 = drawCommands[draw*6 + 3];
				int color = drawCommands[draw*6 + 5];
				int thickness = drawCommands[draw*6 + 4];
					
				
				// An entry of -1 in the offset table means there is nothing to draw for that
				// command.
				if(glyphIndex == -1) continue;
				
				byte width = glyphs[glyphIndex][0];
				byte height = glyphs[glyphIndex][1];
					
				pixelRow = pixelCol = 0;
				
				g.setColor(color);
								
				glyph:
				for(int i = 3; i < glyphs[glyphIndex].length; i++){
					
					//Store the next byte of glyph bits.
					byte bits = glyphs[glyphIndex][i];
					
					for(int j = 0; j < 8; j++){
						//See if the space should be blank.
						int bit = (bits >>j) & 0x01;
						if(bit != 0){
							g.fillRect(x1 + pixelCol * thickness, y1 + pixelRow * thickness, thickness, thickness);
						}
						//Move to the next pixel, wrapping at the end of a row.
						if(++pixelCol == width){
							//If we are at the bottom, stop drawing this glyph.
							if(pixelRow == height) break glyph;
							pixelCol = 0;
							pixelRow++;
						}
					}

				}
									
			}

		}
	}

	
	/**These are the glyph draw commands, six ints each.*/
	private static int[] drawCommands = new int[0];
}
