import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

public class MiniGameTest {
	@BeforeClass
	public static void startGame() throws Exception {
		// The mini-games place their bars and spots for a 240x320 screen.
		HostBootstrap.init();
		J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
		display.setDisplayRectangle(new Rectangle(0, 0, 240, 320));
		display.setDisplayPaintable(new Rectangle(0, 0, 240, 320));
		GameHarness.start();
		GameHarness.press(-5); // language
		GameHarness.press(-6); // first-run options
		GameHarness.press(-5); // splash
		GameHarness.press(-5); // main menu: play, a new game in mode 1
	}

	@Before
	public void freshProgress() throws Exception {
		// The tests share one game and run in any order. Counts, fired rules, mode 1 and chapter 1
		// are reset each time.
		Board.resetCounts();
		Arrays.fill((boolean[]) GameHarness.get(GameMidlet.class, "rulesFired"), false);
		GameMidlet.setMode(1);
		GameMidlet.setChapter(1, true);
	}

	@Test
	public void typingTheCodeSolvesTheKeypadAndFiresItsRule() throws Exception {
		// tryFire returns true when a rule fires. The mini-game itself starts on the next frame.
		assertTrue(Board.tryFire(4, 145)); // the object in cell 42 asks for mini-game 1
		GameHarness.frame();
		assertEquals(1, Board.activeMiniGame);
		GameHarness.press(-5); // closes the intro
		typeKeys(new int[] {4, 2, 6, 4, 6, 3});
		waitForResult();
		// In miniGameStates, 2 means solved and 3 means left unsolved.
		assertEquals(2, Board.miniGameStates[1]);
		assertTrue(GameMidlet.isRuleFired(55));
		assertTrue(GameMidlet.isRuleFired(31));  // place 13 set: trigger 10, its HUD bar shows
		assertEquals(1, GameMidlet.getHudVariant());
		assertEquals(0, Board.activeMiniGame);
		// The game no longer shows screen 3, the mini-game screen.
		assertFalse(GameHarness.get(GameMidlet.class, "screen").equals(Integer.valueOf(3)));
		assertEquals(1, GameMidlet.getMode());
	}

	@Test
	public void aWrongCodeResetsTheEntryAlsoAfterAnEarlierSolve() throws Exception {
		// With an earlier solve the keypad completes with no typing, so only the wait ends it.
		Board.miniGame1Solved = true; // solved before: the keypad shows the code and completes again
		enter(1);
		waitForResult();
		assertEquals(0, Board.activeMiniGame);
		Board.resetCounts(); // a new game
		enter(1);
		GameHarness.press(-5);
		typeKeys(new int[] {1, 1, 1, 1, 1, 1});
		// cellFill counts digits entered. A wrong full entry resets it to 0 and keeps the game
		// open.
		assertEquals(6, Board.cellFill);
		waitForResult();
		assertEquals(0, Board.cellFill);
		assertEquals(1, Board.activeMiniGame);
		GameHarness.press(-7); // leaving before solving aborts
		assertEquals(3, Board.miniGameStates[1]);
		assertEquals(0, Board.activeMiniGame);
	}

	@Test
	public void pipesAreSolvedOnlyWhenNoPieceCoversAnother() throws Exception {
		enter(2);
		GameHarness.press(-5);
		int[] x = (int[]) GameHarness.get(Board.class, "pieceX");
		int[] y = (int[]) GameHarness.get(Board.class, "pieceY");
		int startX = x[0];
		// +16 puts the cursor inside piece 0, not on its edge.
		moveTo(x[0] + 16, y[0] + 16);
		GameHarness.press(-5); // picks piece 0 and keeps holding it
		assertEquals(0, GameHarness.get(Board.class, "selectedPiece"));
		assertEquals(startX, x[0]);
		// Moves the held piece down until its top is within a pixel above piece 1's top.
		while (y[0] < y[1] - 1) {
			GameHarness.press(-2);
		}
		GameHarness.press(-5); // dropped over piece 1, whose ends it now hides
		// State 1: placed, but not solved while one piece hides another's ends.
		assertEquals(1, Board.miniGameStates[2]);
		GameHarness.press(-5); // the cursor sits on piece 0 again
		// Moves it back up until it is at least 60 pixels above piece 1, clear of it.
		while (y[0] > y[1] - 60) {
			GameHarness.press(-1);
		}
		GameHarness.press(-5);
		assertEquals(2, Board.miniGameStates[2]);
		assertTrue(GameMidlet.isRuleFired(52));
		assertTrue(Board.miniGame2Solved);
	}

	@Test
	public void theDialAcceptsOnlyLetter12AtStep9() throws Exception {
		enter(3);
		GameHarness.press(-5);
		GameHarness.press(-6); // submitting the untouched dial fails
		assertEquals(3, Board.miniGameStates[3]);
		assertFalse(GameMidlet.isRuleFired(53));
		enter(3);
		GameHarness.press(-5);
		int arrowX = (Integer) GameHarness.get(Board.class, "rightArrowX");
		int arrowY = (Integer) GameHarness.get(Board.class, "rightArrowY");
		moveTo(arrowX + 5, arrowY + 5);
		ErrorLog.frameTime = 100;
		GameHarness.canvas.keyPressed(-5); // held: the arrow repeats
		// Stops at state 2, with 300 frames at most, so the held arrow does not step past letter
		// 12.
		for (int i = 0; i < 300 && Board.miniGameStates[3] != 2; i++) {
			GameHarness.frame();
		}
		GameHarness.canvas.keyReleased(-5);
		// Set back, so later frames do not carry the held-key timing.
		ErrorLog.frameTime = 0;
		assertEquals(12, GameHarness.get(Board.class, "letterIndex"));
		moveTo(arrowX + 5, arrowY - 40);
		GameHarness.press(-6);
		assertTrue(GameMidlet.isRuleFired(53));
		assertEquals(0, Board.activeMiniGame);
	}

	@Test
	public void leavingTheSpotsBeforeSolvingGivesBackTheRightlyPlacedItem() throws Exception {
		// Item 69 must be held to put it on its spot.
		DeviceInfo.addItem(69);
		enter(6);
		GameHarness.press(-5); // closes the switching dialog
		assertFalse(Board.isMiniGameDialogOpen());
		moveTo(120, 141); // the spot for item 69
		GameHarness.press(-5); // opens the inventory
		assertTrue(DeviceInfo.isVisible());
		GameHarness.press(-5); // uses item 69 there
		// The placed item leaves the panel. Leaving unsolved with RIGHT_SOFT gives it back.
		assertFalse(DeviceInfo.containsItem(69));
		GameHarness.press(-7);
		assertEquals(3, Board.miniGameStates[6]);
		assertTrue(DeviceInfo.containsItem(69));
		assertEquals(0, Board.activeMiniGame);
	}

	@Test
	public void theLockReturnsToTheModeItWasEnteredFrom() throws Exception {
		enter(4);
		GameHarness.press(-7); // nothing entered: leaves without a try
		assertEquals(1, GameMidlet.getMode());
		// Entered from mode 3 with story value 3, which rule 5 needs.
		GameMidlet.setMode(3);
		GameMidlet.setChapter(3, true);
		enter(4);
		// Keys '0', '0', '1' in MIDP key codes, then LEFT_SOFT submits.
		GameHarness.press(48);
		GameHarness.press(48);
		GameHarness.press(49);
		GameHarness.press(-6);
		assertEquals(2, Board.miniGameStates[4]);
		assertEquals(3, GameMidlet.getMode());
		assertTrue(GameMidlet.isRuleFired(5)); // needs story value 3
	}

	/** Bar 1 pours into bar 3 only what bar 3 can still take, so bar 1 never runs below empty. */
	@Test
	public void pouringIntoTheSmallBarMovesOnlyWhatFits() throws Exception {
		enter(5);
		GameHarness.press(-5);
		String[] bars = {null, "bar1", "bar2", "bar3"};
		// Each pair is {from, to}: click the source bar, then the target bar.
		int[][] pours = {{1, 3}, {3, 2}, {1, 3}, {3, 2}, {1, 3}};
		for (int i = 0; i < pours.length; i++) {
			for (int j = 0; j < 2; j++) {
				String bar = bars[pours[i][j]];
				moveTo((Integer) GameHarness.get(Board.class, bar + "X") + (Integer) GameHarness.get(Board.class, bar + "Width") / 2,
						(Integer) GameHarness.get(Board.class, bar + "Y") + (Integer) GameHarness.get(Board.class, bar + "Height") / 2);
				GameHarness.press(-5);
			}
		}
		assertEquals(0, GameHarness.get(Board.class, "bar1Fill"));
		assertEquals(5, GameHarness.get(Board.class, "bar2Fill"));
		assertEquals(3, GameHarness.get(Board.class, "bar3Fill"));
	}

	/** Starts a mini-game as rule action 4 does. */
	private static void enter(int game) {
		GameMidlet.pendingMiniGame = game;
		GameMidlet.setView(3);
		GameHarness.frame();
	}

	private static void typeKeys(int[] keys) throws Exception {
		// Key 1 sits at boardX+43, boardY+36, and keys are 31 px apart in a 3x3 grid. Key 6 gives
		// column 2, row 1: x+62, y+31.
		int x = (Integer) GameHarness.get(Board.class, "boardX") + 43;
		int y = (Integer) GameHarness.get(Board.class, "boardY") + 36;
		for (int i = 0; i < keys.length; i++) {
			moveTo(x + 31 * ((keys[i] - 1) % 3), y + 31 * ((keys[i] - 1) / 3));
			GameHarness.press(-5);
		}
	}

	/** The entry is judged once full and acted on a second later. */
	private static void waitForResult() throws Exception {
		// One frame judges the full entry. The sleep outlasts the one-second delay, then two
		// frames act on it.
		GameHarness.frame();
		Thread.sleep(1100);
		GameHarness.frames(2);
	}

	private static void moveTo(int x, int y) {
		// Steps the cursor horizontally first, then vertically, until it is within 1 px. At most
		// 500 presses, so an unreachable target cannot loop forever.
		for (int i = 0; i < 500 && (Math.abs(Board.getTouchX() - x) > 1 || Math.abs(Board.getTouchY() - y) > 1); i++) {
			int dx = x - Board.getTouchX();
			GameHarness.press(dx < -1 ? -3 : dx > 1 ? -4 : y < Board.getTouchY() ? -1 : -2);
		}
	}
}
