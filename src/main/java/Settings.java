/*
 * Reads the boxal.inf resource into static settings. loadConfig stores each line in a table keyed
 * by the integer before its first comma. parseConfig then reads fixed keys through readField's
 * one-row cache and splitField. The table is dropped afterwards, so the readers return absent
 * values (false, -999 or null) from then on.
 */
import java.io.InputStream;
import java.util.Hashtable;

public final class Settings {
	private static int cachedRow = -1;
	private static String cachedLine;
	private static Hashtable rows;
	static boolean stallCheckEnabled;
	static int stallMillis;
	static boolean soundEnabled;
	static int soundVolume;
	static int musicTrack;
	static boolean hasHints;
	static int[][] hintTable = new int[19][2];
	static boolean vibrate;
	static int vibrateLength;
	static boolean showIntro;
	static boolean invertControls;
	static boolean hasBonus;
	static boolean hardMode;
	static boolean easyMode;
	static boolean hasTimer;
	static boolean hasScores;
	/** Board.initMenu shows text 593 instead of 464 (infoTextId) when set. Nothing sets it. */
	static boolean altTitle;

	/**
	 * Column 0 is the key itself, so any stored row counts as present.
	 */
	private static boolean hasKey(int key) {
		if (rows == null) {
			return false;
		} else {
			String s;
			if ((s = readField(key, 0)) != null) {
				if (s.equals("")) {
					return false;
				} else {
					return true;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * Gives -999 for a missing row or empty field; a non-numeric field throws, which loadConfig
	 * catches and reports as false.
	 */
	private static int readInt(int key, int column) {
		if (rows == null) {
			return -999;
		} else {
			String s;
			if ((s = readField(key, column)) != null) {
				if (s.equals("")) {
					return -999;
				} else {
					return Integer.valueOf(s).intValue();
				}
			} else {
				return -999;
			}
		}
	}

	private static String readField(int keyRow, int column) {
		if (rows == null) {
			return null;
		} else {
			if (cachedRow != keyRow) {
				if ((cachedLine = (String) rows.get(new Integer(keyRow))) == null) {
					cachedRow = -1;
					return null;
				}

				cachedRow = keyRow;
			}

			return splitField(cachedLine, column, ',');
		}
	}

	/**
	 * Returns the index-th field, trimmed, or null when there are too few separators: "21, 5, 2"
	 * gives "5" for index 1 and null for 3.
	 */
	private static String splitField(String s, int index, char sep) {
		if (s == null) {
			return null;
		}

		int pos = -1;

		for (int i = 0; i < index; ++i) {
			if ((pos = s.indexOf(sep, pos + 1)) == -1) {
				return null;
			}
		}

		int end;
		if ((end = s.indexOf(sep, pos + 1)) == -1) {
			return s.substring(pos + 1).trim();
		} else {
			return s.substring(pos + 1, end).trim();
		}
	}

	private static void parseConfig() {
		stallCheckEnabled = hasKey(11);
		stallMillis = readInt(11, 1);
		soundEnabled = hasKey(21);
		soundVolume = readInt(21, 1);
		musicTrack = readInt(21, 2);
		// Columns 1 to 19 of key 41 each hold a pair such as "3:7"; a missing or non-numeric half
		// becomes -999.
		if (hasHints = hasKey(41)) {
			for (int i = 0; i < hintTable.length; ++i) {
				String s;
				String s1 = splitField(s = readField(41, i + 1), 0, ':');

				try {
					hintTable[i][0] = Integer.parseInt(s1);
				} catch (NumberFormatException ex) {
					hintTable[i][0] = -999;
				}

				String s2 = splitField(s, 1, ':');

				try {
					hintTable[i][1] = Integer.parseInt(s2);
				} catch (NumberFormatException ex) {
					hintTable[i][1] = -999;
				}
			}
		}

		vibrate = hasKey(74);
		vibrateLength = readInt(74, 1);
		showIntro = hasKey(80);
		// Set when key 102 is absent.
		invertControls = !hasKey(102);
		hasBonus = hasKey(131);
		// Column 1 of key 131 chooses the mode: 1 sets hardMode, 2 sets easyMode.
		hardMode = readInt(131, 1) == 1;
		easyMode = readInt(131, 1) == 2;
		hasTimer = hasKey(231);
		hasScores = hasKey(236);
	}

	static boolean loadConfig() {
		String configPath = "/boxal.inf";

		try {
			InputStream resourceAsStream;
			if ((resourceAsStream = Settings.class.getResourceAsStream(configPath)) == null) {
				System.out.println("no stream");
				return false;
			}

			try {
				StringBuffer buffer = new StringBuffer();
				rows = new Hashtable();

				int read;
				// Bytes are read one at a time and cast to char; a line is stored only at '\n', so
				// a last line without one is dropped.
				while ((read = resourceAsStream.read()) != -1) {
					char ch;
					if ((ch = (char) read) == '\n') {
						String configLine;
						int keyEnd;
						// With no comma the key is the line minus its last character, so "80\r"
						// yields 80.
						if ((keyEnd = (configLine = buffer.toString()).indexOf(44)) == -1) {
							keyEnd = configLine.length() - 1;
						}

						rows.put(new Integer(Integer.parseInt(configLine.substring(0, keyEnd))), configLine);
						buffer.delete(0, buffer.length());
					} else {
						buffer.append(ch);
					}
				}

				parseConfig();
				rows = null;
				return true;
			} catch (Throwable ex) {
				System.out.println(ex.toString());
				return false;
			} finally {
				resourceAsStream.close();
			}
		} catch (Throwable ex) {
			System.out.println(ex.toString());
			return false;
		}
	}
}
