/*
 * Tests play on the headless phone that Phone starts: spawning, falling, moving, turning,
 * dropping, settling, clearing rows, speeding up and ending the game. Most tests call parkedGame,
 * which leaves a game paused under the main menu with an empty board, then lay out blocks with
 * put, place the piece directly and call resume or settle to let play run. The other tests start a
 * real game with newGame and time the game loop with sleeps. Game and Piece keep their state in
 * static fields, so each test sets up what it needs rather than relying on an earlier test.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class PlayTest extends Phone {
	static int minCol() {
		// 99 starts above the columns the tests use, so the first block sets the minimum.
		int col = 99;
		for (Block block : Piece.current) col = Math.min(col, block.col);
		return col;
	}

	static int maxRow() {
		// Rows grow downward, so the largest row is the lowest block.
		int row = -1;
		for (Block block : Piece.current) row = Math.max(row, block.row);
		return row;
	}

	@Test
	public void piecesComeInSevenColouredShapesOverColumnsFourAndFive() throws Exception {
		parkedGame();
		Set<Integer> colors = new HashSet<>();
		// 300 spawns make it all but certain that each of the seven shapes is drawn, which the
		// colour count at the end needs.
		for (int i = 0; i < 300; i++) {
			int type = Piece.nextType;
			Piece.spawn();
			boolean four = false, five = false;
			for (Block block : Piece.current) {
				assertEquals(Piece.colors[type], block.colors[0]);
				assertTrue(block.row <= 1);
				// The pixel x follows positionBlocks; for example, with s of 7 and x of 2, column
				// 4 gives 4 * 8 + 2 = 34.
				assertEquals(block.col * (Game.s + 1) + Game.x, block.x);
				four |= block.col == 4;
				five |= block.col == 5;
			}
			// Every shape in Piece's table has a block in both column 4 and column 5.
			assertTrue(four && five);
			colors.add(Piece.current[0].colors[0]);
		}
		assertEquals(7, colors.size());
	}

	@Test
	public void piecesFallOnTimeFasterWithSpeedAndDown() throws Exception {
		newGame(0, 0);
		int row = maxRow();
		Thread.sleep(600);
		assertEquals(row, maxRow());
		long held = System.currentTimeMillis();
		// keyPressed is called without keyReleased, so Down stays held until the piece lands;
		// board.size 3 means four blocks on a board that was empty.
		screen.keyPressed(DOWN);
		waitFor(() -> Game.board.size == 3);
		screen.keyReleased(DOWN);
		assertTrue(System.currentTimeMillis() - held < 3000);

		newGame(0, 9);
		int top = maxRow();
		Thread.sleep(1000);
		assertTrue(maxRow() >= top + 5);
	}

	@Test
	public void leftAndRightMoveAColumnAndRepeatWhenHeld() throws Exception {
		newGame(0, 0);
		int col = minCol();
		press(LEFT);
		assertEquals(col - 1, minCol());
		press(RIGHT);
		assertEquals(col, minCol());
		// Left is held here, so the piece moves one column at once, then waits, then repeats until
		// it reaches the wall at column 0.
		screen.keyPressed(LEFT);
		assertEquals(col - 1, minCol());
		Thread.sleep(200);
		assertEquals(col - 1, minCol());
		Thread.sleep(550);
		screen.keyReleased(LEFT);
		assertEquals(0, minCol());
	}

	@Test
	public void movesStopAtTheWallsTheBottomAndBlocks() throws Exception {
		parkedGame();
		Piece.currentType = 0;
		// A square sits at columns 0 and 1, so a move left hits the wall and a block at (2, 6)
		// stops a move right.
		assertTrue(Piece.place(new int[] {0, 5, 1, 5, 0, 6, 1, 6}));
		assertFalse(Piece.move(1));
		put(2, 6);
		assertFalse(Piece.move(2));
		assertEquals(0, minCol());
		// At columns 8 and 9 and rows 18 and 19 the square touches the right wall and the floor,
		// so only a move left fits.
		assertTrue(Piece.place(new int[] {8, 18, 9, 18, 8, 19, 9, 19}));
		assertFalse(Piece.move(2));
		assertFalse(Piece.move(3));
		assertTrue(Piece.move(1));
		assertEquals(7, minCol());
	}

	@Test
	public void upTurnsThePieceAQuarter() throws Exception {
		parkedGame();
		Piece.currentType = 2;
		Piece.place(new int[] {3, 5, 4, 5, 5, 5, 4, 6});
		resume();
		press(UP);
		int[] cells = Piece.cells(0, 0);
		int pc = cells[2], pr = cells[3];
		// The T turns around (4, 5): (3, 5) goes to (4, 4), (5, 5) goes to (4, 6) and (4, 6) goes
		// to (3, 5).
		assertArrayEquals(new int[] {pc, pr - 1, pc, pr, pc, pr + 1, pc - 1, pr}, cells);
	}

	@Test
	public void aTurnThatDoesNotFitLeavesThePiece() throws Exception {
		parkedGame();
		Piece.currentType = 1;
		Piece.place(new int[] {0, 4, 0, 5, 0, 6, 0, 7});
		assertFalse(ActionHandler.canRotate());
		ActionHandler.rotate();
		assertArrayEquals(new int[] {0, 4, 0, 5, 0, 6, 0, 7}, Piece.cells(0, 0));

		Piece.currentType = 2;
		Piece.place(new int[] {3, 5, 4, 5, 5, 5, 4, 6});
		// The T's turn needs (4, 4), which this block fills.
		put(4, 4);
		assertFalse(ActionHandler.canRotate());
		Piece.currentType = 0;
		Piece.place(new int[] {4, 8, 5, 8, 4, 9, 5, 9});
		assertFalse(ActionHandler.canRotate());
	}

	@Test
	public void fireDropsThePieceAndItSettlesOnTheNextDrop() throws Exception {
		newGame(0, 0);
		press(FIRE);
		assertEquals(19, maxRow());
		assertFalse(ActionHandler.canDrop());
		waitFor(() -> Game.board.size == 3);
		assertTrue(maxRow() <= 1);
	}

	@Test
	public void landingPiecesJoinTheBoardAndFullRowsClearWithACombo() throws Exception {
		parkedGame();
		int score = Game.score;
		int[] next = new int[8];
		for (int i = 0; i < 4; i++) {
			next[i * 2] = Piece.next[i].col;
			next[i * 2 + 1] = Piece.next[i].row;
		}
		uprightI(0);
		settle();
		assertTrue(has(0, 16) && has(0, 19));
		assertArrayEquals(next, Piece.cells(0, 0));
		assertEquals(score, Game.score);

		for (int col = 2; col < 10; col++) {
			put(col, 18);
			put(col, 19);
		}
		put(5, 17);
		uprightI(1);
		settle();
		assertEquals(score + 5, Game.score);
		assertEquals(4, Game.board.size);
		assertTrue(has(0, 18) && has(0, 19) && has(1, 18) && has(1, 19) && has(5, 19));

		for (int col : new int[] {2, 3, 4, 6, 7, 8}) put(col, 19);
		uprightI(9);
		settle();
		assertEquals(score + 5 + 4, Game.score);
	}

	@Test
	public void speedRisesAndPastNineTheLevelIsCompleted() throws Exception {
		parkedGame();
		Game.speed = 3;
		Game.speedUp();
		assertEquals(4, Game.speed);
		assertEquals(0, Game.level);
		assertArrayEquals(BitmapFont.encodeText("Speed UP"), MessageOverlay.messageText);

		Game.speed = 9;
		Game.speedUp();
		assertEquals(1, Game.level);
		assertEquals(0, Game.speed);
		assertArrayEquals(BitmapFont.encodeText("Level UP"), MessageOverlay.messageText);
		long levelUp = System.currentTimeMillis();
		resume();
		waitFor(() -> SplashScreen.stage > MessageOverlay.delay);
		Field start = SplashScreen.class.getDeclaredField("messageStartTime");
		start.setAccessible(true);
		// messageStartTime must come more than a second after the level rose, so the message
		// timing starts only once play resumes.
		assertTrue(start.getLong(null) > levelUp + 1000);
		press(OK);
		assertEquals(-1, SplashScreen.stage);
		assertEquals(1, Game.level);
		assertEquals(0, Game.pauseTime);
		assertTrue(playing());
	}

	@Test
	public void aPieceSettlingInRowZeroOverTheSpawnColumnsEndsTheGame() throws Exception {
		parkedGame();
		for (int col = 0; col < 4; col++) put(col, 1);
		Piece.currentType = 1;
		Piece.place(new int[] {0, 0, 1, 0, 2, 0, 3, 0});
		settle();
		assertFalse(Game.pause);

		Game.board.size = -1;
		put(4, 2);
		Game.score = 7;
		Piece.currentType = 2;
		// The T cannot fall past the block at (4, 2), so it settles in row 0 over the spawn
		// columns and the game ends.
		Piece.place(new int[] {3, 0, 4, 0, 5, 0, 4, 1});
		resume();
		waitFor(() -> Game.pause);
		long over = System.currentTimeMillis();
		waitFor(() -> SplashScreen.stage >= 14);
		assertTrue(System.currentTimeMillis() - over >= 1900);
		press(OK);
		// After the game-over message, OK opens screen 11 and the score starts again from 0.
		assertEquals(11, screen.menuIndex);
		assertEquals(0, Game.score);
	}
}
