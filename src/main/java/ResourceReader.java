import java.io.DataInputStream;
import java.io.IOException;

/**Reads the program's resources.*/
public final class ResourceReader {
	/**This opens a resource; a name without a leading slash is taken from the top folder too.*/
	public static DataInputStream openStream(String name) {
		// A missing resource is not checked here; the failure shows on the first read.
		return new DataInputStream(ResourceReader.class.getResourceAsStream(name));
	}

	/**This reads n bytes.*/
	public static byte[] readBytes(DataInputStream s, int n) throws IOException {
		byte[] bytes = new byte[n];
		// readFully throws EOFException if fewer than n bytes remain.
		s.readFully(bytes);
		return bytes;
	}

	/**This reads n shorts.*/
	public static short[] readShorts(DataInputStream s, int n) throws IOException {
		short[] shorts = new short[n];
		for(int i = 0; i < n; i++)
			shorts[i] = s.readShort();
		return shorts;
	}

	/**
	 * This reads the pages of resource /p + id: a count byte, then each page as an unsigned short
	 * length and that many bytes.
	 */
	public static byte[][] readPages(short id) throws IOException {
		DataInputStream s = openStream("/p" + id);
		// The count byte allows 0 to 255 pages.
		byte[][] pages = new byte[s.readUnsignedByte()][];
		for(int i = 0; i < pages.length; i++)
			pages[i] = readBytes(s, s.readUnsignedShort());
		s.close();
		return pages;
	}
}
