/*
 * Tests the title, the menus, the music and the saved score on the headless phone. Each test
 * reaches a known screen with toMenu or newGame, presses keys and checks menuIndex, Settings, the
 * texts BitmapFont gives and the pixels painted into an offscreen image. Reflection reads
 * SoundPlayer's clip array and the stub clip's playing flag, because both are private.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ScreensTest extends Phone {
	static String text(int id) {
		// Texts are compared as array strings; cutting the leading bracket lets endsWith match one
		// text's codes at the end of another.
		return Arrays.toString(BitmapFont.getText(id, BitmapFont.language));
	}

	/**
	 * This paints either the play board through Game.render or the current menu through paint into
	 * a screen-sized image, then copies the w by h area at (x, y).
	 */
	static int[] pixels(int x, int y, int w, int h, boolean board) {
		Image image = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight);
		if (board) Game.render(image.getGraphics());
		else screen.paint(image.getGraphics());
		int[] rgb = new int[w * h];
		image.getRGB(rgb, 0, w, x, y, w, h);
		return rgb;
	}

	static int count(int[] rgb, int color) {
		int n = 0;
		// The alpha byte is masked off so only the RGB value is compared.
		for (int c : rgb) if ((c & 0xFFFFFF) == color) n++;
		return n;
	}

	static boolean clipPlaying() throws Exception {
		Field clips = SoundPlayer.class.getDeclaredField("clips");
		clips.setAccessible(true);
		// Clip 0 is the music; the AudioClip stub only marks it as playing or stopped.
		Object clip = ((Object[]) clips.get(null))[0];
		Field playing = clip.getClass().getDeclaredField("playing");
		playing.setAccessible(true);
		return playing.getBoolean(clip);
	}

	@Test
	public void startsOnTheTitleAndAKeyOpensALegibleMenu() throws Exception {
		toMenu();
		// A fresh launch opens on screen 14, the title; on that screen any key, here RIGHT, opens
		// the main menu.
		launch();
		assertEquals(14, screen.menuIndex);
		assertTrue(count(pixels(0, 70, 176, 30, false), 0xFFFFFF) > 50);
		press(RIGHT);
		assertEquals(0, screen.menuIndex);

		// The first byte of font.def is read as the glyph count; every code must be a glyph index
		// or -1, and -1 is not counted as a letter.
		int glyphs = ResourceReader.openStream("font.def").readUnsignedByte();
		for (int page = 0; page < BitmapFont.pageCount(); page++)
			for (int id : new int[] {1, 2, 3, -2, -3, -10 - page, 5, 14, 13, 4, 8, 26, 27, 28, 31}) {
				byte[] codes = BitmapFont.getText(id, page);
				int letters = 0;
				for (byte code : codes) {
					assertTrue("text " + id + " of page " + page, code == -1 || code >= 0 && code < glyphs);
					if (code != -1) letters++;
				}
				assertTrue(letters > 0);
			}
		for (byte code : BitmapFont.encodeText("Score:Level:Speed:PAUSEUP0123456789"))
			assertTrue(code >= 0 && code < glyphs);
	}

	@Test
	public void menuMovesTogglesSoundAndMusicAndSwitchesLanguage() throws Exception {
		toMenu();
		press(DOWN);
		press(DOWN);
		// Two presses of Down put the cursor on item -2, the sound switch; its label ends with
		// text 17 when off and text 16 when on.
		press(FIRE);
		assertFalse(Settings.soundEnabled);
		assertTrue(text(-2).endsWith(text(17).substring(1)));
		press(FIRE);
		assertTrue(Settings.soundEnabled);
		assertTrue(text(-2).endsWith(text(16).substring(1)));
		press(DOWN);
		press(FIRE);
		assertFalse(Settings.musicEnabled);
		assertTrue(text(-3).endsWith(text(17).substring(1)));
		press(FIRE);
		assertTrue(Settings.musicEnabled);

		String newGame = text(2);
		press(DOWN);
		// Item -10 steps the language page and wraps; two presses return to page 0, so the text of
		// item 2 is the same again.
		press(FIRE);
		assertEquals(1, BitmapFont.language);
		assertNotEquals(newGame, text(2));
		press(FIRE);
		assertEquals(0, BitmapFont.language);
		assertEquals(newGame, text(2));

		// Four presses of Up take the cursor from item 4 back to item 2, which opens screen 11.
		for (int i = 0; i < 4; i++) press(UP);
		press(FIRE);
		assertEquals(11, screen.menuIndex);
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		toMenu();
		// Up from the first item wraps to the last one, exit; the midlet is launched again so
		// later tests still have a screen.
		press(UP);
		press(FIRE);
		assertNull(MIDletBridge.getMIDletContext(Mid.ins));
		launch();
	}

	@Test
	public void newGameStepsLevelAndSpeedAndPlaysThem() throws Exception {
		toMenu();
		press(FIRE);
		// Thirteen presses step startLevel through 0 to 12 and back to its start, and the label
		// ends with the level's digits; speed wraps after ten.
		for (int i = 0; i < 13; i++) {
			assertTrue(text(14).endsWith(Arrays.toString(BitmapFont.encodeText("" + GameScreen.startLevel)).substring(1)));
			int level = GameScreen.startLevel;
			press(FIRE);
			assertEquals((level + 1) % 13, GameScreen.startLevel);
		}
		press(DOWN);
		for (int i = 0; i < 10; i++) {
			assertTrue(text(13).endsWith(Arrays.toString(BitmapFont.encodeText("" + GameScreen.startSpeed)).substring(1)));
			int speed = GameScreen.startSpeed;
			press(FIRE);
			assertEquals((speed + 1) % 10, GameScreen.startSpeed);
		}

		newGame(3, 2);
		assertTrue(playing());
		assertEquals(3, Game.level);
		assertEquals(2, Game.speed);
		assertTrue(Game.board.size >= 0);
		// Starting at level 3 puts blocks on the board, all in rows 17 to 19.
		for (int i = 0; i <= Game.board.size; i++) assertTrue(Game.board.blocks[i].row >= 17);

		// The side panel starts right of the board's last column; it must hold white text and at
		// least four blocks of the next piece's colour.
		int hud = Game.x + Game.cols * (Game.s + 1);
		int[] rgb = pixels(hud, 0, GameScreen.screenWidth - hud, GameScreen.screenHeight, true);
		assertTrue(count(rgb, 0xFFFFFF) > 100);
		assertTrue(count(rgb, Piece.colors[Piece.nextType]) >= 4 * Game.s * Game.s);
	}

	@Test
	public void startPausesIntoTheMenuContinueReturnsAndOkResumes() throws Exception {
		newGame(0, 0);
		press(START);
		assertEquals(0, screen.menuIndex);
		assertTrue(screen.paused);
		press(DOWN);
		press(FIRE);
		assertTrue(playing());
		int row = Piece.current[0].row;
		// Continue returns to the play screen still paused, so the piece stays put until OK.
		Thread.sleep(1200);
		assertEquals(row, Piece.current[0].row);
		press(OK);
		assertFalse(screen.paused);
		waitFor(() -> Piece.current[0].row > row);
		press(OK);
		assertTrue(screen.paused);
		press(OK);
		assertFalse(screen.paused);
	}

	@Test
	public void musicPlaysInPlayOnlyWithSoundAndMusicOn() throws Exception {
		newGame(0, 0);
		assertTrue(clipPlaying());
		press(START);
		// Leaving the play screen stops the music and returning starts it again; hideNotify also
		// stops it and pauses.
		assertFalse(clipPlaying());
		press(DOWN);
		press(FIRE);
		assertTrue(clipPlaying());
		screen.hideNotify();
		assertFalse(clipPlaying());
		assertTrue(screen.paused);

		// Item 2 is sound and item 3 is music; with either one off a new game has no music, and
		// each is switched back on afterwards.
		for (int item = 2; item <= 3; item++) {
			toMenu();
			for (int i = 0; i < item; i++) press(DOWN);
			press(FIRE);
			newGame(0, 0);
			assertFalse(clipPlaying());
			toMenu();
			for (int i = 0; i < item; i++) press(DOWN);
			press(FIRE);
		}
		assertTrue(Settings.soundEnabled && Settings.musicEnabled);
	}

	@Test
	public void winningLevelTwelveSavesTheScoreAndOpensTheMenu() throws Exception {
		newGame(12, 0);
		press(START);
		Game.score = 4321;
		Game.speed = 9;
		// From level 12 at speed 9, one more rise reaches level 13 and wins the game.
		Game.speedUp();
		resume();
		waitFor(() -> SplashScreen.stage >= 14);
		assertEquals(13, Game.level);
		press(OK);
		assertEquals(0, screen.menuIndex);
		RecordStore store = RecordStore.openRecordStore("bobr.save", false);
		// saveRecord stores the score as decimal text in record 1 of bobr.save.
		assertEquals("4321", new String(store.getRecord(1)));
		store.closeRecordStore();
	}
}
