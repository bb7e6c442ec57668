/*
 * Entry point: the constructor stores the MIDlet and its Display in statics and shows a
 * SplashScreen. Start and pause go to GameScreen.currentScreen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Mid extends MIDlet {
	public static Mid ins;
	public static Display dis;

	public Mid() {
		ins = this;
		dis = Display.getDisplay(this);
		dis.setCurrent(new SplashScreen());
	}

	protected void startApp() {
		GameScreen.currentScreen.showNotify();
	}

	protected void pauseApp() {
		GameScreen.currentScreen.hideNotify();
	}

	protected void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
