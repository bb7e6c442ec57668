/**This holds the falling piece and the one after it.*/
public final class Piece {
	/**These are the colors of the seven shapes, one each.*/
	public static int[] colors = {0x00E0E000, 0x0000D0E0, 0x00B020E0, 0x00F08000, 0x002050F0, 0x0020C020, 0x00E02020};

	/**These are the blocks of the falling piece.*/
	public static Block[] current = new Block[4];

	/**These are the blocks of the next piece.*/
	public static Block[] next = new Block[4];

	/**This is the shape of the next piece.*/
	public static int nextType;

	/**This is the shape of the falling piece.*/
	static int currentType;

	/**
	 * These are the shapes O, I, T, L, J, S and Z as column and row pairs in the top rows over
	 * columns 4 and 5. The second block is the one a shape turns around.
	 */
	private static final byte[][] shapes = {
		{4,0, 5,0, 4,1, 5,1},
		{3,0, 4,0, 5,0, 6,0},
		{3,0, 4,0, 5,0, 4,1},
		{3,0, 4,0, 5,0, 3,1},
		{3,0, 4,0, 5,0, 5,1},
		{5,0, 4,0, 4,1, 3,1},
		{3,0, 4,0, 4,1, 5,1}};

	/**This creates the blocks of both pieces once; every spawn after that reuses them.*/
	public static void initialize(){
		// This runs only once, so blocks the board already holds are never replaced.
		if(current[0] != null) return;
		for(int i = 0; i < 4; i++){
			current[i] = new Block();
			next[i] = new Block();
		}
	}

	/**This moves the next piece to the top of the board and picks a new random next piece.*/
	public static void spawn(){
		for(int i = 0; i < 4; i++)
			current[i].copyFrom(next[i]);
		currentType = nextType;
		positionBlocks();

		// The shape index also picks the colour, so shapes[n] and colors[n] belong together.
		nextType = MessageOverlay.nextRandom(shapes.length);
		for(int i = 0; i < 4; i++){
			next[i].col = shapes[nextType][i*2];
			next[i].row = shapes[nextType][i*2 + 1];
			next[i].colors = new int[]{colors[nextType]};
		}
	}

	/**This moves the piece a column left (1), right (2) or a row down (3); false if it does not fit.*/
	public static boolean move(int d){
		// Any other d gives no shift, so the cells are placed where they are.
		return place(cells(d == 1 ? -1 : d == 2 ? 1 : 0, d == 3 ? 1 : 0));
	}

	/**This gives the piece's column and row pairs, shifted by dc columns and dr rows.*/
	static int[] cells(int dc, int dr){
		int[] cells = new int[8];
		for(int i = 0; i < 4; i++){
			cells[i*2] = current[i].col + dc;
			cells[i*2 + 1] = current[i].row + dr;
		}
		return cells;
	}

	/**This is true if all the cells are on the board and free of its blocks.*/
	static boolean fits(int[] cells){
		for(int i = 0; i < cells.length; i += 2){
			// Cells off the board are rejected before the board's blocks are scanned.
			if(cells[i] < 0 || cells[i] >= Game.cols || cells[i + 1] < 0 || cells[i + 1] >= Game.rows)
				return false;
			// board.size is the last used index, so size + 1 blocks are scanned, and -1 means an
			// empty board.
			for(int j = 0; j < Game.board.size + 1; j++)
				if(Game.board.blocks[j].col == cells[i] && Game.board.blocks[j].row == cells[i + 1])
					return false;
		}
		return true;
	}

	/**This puts the piece on the cells if they fit.*/
	static boolean place(int[] cells){
		// A piece that does not fit is left where it was.
		if(!fits(cells)) return false;
		for(int i = 0; i < 4; i++){
			current[i].col = cells[i*2];
			current[i].row = cells[i*2 + 1];
		}
		positionBlocks();
		return true;
	}

	/**This sets the pixel bounds of the piece's blocks to their cells, as Game does for the board.*/
	private static void positionBlocks(){
		for(int i = 0; i < 4; i++)
			current[i].setBounds((short)(current[i].col * (Game.s + 1) + Game.x), (short)(current[i].row * (Game.s + 1) + Game.y), (short)(Game.s + 1), (short)(Game.s + 1));
	}
}
