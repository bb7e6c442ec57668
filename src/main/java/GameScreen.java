import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**This is the canvas that runs the screens: the loop, the keys, the menus and the play screen.*/
public abstract class GameScreen extends Canvas implements Runnable {
	/**This is the screen that is shown.*/
	public static GameScreen currentScreen;

	public static int screenWidth;
	public static int screenHeight;

	/**These are the keys held down: 0 is FIRE, then the indexes below.*/
	public static boolean[] keyStates = new boolean[7];
	/**
	 * These six indexes and FIRE's 0 fill the seven slots of keyStates.
	 */
	public static final int KEY_UP = 1, KEY_DOWN = 2, KEY_LEFT = 3, KEY_RIGHT = 4, KEY_OK = 5, KEY_START = 6;

	/**These are the level and speed a new game starts at.*/
	public static int startLevel;
	public static int startSpeed;

	/**This is the graphics of the last paint.*/
	public static Graphics canvasGraphics;

	/**This is the play screen's number.*/
	private static final int PLAY = 1;

	/**This is true if the loop should paint once more off the play screen.*/
	public boolean needsRepaint;

	/**This is true if the game under way is paused.*/
	public boolean paused;

	/**These are the text ids of each screen's items, a row per screen number; the play screen's row is {-3}.*/
	public int[][] menuItems = {{2, 3, -2, -3, -10, 5}, {-3}, null, null, null, null, null, null, null, null, null, {14, 13, 4}, null, null, {1}};

	/**This is the current screen.*/
	public int menuIndex;

	/**This is the item the cursor is on.*/
	private int cursor;

	private Thread loop;

	public GameScreen(){
		currentScreen = this;
		screenWidth = getWidth();
		screenHeight = getHeight();
		PixelRenderer.computeTileSize();
		BitmapFont.loadFont("font");
		BitmapFont.loadTexts("/t");
		SoundPlayer.loadClip();
	}

	public abstract void drawFrame(Graphics g);

	public abstract void handleEvent(int event);

	public abstract void handleKeyInput(int key);

	public abstract void reset();

	public abstract void resetStage();

	public static boolean resourceExists(String name){
		return GameScreen.class.getResourceAsStream(name) != null;
	}

	/**This makes n the current screen with the cursor on its first item.*/
	public void setScreen(int n){
		menuIndex = n;
		cursor = 0;
	}

	/**This enters screen n; the music plays on the play screen and stops when it is left.*/
	public void switchTo(int n){
		// This must be read before setScreen changes menuIndex, or leaving play would not stop the
		// music.
		boolean wasPlaying = onPlayScreen();
		setScreen(n);
		// handleEvent runs after setScreen, so it already sees the new screen number.
		handleEvent(n);
		if(onPlayScreen()){
			if(Settings.musicEnabled) SoundPlayer.playClip(0);
		}
		else if(wasPlaying) SoundPlayer.stopClip();
		repaint();
	}

	/**This keeps the score in the record store of that name.*/
	public void saveRecord(String name){
		try{
			RecordStore store = RecordStore.openRecordStore(name, true);
			byte[] data = String.valueOf(Game.score).getBytes();
			// A new store is empty, and MIDP gives the first record id 1, so later saves overwrite
			// that one record.
			if(store.getNumRecords() == 0) store.addRecord(data, 0, data.length);
			else store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	public void run(){
		while(true){
			// The play screen repaints about every 50 ms; other screens repaint only when
			// needsRepaint is set.
			if(needsRepaint || onPlayScreen()){
				needsRepaint = false;
				repaint();
				serviceRepaints();
			}
			try{
				Thread.sleep(50);
			}
			catch(InterruptedException e){
			}
		}
	}

	protected void showNotify(){
		needsRepaint = true;
		// showNotify can come many times, but only one loop thread is ever started.
		if(loop == null){
			loop = new Thread(this);
			loop.start();
		}
	}

	protected void hideNotify(){
		SoundPlayer.stopClip();
		// Hiding the canvas during play leaves the game paused.
		if(onPlayScreen()) paused = true;
	}

	protected void paint(Graphics g){
		canvasGraphics = g;
		if(onPlayScreen()){
			drawFrame(g);
			return;
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		int[] items = menuItems[menuIndex];
		int step = BitmapFont.lineHeightFor(false) + 4;
		// This centres the items, so 6 items with a 20-pixel step on a 220-pixel screen start at
		// (220 - 120) / 2 = 50.
		int top = (screenHeight - items.length * step) / 2;
		for(int i = 0; i < items.length; i++){
			// A single-item screen gets no highlight bar.
			if(i == cursor && items.length > 1){
				g.setColor(0x001C1E51);
				g.fillRect(0, top + i * step, screenWidth, step);
			}
			// The language item shows the text of the current page, so page 1 draws text -11.
			BitmapFont.drawText(g, items[i] == -10 ? -10 - BitmapFont.language : items[i], screenWidth / 2, top + i * step + 2, 1, 1, false);
		}
	}

	protected void keyPressed(int keyCode){
		int key = keyIndex(keyCode);
		if(key < 0) return;
		keyStates[key] = true;
		if(onPlayScreen()){
			handleKeyInput(key);
			return;
		}
		// Off the play screen the key is cleared at once, so no key stays held when play begins.
		keyStates[key] = false;
		int[] items = menuItems[menuIndex];
		// On screen 14, any mapped key opens the main menu.
		if(menuIndex == 14) switchTo(0);
		else if(key == KEY_UP) cursor = (cursor + items.length - 1) % items.length;
		else if(key == KEY_DOWN) cursor = (cursor + 1) % items.length;
		else if(key == 0 || key == KEY_OK) select(items[cursor]);
		else if(key == KEY_START && menuIndex == 11) switchTo(0);
		repaint();
	}

	protected void keyReleased(int keyCode){
		int key = keyIndex(keyCode);
		if(key >= 0) keyStates[key] = false;
	}

	/**This is true on the play screen, whose row is {-3}.*/
	private boolean onPlayScreen(){
		return menuItems[menuIndex][0] == -3;
	}

	/**This gives the keyStates index of a key code, or -1.*/
	private int keyIndex(int keyCode){
		// Codes -6 and -7 are matched before getGameAction, so they never reach the switch.
		if(keyCode == -6) return KEY_OK;
		if(keyCode == -7) return KEY_START;
		switch(getGameAction(keyCode)){
		case FIRE: return 0;
		case UP: return KEY_UP;
		case DOWN: return KEY_DOWN;
		case LEFT: return KEY_LEFT;
		case RIGHT: return KEY_RIGHT;
		}
		return -1;
	}

	/**This carries out a menu item.*/
	private void select(int item){
		switch(item){
		case 2: switchTo(11); break;
		case 3:
			// Continue does nothing unless a game is paused.
			if(paused){
				resetStage();
				switchTo(PLAY);
			}
			break;
		case -2: Settings.soundEnabled = !Settings.soundEnabled; break;
		case -3: Settings.musicEnabled = !Settings.musicEnabled; break;
		// The language steps through every page and wraps to 0.
		case -10: BitmapFont.language = (BitmapFont.language + 1) % BitmapFont.pageCount(); break;
		case 5: Mid.ins.destroyApp(true); break;
		// The start level cycles 0 to 12 and the start speed 0 to 9.
		case 14: startLevel = (startLevel + 1) % 13; break;
		case 13: startSpeed = (startSpeed + 1) % 10; break;
		case 4:
			reset();
			switchTo(PLAY);
			break;
		}
	}
}
