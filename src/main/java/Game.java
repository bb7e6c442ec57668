import javax.microedition.lcdui.Graphics;

public final class Game {

	/**These are the game palettes.*/
	private static int[] palette = new int[] {0x00990404,0x00BF1E00,0x00040404,0x001C1E51,0x00181C58,0x008A084E,0x00011E0E,0x00004500,0x00094040,0x00200036}; 
	
	/**This is the level.*/
	public static short level;
	
	/**This is the speed.*/
	public static short speed;
	
	/**This is the inter-drop delay.*/
	private static int delay = 0;
	
	/**This is the current backimage.*/
	public static int backImage;
	
	/**This is the last time blocks were dropped.*/
	private static long lastDrop;
	
	/**This is the game board.*/
	public static BlockList board = new BlockList(200);
	
	/**These are the floating score messages.*/
	private static FloatingText[] floats = new FloatingText[40];
	
	/**These are the cleared rows.*/
	private static byte[] clearedRows;
	
	/**This is true if lines have been cleared.*/
	private static boolean lineCleared = false;	
	
	/**This is true if the game has paused.*/
	public static boolean pause = false;
	
	/**This is true if the level has been gone up.*/
	public static boolean levelUp = false;
	
	/**This is the time to pause the next.*/
	public static long pauseTime = 0;
	
	/**This is the Combo multiplier.*/
	private static int combo = 1;
	
	/**This is the game board's number of columns.*/
	public static byte cols;
	
	/**This is the game board's number of rows.*/
	public static byte rows;
	
	/**This is the game board's width, in pixels.*/
	private static short bwidth;
	
	/**This is the game board's height, in pixels.*/
	private static short bheight;
	
	/**This is the screen width.*/
	private static short screenWidth;
	
	/**This is the width of a block.*/
	public static byte s;
	
	/**This is the x-coordinate of the top-left cell of the grid.*/
	public static short x;
	
	/**This is the y-coordinate of the top-left cell of the grid.*/
	public static short y;
	
	/**This is the percent the board is on the side.*/
	private static int percent = 20;
	
	/**This is the player's score.*/
	public static int score;
	
	/**These are the points scored in one cycle. This is used for the speedup.*/
	private static short cyclePoints;	
	
	static {
		//An alternative palette that is never used.
		int[] altPalette = {15990784, 16740096, 6052956, 4343692, 2306011, 13632370, 163122, 2125969, 7275389};
	}
	
	/**Constructor.*/
	public Game(){}
	
	/**This starts the game.*/
	public static void start(int l, boolean cyc){
		// A level of zero adds no prefilled rows, and the level also sets how many bottom rows are
		// randomly filled below.
		Game.level = (short)l; //Set the level.
		pause = false; //Set pause to false.
		Game.levelUp = false; //Adjust levelUp.
		cyclePoints = 0; //Set the cycle's points to zero.
		Game.pauseTime = 0; //Reset pauseTime.
		
		//Clear the game board.
		board.size = -1;
		
		//Randomly fill one bottom row per level.
		for(int i = 0; i < l; i++)
			for(int j = 0; j < cols;j++)
				if(MessageOverlay.nextRandom(2) == 1){ //Make a block.
					Block newblock = new Block();
					newblock.col = j; newblock.row = rows - 1 - i;
					newblock.colors = new int[]{Piece.colors[MessageOverlay.nextRandom(Piece.colors.length)]}; 
					// The list copies the block, so newblock is only a template and is dropped
					// after this call.
					board.add(newblock);
				}

		//Update the block settings.
		positionBlocks();
		
		//If cycling, reset the speed and pick a new background color.
		if(cyc){
			// Speed and background change only on a fresh start; the restart from speedUp passes
			// false, so the raised speed is kept.
			speed = 0;
			backImage = palette[MessageOverlay.nextRandom(palette.length)];
		}
		
		//Set the floats array.
		for(int i = 0; i < floats.length; i++)			
			floats[i] = new FloatingText();

		//Initialize the last dropping time.
		lastDrop = System.currentTimeMillis();
		
		//Update the delay now.
		updateDelay();
	}
	
	/**This sets the boundaries.*/
	public static void layout(int width, int height){
		//Store the screen width.
		screenWidth = (short)width;
		
		//Create the board's width and height.
		cols = 10;
		rows = 20;
		
		// For example, a width of 240 gives 240 - 55 - 11 = 174 pixels for the board.
		bwidth = (short)((width - width * 23 / 100) - 11);
		// One pixel per row is set aside for the grid lines, so 20 rows take 21 pixels away from
		// the height.
		bheight = (short)(height - (rows + 1));
		
		//Fit the cell size to the tighter dimension.
		if(bwidth/ cols > bheight / rows){
			s = (byte)(bheight/rows);
			y = (short)((bheight - s*rows)/2);
			// If the board would fill half the screen or more, it sits near the left edge instead
			// of at the percent offset.
			if(s * cols + 14 >= (short)(width * 50 / 100)){
				x = (short)(width * 5/100);
			}
			else{
				x = (short)(width * percent/100);
			}
		}
		else{
			// With width as the limit, 2 pixels are taken off each cell; for example, 174 / 10 - 2
			// gives 15.
			s = (byte)(bwidth/ cols - 2);
			y = (short)((bheight - s*rows)/2);
			x = (short)(width * 5/100);
			
		}
	}
	
	/**This updates the game.*/
	public static void update(Graphics g){
		//If no lines are being cleared, take care of dropping blocks.
		if(!lineCleared){
			//Move the blocks.
			if(lastDrop + 1000 - delay < System.currentTimeMillis())
				{						
					//Unless paused or the piece has settled, move the piece downwards.
					if(!pause && !Game.settlePiece())
						Piece.move(3);
					
					//Set the last drop time.
					lastDrop = System.currentTimeMillis();
				}
			//See if the player is trying to speed up the blocks.
			if(GameScreen.keyStates[GameScreen.KEY_DOWN] && !pause)
				if(!Game.settlePiece()) //Try to settle the piece.
					Piece.move(3);
			
			//Check if the action timer has expired.
			if(ActionHandler.lastActionTime + 400 < System.currentTimeMillis() && !pause){
				//See if we move left.
				if(GameScreen.keyStates[GameScreen.KEY_LEFT])
					Piece.move(1);
				//See if we move right.
				if(GameScreen.keyStates[GameScreen.KEY_RIGHT])
					Piece.move(2);
			}
		}
	}	
	
	/**This sets the dropping delay.*/
	public static void updateDelay(){
		// For example, speed 2 gives 200 + 175 = 375 ms off the 1000 ms drop interval, and speed 9
		// gives 900 ms off.
		delay = 0;
		int mult = 200;
		for(int i = 0; i < speed;i++){
			delay += mult;
			mult -= 25;
		}
	}
	
	/**This positions each block on the game board.*/
	private static void positionBlocks(){
		for(int p = 0; p < board.size + 1; p++){
			// Each cell steps s + 1 pixels, so there is room for a one-pixel grid line between
			// cells.
			board.blocks[p].setBounds((short)((board.blocks[p].col * (s + 1) + x)),(short)((board.blocks[p].row * (s + 1) + y)), (short)(s + 1), (short)(s + 1));
		}
	}
	
	/**This renders the blocks.*/
	public static void render(Graphics g){
		//Decide on color.
		int dots = MessageOverlay.darkenColor(0,60,0x00585858);
		g.setColor(dots);
		
		//Draw the grid lines, vertical and horizontal.
		for(int horiz = 0; horiz < rows + 1;horiz++){
			// Each line is s + 1 pixels past the one before, matching the cell step used in
			// positionBlocks.
			int tx1 = (x + s*horiz + horiz);
			int ty1 = y;
			int tx2 = (x + s*horiz + horiz);
			int ty2 = (y + s*rows + rows);
			
			//Only the first cols + 1 lines have a vertical line.
			if(horiz < cols + 1)
			{
				g.drawLine(tx1, ty1, tx2, ty2);
			}
			
			// The horizontal lines run for every index up to rows, so there are rows + 1 of them.
			g.drawLine(x, y + s*horiz + horiz, x + s*cols + cols, y + s*horiz + horiz);
		}
		//Draw a white shadow.
		for(int j = 0; j < 3; j++){
			g.setColor(MessageOverlay.blendColors(0,0xFFFFFFFF));
			int tx3 = (x + s*cols + 10 + j);
			int ty3 = y;
			// For the middle line one end is moved by a pixel, and a darker line is drawn over it
			// just inside, to give a two-tone edge.
			if(j == 1) ty3--;
			int tx4 = (x + s*cols + 10 + j);
			int ty4 = (y + s*rows + 1 + rows);
			g.drawLine(tx3,ty3,tx4,ty4 + 1);
			if(j == 1) {
				g.setColor(MessageOverlay.blendColors(0,0));
				g.drawLine(tx3,ty3 + 2, tx4,ty4);
			}
		}
		//Draw the bottom shadow.
		for(int k = 0; k < 3; k++){
			g.setColor(MessageOverlay.blendColors(0,0x00FFFFFF));
			int tx5 = x;
			int ty5 = (y + s*rows + rows + k);
			if(k == 1) tx5--;
			int tx6 = (x + s*cols + cols);
			int ty6 = (y + s*rows + rows + k);
			g.drawLine(tx5,ty5,tx6,ty6);
			if(k == 1) {
				g.setColor(MessageOverlay.blendColors(0,0));
				g.drawLine(tx5 + 2, ty5, tx6 + 1, ty6);
			}
		}	
		
		//Now, we've got to draw the score and stuff.
		int px = (x + s*cols + 5 + cols);
		int py = y;
		// This is the width left to the right of the grid; the values are centred in it by drawing
		// at px + plen/2.
		int plen = (screenWidth - (x + s*cols + cols));
		
		//Create the score title string.
		byte[] text = BitmapFont.encodeText("Score:");
		BitmapFont.drawTextAt(g, text,px, py, 0, 1, false);
		py += (BitmapFont.lineHeightFor(false) + 1);
		
		// Scores under five digits are padded with zeros; for example, 42 is shown as 00042.
		String scoreString = String.valueOf(score);
		int scoreLength = scoreString.length();
		//If it is less than 5 digits, pad it with zeros.
		for(int i = 0; i < 5 - scoreLength; i++)
			scoreString = "0" + scoreString;
		byte[] scoreText =  BitmapFont.encodeText(scoreString);
		BitmapFont.drawTextAt(g, scoreText, (px + plen/2), py, 1, 1, false);
		py += (BitmapFont.lineHeightFor(false) + 2);
		
		byte[] levelText = BitmapFont.encodeText("Level:");
		BitmapFont.drawTextAt(g, levelText, px, py, 0, 1, false);
		py += (BitmapFont.lineHeightFor(false) + 1);
		
		text = BitmapFont.encodeText(String.valueOf(level));
		BitmapFont.drawTextAt(g, text, (px + plen/2), py, 2, 1, false);
		py += (BitmapFont.lineHeightFor(false) + 2);
		
		byte[] speedText = BitmapFont.encodeText("Speed:");
		BitmapFont.drawTextAt(g, speedText, px, py, 0, 1, false);
		py += (BitmapFont.lineHeightFor(false) + 1);
		
		text =  BitmapFont.encodeText(String.valueOf(speed));
		BitmapFont.drawTextAt(g, text, (px + plen/2), py, 2, 1, false);
		py += (BitmapFont.lineHeightFor(false) + s * 4);
		
		//Add the information.
		drawNext(g, (px + plen/2) + s, py);	
		
		//Draw the pieces.
		drawCurrentPiece(g);
						
		//Draw the game board blocks.
		drawBlocks(g);
	}

	/**This draws the current piece.*/
	private static void drawCurrentPiece(Graphics g){
		//Loop through.
		for(int i = 0;i < Piece.current.length; i++){
			//If the block's row is negative, continue.
			if(Piece.current[i].row < 0) continue;	
			
			//Color to the piece's color.
			g.setColor(Piece.current[i].colors[0]);
			
			//Draw the piece on the glass board.
			g.fillRect(Piece.current[i].x, Piece.current[i].y, s+1, s+1);
		}
	}
	
	/**This draws the next piece.*/
	private static void drawNext(Graphics g, int mx, int my){
		//Draw the current type.
		if(Piece.nextType == 1) mx += 2;
		for(int i = 0; i < Piece.next.length; i++){
			//Color to the piece's color.
			g.setColor(Piece.next[i].colors[0]);
			
			//Draw the piece on the glass board.
			g.fillRect((Piece.next[i].col - 6) * (s+1) + mx - 2, Piece.next[i].row * (s+1) + my-1, s+1, s+1);
		}
	}
	
	/**This draws the blocks.*/
	private static void drawBlocks(Graphics g){
		//Loop and set colors.
		for(int i = 0; i < board.size+1; i++){
			//Set the color.
			g.setColor(board.blocks[i].colors[0]);
			
			//If the block is inactive, continue.
			if(board.blocks[i].row < 0) continue;
			
			//Draw the block.
			g.fillRect(board.blocks[i].x, board.blocks[i].y, s+1, s+1);
		}		
	}
	
	/**This settles the current piece onto the board if it has landed.*/
	private static boolean settlePiece(){
		//First, check the positions.
		for(int i = 0; i < Piece.current.length; i++){
			//If we've hit the bottom, pack the piece on the board.
			if(Piece.current[i].row == rows - 1){
				//Move the blocks to the board array.
				for(int j = 0; j < Piece.current.length; j++){
					// The list copies each block, so the piece's own blocks can be reused when the
					// next piece spawns.
					board.add(Piece.current[j]);
				}
				
				//Start the next piece.
				Piece.spawn();
						
				//Check for any filled-up lines.
				clearFullRows();

				// Returning true tells update that the piece has settled, so it is not moved down
				// again on this tick.
				return true;
			}
			else{
				//Check each block against each other.
				for(int j = 0; j < board.size + 1; j++){
					//If a board block sits directly below this piece block, the piece has landed.
					if(Piece.current[i].row + 1 == board.blocks[j].row &&
						Piece.current[i].col == board.blocks[j].col){
						//Merge the piece into the board.
						for(int merge = 0; merge < Piece.current.length; merge++){
							board.add(Piece.current[merge]);
							
							//If the piece settled in the top row at the spawn columns, pause.
							if(Piece.current[merge].row == 0 && (Piece.current[merge].col == 4 || Piece.current[merge].col == 5)){
								// Blocks landing at row 0 in columns 4 or 5 are treated as the end
								// of the game; the pause lasts 2 seconds, and levelUp stays false
								// so it cannot be taken for a level change.
								pauseTime = System.currentTimeMillis() + 2000;
								pause = true;
								levelUp = false;
								
								// The remaining piece blocks are not added, and no new piece is
								// spawned.
								return true;
							}
						}
						
						//Start the next piece.
						Piece.spawn();
						
						//Check for any filled-up lines.
						clearFullRows();

						return true;
					}
				}
			}
		}
		
		//Return false.
		return false;
	}
	
	/**This clears full rows.*/
	private static void clearFullRows(){
		//This checks the rows of the four most recently added blocks.
		//Create an array of the rows.
		clearedRows = new byte[]{-1,-1,-1,-1};
		
		//Loop through the rows.
		int clearedCount = 0;
		// Only the rows of the last four list entries are checked, so a single landing can clear
		// at most four rows.
		lineCleared = false;
		for(int row = 0; row < clearedRows.length; row++){
			//A row with cols blocks is full.
			int blocksInRow = 0;
			for(int i = 0; i < board.size + 1; i++){
				//Count the blocks on the same row as the
				//row-th most recently added block.
				if(board.blocks[i].row == board.blocks[(board.size - row)].row)
					blocksInRow++;
			}
			
			//If the row is full, keep it.
			if(blocksInRow >= cols)
				clearedRows[row] = (byte)(board.blocks[(board.size - row)].row);			
		}
		
		//Now, remove all of the dupes, and adjust the total number of cleared lines.
		for(int dupes = 0; dupes < clearedRows.length; dupes++){
			//Now, loop through, and see if any are duped.
			for(int i = dupes+1; i < clearedRows.length; i++){
			// When several recent blocks share a full row, later copies are set to -1 so the row
			// is scored and removed only once.
			if(clearedRows[dupes] == clearedRows[i])
				clearedRows[i] = -1;
			}
			
			//Now, tally and see.
			if(clearedRows[dupes] != -1) {
				//If no line was counted yet, increment the combo.
				if(!lineCleared){
					lineCleared = true;
					combo++;
				}
				//Count the row.
				clearedCount++;
			}
		}
		
		//Now, sort the array in ascending order.
		for(int i = 0; i < clearedRows.length; i++){
			// This is a selection sort, so the -1 entries come first and the real rows follow in
			// ascending order.
			int min = i;
			for(int j = i;j < clearedRows.length; j++)
				if(clearedRows[min] > clearedRows[j])
					min = j;
			byte stash = clearedRows[i];
			clearedRows[i] = clearedRows[min];
			clearedRows[min] = stash;
		}
		
		//Now, if there is an array of cleared lines, loop through the board.
		if(lineCleared){
			// The value is (3 * lines - 1) * (combo - 1); for example, 2 lines with combo 2 give 5
			// points.
			int points = (clearedCount * 3 - 1) * (combo - 1);
			score += points;
			cyclePoints += points;
			
			//Remove any blocks of the cleared lines.
			for(int di = 0; di < clearedRows.length; di++){
				//Skip empty entries.
				if(clearedRows[di] < 0) continue;
				// The last block is moved into the freed slot, so index is stepped back to check the
				// moved block as well.
				for(int index = 0;index < board.size + 1; index++){
					//Remove the block by moving the last block into its place.
					if(board.blocks[index].row == clearedRows[di]){
						if(index <= board.size){
							if(index < board.size)
								board.blocks[index].copyFrom(board.blocks[board.size]);
							board.size--;
						}
						index--;
					}
				}
			}
			
			// Rows are shifted in ascending order, so a higher row is shifted first; a lower
			// cleared row still matches its old index because that row has already been emptied.
			for(int mi = 0; mi < clearedRows.length; mi++){
				//Skip empty entries.
				if(clearedRows[mi] < 0) continue;
				
				//Now, shift all downwards from here a row.
				for(int m = 0; m < board.size + 1; m++){
					if(board.blocks[m].row < clearedRows[mi])
						board.blocks[m].row++;
				}
			}
						
			//Adjust.
			positionBlocks();
					
			//The lines are handled now.
			lineCleared = false;
		
			//Now, up the speed.
			if(cyclePoints > 70) speedUp();
		}
		else combo = 1;
	}
	
	/**This speeds up the game; past speed 9 it goes up a level.*/
	public static void speedUp(){
		// A speed above 9 starts the next level at speed 0 and pauses for 1 second.
		if(++speed > 9){
			MessageOverlay.showMessage("Level UP");
			speed = 0;
			level++;
			pause = true;
			levelUp = true;
			
			//Set the pause time to one second.
			pauseTime = System.currentTimeMillis() + 1000;
		}
		else{
			// The restart reuses the current level and refills that many bottom rows, so the board
			// is rebuilt.
			MessageOverlay.showMessage("Speed UP");
			//Reinitialize the game, to pick up the next change.
			start(level, false);
		}
	}
}
