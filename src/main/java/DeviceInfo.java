/*
 * Detects the screen and device at startup and supplies shared helpers for key mapping and
 * resource loading. The constructor must run before mapKey, because mapKey reads deviceModel and
 * layoutMode, which only the constructor sets. The constructor collapses the screen height onto a
 * few fixed values and sets layout flags from that height and from the model. The loaders read
 * classpath resources into byte arrays and can write a separate palette into PNG data before
 * decoding it.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DeviceInfo extends Canvas {
	/**
	 * Set to 2 by the constructor when the normalised height is above 200 and at most 205, or is
	 * 149 or 116; mapKey then remaps four key codes.
	 */
	static byte layoutMode;
	static int screenWidth;
	static int screenHeight;
	/** Small plain system font used by the UI. */
	public static final Font font;
	/**
	 * Width of one CJK character in the small font, measured once at class load.
	 */
	static final int wideCharWidth;

	static final int fontHeight;
	/**
	 * Font height plus three pixels of spacing between lines.
	 */
	static final int lineHeight;

	static int currentIndex = -1;

	static int frameCounter = 0;
	static Random random = new Random();

	static MusicPlayer musicPlayer;
	
	/**
	 * Ten slots are allocated in the static block, and every entry starts as null.
	 */
	static final MusicPlayer[] sounds;

	static boolean compactScreen = false;
	static String appVersion;
	static String deviceModel;
	static String deviceSuffix;

	static boolean largeScreen = false;
	static boolean specialModel = false;

	static String storyText = "秦羽跟随小星突破了传统的修炼方法，开始搜寻所有的通天图，并按照通天图上面的文字来修炼内力，1年后秦羽的功力大增并且成功的度过了四九天劫，然而邪恶皇帝项广并没有停止他们的罪恶阴谋，同时秦羽得知了一个关于自己身世的天大秘密，于是有一场血雨腥风的杀戮等待秦羽......";
	
	static {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		wideCharWidth = font.charWidth('宽');
		fontHeight = font.getHeight();
		lineHeight = fontHeight + 3;
		sounds = new MusicPlayer[10];
	}

	public DeviceInfo() {
		setFullScreenMode(true);
		DeviceInfo.screenWidth = getWidth();
		DeviceInfo.screenHeight = getHeight();
		
		appVersion = MainMIDlet.instance.getAppProperty("MIDlet-Version");

		// The description holds the device model between the first and the last ';'
		String description = MainMIDlet.instance.getAppProperty("MIDlet-Description");
		// deviceSuffix keeps the last ';' itself, so subtracting its length leaves exactly the
		// model text; for "a;X;b" the suffix is ";b" and the model is "X". The description must
		// contain a ';', or substring throws.
		deviceSuffix = description.substring(description.lastIndexOf(';'), description.length());
		deviceModel = description.substring(description.indexOf(';') + 1, description.length() - deviceSuffix.length());

		System.out.println("deviceStr== " + deviceModel);

		System.out.println("ss ==" + description);
		System.out.println("sssss==" + description.length());

		if (deviceModel.equals("E2") || deviceModel.equals("V8") || deviceModel.equals("L6")) {
			compactScreen = true;
		}

		if (deviceModel.equals("E680") || deviceModel.equals("E6") || deviceModel.equals("W958C"))
			specialModel = true;

		// The height fixes run in this order, and each one sees the result of the one before:
		// 176x144 becomes 208, the next range test leaves it alone because that test excludes 208,
		// and largeScreen is then set.
		if ((screenWidth == 176 && screenHeight == 144)){
			screenHeight = 208;
		}

		// 179 is pinned to 205; any other height strictly between 160 and 208 collapses to 204.
		if (screenHeight == 179) {
			screenHeight = 205;
		} else if (screenHeight > 160 && screenHeight < 208)
			screenHeight = 204;

		if (screenHeight > 128 && screenHeight <= 150)
			screenHeight = 149;

		if (screenHeight == 127)
			screenHeight = 128;
		if (screenHeight < 127)
			screenHeight = 116;

		if (screenHeight == 208 && screenWidth == 176) {
			largeScreen = true;
		}

		// For example, a raw height of 179 ends as 205 and 140 ends as 149, and both select
		// layoutMode 2 and compactScreen; 127 becomes 128 and keeps the default layout.
		if (screenHeight > 200 && screenHeight <= 205 || screenHeight == 149 || screenHeight == 116) {
			layoutMode = 2;
			compactScreen = true;
		}

	}

	/** Maps a device-specific key code to the game's key value. */
	public static int mapKey(int keyCode) {
		// The sign is dropped first, so negative and positive codes map the same way.
		keyCode = Math.abs(keyCode);

		// The checks run in priority order: the layout remap wins over the model tables, which win
		// over the general switch, and any unmatched code returns its absolute value. For example,
		// -6 gives 2 in layout 2 and otherwise 6, unless a model table claims it.
		if (layoutMode == 2) {
			switch (keyCode) {
			case 1:
				return 1;
			case 2:
				return 3;
			case 5:
				return 4;
			case 6:
				return 2;
			}
		}

		if (deviceModel.equals("5800") || deviceModel.equals("N97")) {
			switch (keyCode) {
			case 6:
				return 3;
			case 7:
				return 4;
			case 100:
				return '9';
			case 42:
				return '*';
			case 57:
				return '3';
			case 55:
				return '1';
			case 35:
				return '#';
			}
		}

		// Several raw codes collapse onto one digit character; for instance, 50, 84 and 116 all
		// return '2'.
		if (deviceModel.equals("E62") || deviceModel.equals("E71")) {
			switch (keyCode) {
			case 48:
			case 77:
			case 109:
				return '0';

			case 49:
			case 82:
			case 114:
				return '1';

			case 50:
			case 84:
			case 116:
				return '2';

			case 51:
			case 89:
			case 121:
				return '3';

			case 52:
			case 70:
			case 102:
				return '4';

			case 53:
			case 71:
			case 103:
				return '5';

			case 54:
			case 72:
			case 104:
				return '6';

			case 55:
			case 86:
			case 118:
				return '7';

			case 56:
			case 66:
			case 98:
				return '8';

			case 57:
			case 78:
			case 110:
				return '9';

			case 106:
				return '#';

			case 117:
				return '*';
			}
		}

		switch (keyCode) {
		case 11:
			return 7;
		case 20:
			return 5;
		case 21:

			// Codes 21 and 22 return 7 and 6 respectively, except on two models, where the pair is
			// swapped.
			if (deviceModel.equals("E2") || deviceModel.equals("V8"))
				return 6;
			else
				return 7;

		case 22:
			if (deviceModel.equals("E2") || deviceModel.equals("V8"))
				return 7;
			else
				return 6;

		}

		return keyCode;
	}

	public void paint(Graphics g) {
	}

	/**
	 * Reads a classpath resource into an exactly sized array, or returns null for a null path or
	 * one whose trimmed length is under two characters.
	 */
	public static byte[] readResourceBytes(final String path) {
		byte[] buffer = null;
		if (null != path && path.trim().length() > 1) {
			int length = 0;
			try {
				InputStream is = (new String()).getClass()
						.getResourceAsStream(path);
				// The first pass only counts bytes to size the buffer, and the stream is then
				// reopened for a second pass that fills it.
				while (is.read() != -1) {
					length++;
				}
				is.close();
				is = null;
				buffer = new byte[length];
				is = (new String()).getClass().getResourceAsStream(path);
				new DataInputStream(is).readFully(buffer);
				is.close();
				is = null;
			} catch (Exception t) {
			}
		}
		// Exceptions are swallowed, and the buffer is returned as it stood, which is null if the
		// failure came before allocation.
		return buffer;
	}

	/**
	 * With no palette path, the image is decoded straight from the resource; otherwise the palette
	 * bytes overwrite the PNG data right after the first "PLTE" tag before decoding. Any exception
	 * yields null.
	 */
	public static Image loadImage(final String path, final String palettePath) {
		Image image = null;
		try {
			if (palettePath == null) {
				image = Image.createImage(path);
				return image;
			}
			byte[] data = readResourceBytes(path);

			final byte[] paletteBytes = readLengthPrefixedBytes(palettePath);

			if (data != null) {
				if (paletteBytes != null) {
					int startIndex = 0;
					// Replace the data following the PNG "PLTE" chunk tag
					for (int i = 0; i < data.length - 3; i++) {
						if (data[i] == 'P' && data[i + 1] == 'L'
								&& data[i + 2] == 'T' && data[i + 3] == 'E') {
							// Writing starts past the four tag bytes, so the palette replaces the
							// bytes that follow the tag.
							startIndex = i + 4; 
							break;
						}
					}
					System.arraycopy(paletteBytes, 0, data, startIndex,
							paletteBytes.length);
				}

				image = Image.createImage(data, 0, data.length);
			}
		} catch (Exception e) {
		}
		return image;

	}

	/**
	 * Reads a resource whose first two bytes give the length of the data that follows; it returns
	 * null for a bad path or on any exception.
	 */
	public static byte[] readLengthPrefixedBytes(final String path) {
		byte[] data = null;
		if (null != path && path.trim().length() > 1) {
			try {
				InputStream is = (new String()).getClass()
						.getResourceAsStream(path);
				final byte[] size = new byte[2];
				is.read(size);

				// Two-byte big-endian length, then that many bytes.
				final int length = ((size[0] & 0xff) << 8) | (size[1] & 0xff);

				// Masking with 0xff stops bytes above 127 from sign-extending; the size bytes 0x01
				// 0x02 give a length of 258.
				data = new byte[length];
				new DataInputStream(is).readFully(data, 0, length);
				is.close();
				is = null;

			} catch (Exception t) {
			}
		}
		return data;
	}
}
