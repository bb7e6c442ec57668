/*
 * Holds a timed on-screen message and small helpers for random numbers and colour mixing.
 * showMessage encodes the text and marks it shown, and updateMessage hides it two seconds later;
 * SplashScreen draws it while messageState is -10.
 */
import java.util.Random;

public final class MessageOverlay {
    public static byte delay = 14;
    public static byte[] messageText;
    public static int messageState = -1;
    private static long messageStart = 0L;
    private static Random random = new Random(System.currentTimeMillis());
    
    public static int nextRandom(int limit) {
        // The remainder lies between -(limit - 1) and limit - 1, so abs gives 0 to limit - 1 for a
        // positive limit.
        return Math.abs(random.nextInt() % limit);
    }

    public static int blendColors(int c1, int c2) {
        // Averages each channel: 0xFF0000 and 0x0000FF give 0x7F007F.
        return (((((c1 >> 16) & 0xFF) + ((c2 >> 16) & 0xFF)) >> 1) << 16)
                | (((((c1 >> 8) & 0xFF) + ((c2 >> 8) & 0xFF)) >> 1) << 8)
                | ((((c1) & 0xFF) + ((c2) & 0xFF)) >> 1);
    }

    public static int darkenColor(int color, int a, int b) {
        // Each channel keeps 40% of its distance from 88: 255 becomes 88 + 66 = 154.
        return (88 - ((88 - ((color >> 16) & 0xFF)) * 40) / 100 << 16)
                | (88 - ((88 - ((color >> 8) & 0xFF)) * 40) / 100 << 8)
                | (88 - ((88 - (color & 0xFF)) * 40) / 100);
    }

    public static void showMessage(String text) {
        messageText = BitmapFont.encodeText(text);
        messageState = -10;
        messageStart = System.currentTimeMillis();
    }

    public static void updateMessage() {
        if (messageState != -1 && messageStart + 2000L < System.currentTimeMillis()) {
            messageState = -1;
        }
    }
}
