/**The player's sound choices from the main menu.*/
public final class Settings {
	/**This is true if sounds may play.*/
	public static boolean soundEnabled = true;

	/**This is true if the music plays during a game.*/
	public static boolean musicEnabled = true;
}
