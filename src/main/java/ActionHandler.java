/**This carries out the player's moves on the falling piece.*/
public final class ActionHandler {
	/**This is the time of the last move made by a key press.*/
	public static long lastActionTime;

	/**This moves the piece a column left (1) or right (2).*/
	public static void move(int d){
		// Left is 1 and right is 2, the codes Piece.move reads; the time is stamped even when the
		// move does not fit.
		Piece.move(d);
		lastActionTime = System.currentTimeMillis();
	}

	/**This is true if the piece turned a quarter fits.*/
	public static boolean canRotate(){
		return turned() != null;
	}

	/**This turns the piece a quarter if it fits.*/
	public static void rotate(){
		int[] cells = turned();
		if(cells != null) Piece.place(cells);
	}

	/**This is true if the piece can fall at least a row.*/
	public static boolean canDrop(){
		return Piece.fits(Piece.cells(0, 1));
	}

	/**This sends the piece down until it rests.*/
	public static void drop(){
		while(Piece.move(3));
	}

	/**
	 * This gives the cells of the piece turned a quarter clockwise around its second block, or
	 * null if they do not fit. The square shape does not turn.
	 */
	private static int[] turned(){
		// Type 0 is the square, which never turns.
		if(Piece.currentType == 0) return null;
		int[] cells = Piece.cells(0, 0);
		int pc = cells[2], pr = cells[3];
		for(int i = 0; i < cells.length; i += 2){
			// The old column is kept because the next line overwrites it before the new row needs
			// it.
			int c = cells[i];
			// A cell one row below the pivot lands one column left of it, so (4,6) around (4,5)
			// becomes (3,5).
			cells[i] = pc - (cells[i + 1] - pr);
			cells[i + 1] = pr + (c - pc);
		}
		return Piece.fits(cells) ? cells : null;
	}
}
