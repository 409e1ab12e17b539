import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The title, the main menu with its screens, and the settings kept between starts. */
public class MenuTest {
	private static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	@Before
	public void freshDevice() throws Exception {
		HostBootstrap.init();
		// listRecordStores returns null when there are none. Deleting them all makes every test a
		// first start.
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++) {
			RecordStore.deleteRecordStore(stores[i]);
		}
		// The device language. The language list starts on it.
		System.setProperty("microedition.locale", "en-GB");
		// Static fields outlive a test within the JVM, so these are reset to a new process's
		// defaults.
		GameMidlet.soundOption = 1;                       // a new process's defaults
		GameMidlet.vibrationOption = 1;
	}

	@After
	public void restoreConfig() {
		// Tests that turn vibration support off must not leak that into later tests.
		Config.vibrationSupported = true;
	}

	/** First start: language list -> first-run options -> title -> main menu. */
	private static void toMainMenu() throws Exception {
		GameHarness.start();
		GameHarness.press(FIRE);
		GameHarness.press(LEFT_SOFT);
		skipTitle();
		// -1 is the main menu.
		assertEquals(-1, GameMidlet.getMenuState());
	}

	/** The title waits for a key only on the first start in a JVM (Board keeps its skip flag). */
	private static void skipTitle() {
		// -2 is the title. The key is pressed only when the title is up, so this works in any test
		// order.
		if (GameMidlet.getMenuState() == -2) {
			GameHarness.press(FIRE);
		}
	}

	private static void openOptions() {
		// The second main menu entry opens the options, state 1.
		GameHarness.press(DOWN);
		GameHarness.press(FIRE);
		assertEquals(1, GameMidlet.getMenuState());
	}

	@Test
	public void firstStartAndOptionsAreKeptForTheNextStart() throws Exception {
		System.setProperty("microedition.locale", "fr-FR");
		GameHarness.start();
		// -4 is the language list, shown because no settings are stored.
		assertEquals(-4, GameMidlet.getMenuState());
		assertEquals(1, GameMidlet.getSelectedIndex());   // the list starts on the device's language
		assertTrue(Board.getBottomMargin() > 0);          // soft-key labels sit above the bottom edge
		GameHarness.press(DOWN);
		GameHarness.press(RIGHT_SOFT);                    // no job here: the highlight stays
		assertEquals(2, GameMidlet.getSelectedIndex());
		GameHarness.press(FIRE);                          // Italiano
		assertEquals(-3, GameMidlet.getMenuState());
		// The chosen language's texts apply at once.
		assertEquals("it 412", GameMidlet.getText(412));
		GameHarness.press(FIRE);                          // sound off
		GameHarness.press(LEFT_SOFT);
		skipTitle();
		assertEquals(-1, GameMidlet.getMenuState());

		openOptions();
		// With vibration supported, language is the third options line. RIGHT steps it from 2 to
		// 3.
		GameHarness.press(DOWN);
		GameHarness.press(DOWN);
		GameHarness.press(RIGHT);
		assertEquals("de 412", GameMidlet.getText(412));  // at once, still in the options
		GameHarness.press(RIGHT_SOFT);
		assertEquals(-1, GameMidlet.getMenuState());

		// The in-memory values are changed, so the next start has to read the stored ones back.
		GameMidlet.soundOption = 1;
		GameMidlet.setLanguage(0);
		GameHarness.start();
		assertTrue(GameMidlet.getMenuState() != -4);      // settings found: no language list
		assertEquals(0, GameMidlet.getSoundOption());
		assertEquals(3, GameMidlet.getLanguage());
		assertEquals("de 412", GameMidlet.getText(412));
	}

	@Test
	public void firstRunOptionsAreSavedWhenLeft() throws Exception {
		GameHarness.start();
		GameHarness.press(FIRE);
		GameHarness.press(DOWN);
		GameHarness.press(FIRE);                          // vibration off
		GameHarness.press(LEFT_SOFT);

		GameMidlet.vibrationOption = 1;
		GameHarness.start();
		assertTrue(GameMidlet.getMenuState() != -4);
		assertEquals(0, GameMidlet.getVibrationOption());
	}

	@Test
	public void languageWrapsAtBothEnds() throws Exception {
		toMainMenu();
		openOptions();
		// UP from the first line wraps to the last.
		GameHarness.press(UP);                            // the language line, last of three
		GameHarness.press(LEFT);
		// LEFT from language 0 wraps to 5, and RIGHT from 5 wraps back to 0.
		assertEquals(5, GameMidlet.getLanguage());
		assertEquals("pt 412", GameMidlet.getText(412));
		GameHarness.press(RIGHT);
		assertEquals(0, GameMidlet.getLanguage());
		assertEquals("en 412", GameMidlet.getText(412));
	}

	@Test
	public void optionsWithoutVibrationHaveLanguageSecond() throws Exception {
		Config.vibrationSupported = false;
		toMainMenu();
		openOptions();
		// Without vibration, one DOWN reaches the language line and the vibration option keeps its
		// 1.
		GameHarness.press(DOWN);
		GameHarness.press(RIGHT);
		assertEquals(1, GameMidlet.getLanguage());
		assertEquals(1, GameMidlet.getVibrationOption());
	}

	@Test
	public void exitAsksFirstAndEndsOnTheTrialScreen() throws Exception {
		toMainMenu();
		GameHarness.press(RIGHT_SOFT);
		// 5 is the exit question. FIRE on the first answer means yes.
		assertEquals(5, GameMidlet.getMenuState());
		GameHarness.press(DOWN);
		GameHarness.press(FIRE);                          // no
		assertEquals(-1, GameMidlet.getMenuState());

		GameHarness.press(RIGHT_SOFT);
		GameHarness.press(FIRE);                          // yes
		// -6 is the screen shown after confirming the exit.
		assertEquals(-6, GameMidlet.getMenuState());
		assertTrue(GameMidlet.isDialogOpen());            // trial build: the exit text
		assertEquals(12, Board.rightSoftkey);
	}
}
