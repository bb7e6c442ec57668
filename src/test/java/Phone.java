import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;

/**Starts Mid in MicroEmulator's headless device, as its Headless class does, and presses its keys.*/
public abstract class Phone {
	/**
	 * -6 and -7 match keyIndex's own checks; the others rely on the device's getGameAction.
	 */
	static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -6, START = -7;
	static GameScreen screen;

	@BeforeClass
	public static void startOnce() throws Exception {
		// screen is static, so every test class shares one launched midlet.
		if (screen == null) launch();
	}

	static void launch() throws Exception {
		GameScreen before = GameScreen.currentScreen;
		org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "Mid"});
		// The GameScreen constructor sets currentScreen, so a changed value means the new midlet
		// is up.
		waitFor(() -> GameScreen.currentScreen != before);
		screen = GameScreen.currentScreen;
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Every wait fails after 10 seconds rather than hanging.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(10);
		}
	}

	static boolean playing() {
		return screen.menuItems[screen.menuIndex][0] == -3;
	}

	/**Presses a key; OK and START in play are held until a frame has taken them.*/
	static void press(int key) throws InterruptedException {
		screen.keyPressed(key);
		// In play, OK and START are held until the game loop clears their key state.
		if (playing() && (key == OK || key == START)) {
			int index = key == OK ? GameScreen.KEY_OK : GameScreen.KEY_START;
			waitFor(() -> !GameScreen.keyStates[index]);
			Thread.sleep(100);
		}
		screen.keyReleased(key);
	}

	/**Opens the main menu from any screen, with the cursor on its first item.*/
	static void toMenu() throws InterruptedException {
		while (screen.menuIndex != 0) {
			// START leaves screen 11; elsewhere FIRE leaves the title or selects the item under
			// the cursor.
			if (!playing()) press(screen.menuIndex == 11 ? START : FIRE);
			else if (SplashScreen.stage == -1) press(START);
			else {
				waitFor(() -> SplashScreen.stage >= 14);
				press(OK);
			}
		}
		// This puts the cursor back on the first item.
		screen.setScreen(0);
	}

	static void newGame(int level, int speed) throws InterruptedException {
		toMenu();
		// This opens screen 11 with the cursor on the level item.
		press(FIRE);
		while (GameScreen.startLevel != level) press(FIRE);
		press(DOWN);
		while (GameScreen.startSpeed != speed) press(FIRE);
		press(DOWN);
		press(FIRE);
		waitFor(() -> !justReset());
		Thread.sleep(100);
	}

	/**This is true until the first frame of a new game has run; that frame clears paused.*/
	static boolean justReset() {
		try {
			Field field = SplashScreen.class.getDeclaredField("justReset");
			field.setAccessible(true);
			return field.getBoolean(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**Starts a game, opens the main menu over it and empties the board, so a test can lay it out.*/
	static void parkedGame() throws InterruptedException {
		newGame(0, 0);
		press(START);
		// Size -1 is an empty board.
		Game.board.size = -1;
	}

	static void resume() throws InterruptedException {
		// From the main menu, DOWN moves to Continue, FIRE returns to play and OK clears the
		// pause.
		press(DOWN);
		press(FIRE);
		press(OK);
	}

	static void put(int col, int row) {
		Block block = new Block();
		block.col = col;
		block.row = row;
		Game.board.add(block);
	}

	static boolean has(int col, int row) {
		for (int i = 0; i <= Game.board.size; i++)
			if (Game.board.blocks[i].col == col && Game.board.blocks[i].row == row) return true;
		return false;
	}

	/**Puts an upright I piece in the top rows of a column.*/
	static void uprightI(int col) {
		Piece.currentType = 1;
		Piece.place(new int[] {col, 0, col, 1, col, 2, col, 3});
	}

	/**Holds Down, as Game reads it, until the piece settles.*/
	static void settle() {
		int size = Game.board.size;
		GameScreen.keyStates[GameScreen.KEY_DOWN] = true;
		// This stops after 100 updates if the piece never joins the board.
		for (int i = 0; i < 100 && Game.board.size == size; i++) Game.update(null);
		GameScreen.keyStates[GameScreen.KEY_DOWN] = false;
	}
}
