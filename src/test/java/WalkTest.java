import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Starting or continuing a game and walking the grid of corridors. */
public class WalkTest {
	/**
	 * All tests share one running game, so each one begins with newGame.
	 */
	@BeforeClass
	public static void host() throws Exception {
		GameHarness.start();
	}

	/** From the title (or from play, through the pause menu) to a new game, as a user goes. */
	static void newGame() throws Exception {
		// A state of 9 or more is play, which must go back through the pause menu first.
		if (GameMidlet.getMenuState() >= 9) {
			toMainMenu();
		}
		// At most 20 presses, one per menu screen, until play starts.
		for (int i = 0; i < 20 && GameMidlet.getMenuState() < 9; i++) {
			if (GameMidlet.getMenuState() == -3) {
				GameHarness.press(-6);
			} else if (GameMidlet.getMenuState() == 0 && GameMidlet.getSelectedIndex() == 0) {
				GameHarness.press(-2); // "new game" rather than "continue"
			} else {
				GameHarness.press(-5);
			}
		}
		settle();
	}

	static void toMainMenu() {
		GameHarness.press(-7);
		GameHarness.press(-2);
		GameHarness.press(-5);
	}

	/** A move waits for one fade, and entering the cell starts another. */
	static void settle() throws Exception {
		for (int i = 0; i < 3; i++) {
			Thread.sleep(320);
			GameHarness.frames(2);
		}
	}

	/** Holds a key long enough to take the cursor to the screen edge, then fires. */
	static void fireAtEdge(int keyCode) throws Exception {
		GameHarness.canvas.keyPressed(keyCode);
		GameHarness.frames(150);
		GameHarness.canvas.keyReleased(keyCode);
		GameHarness.press(-5);
		settle();
	}

	/**
	 * This jumps straight to a cell: the stage is set and its grid loaded before the cell is
	 * entered.
	 */
	static void at(int stage, int scene, int dir) {
		GameMidlet.setStage(stage);
		Board.loadStageGrid();
		Board.enterCell(scene, dir, false);
	}

	static boolean hasZone(int type) {
		for (int i = 0; i < ActionZone.zones.length; i++) {
			if (ActionZone.zones[i].type == type) {
				return true;
			}
		}
		return false;
	}

	static void assertCell(int stage, int scene, int dir) {
		assertEquals(stage, GameMidlet.getStage());
		assertEquals(scene, Board.getCurrentScene());
		assertEquals(dir, Board.getDirection());
	}

	@Test
	public void newGameStepsAndTurns() throws Exception {
		newGame();
		assertCell(1, 27, 0);
		assertEquals(1, GameMidlet.getMode());
		for (int i = 0; i < DeviceInfo.slotItems.length; i++) {
			assertEquals(-1, DeviceInfo.slotItems[i]);
		}

		// The press only starts the move, so the cell is unchanged until the fade has run.
		GameHarness.press(-5); // the cursor starts mid-screen: a step west
		assertCell(1, 27, 0);
		settle();
		assertCell(1, 26, 0);
		assertTrue(hasZone(7)); // the wall ahead is a hotspot

		fireAtEdge(-3); // turn left: south
		assertCell(1, 26, 3);
		assertFalse(hasZone(7));

		GameHarness.press(-5);
		settle();
		assertCell(1, 31, 3);
	}

	@Test
	public void refusesStepsIntoWallsAndOffTheGrid() throws Exception {
		newGame();
		at(1, 27, 2); // the exit to stage 2 closes the east side
		assertFalse(Board.canMove);
		Board.tryMove();
		settle();
		assertCell(1, 27, 2);

		at(1, 29, 2); // the east edge of the grid
		assertFalse(Board.canMove);
		Board.tryMove();
		settle();
		assertCell(1, 29, 2);
	}

	@Test
	public void turningWrapsAround() throws Exception {
		newGame();
		// Left from west (0) wraps to 3, reverse gives 1, reverse again gives 3, and right wraps
		// back to 0.
		Board.requestTurnLeft();
		settle();
		assertEquals(3, Board.getDirection());
		Board.requestReverse();
		settle();
		assertEquals(1, Board.getDirection());
		Board.requestReverse();
		settle();
		Board.requestTurnRight();
		settle();
		assertCell(1, 27, 0);
	}

	@Test
	public void lookAheadStopsAtTheGridEdge() throws Exception {
		newGame();
		// one cell ahead, then the edge: west, north, east and south
		int[][] views = {{34, 0}, {31, 1}, {28, 2}, {40, 3}};
		for (int i = 0; i < views.length; i++) {
			at(1, views[i][0], views[i][1]);
			Board.drawView();
			assertTrue(Board.canMove);
		}
		at(2, 47, 1); // stage 2: the north edge at once
		Board.drawView();
		assertFalse(Board.canMove);
	}

	@Test
	public void travelMenuLeavesTheCurrentStageAlone() throws Exception {
		newGame();
		at(1, 36, 2); // the travel menu's hotspot (210) fills the middle of the view
		GameHarness.press(-1); // a cursor move takes the cursor shape of the new cell
		GameHarness.press(-5);
		assertTrue(GameMidlet.isMenuOpen());
		assertEquals(2, GameMidlet.getSelectedIndex()); // stage 1 is preselected

		GameHarness.press(-5);
		settle();
		assertFalse(Board.isTravelMenuOpen());
		assertCell(1, 36, 2);

		// This reopens the menu, moves up to stage 2 and confirms; stage 2 is entered at cell 49
		// facing 0.
		GameHarness.press(-5);
		GameHarness.press(-1);
		GameHarness.press(-5);
		settle();
		assertCell(2, 49, 0);
	}

	@Test
	public void continueRestoresTheSavedGame() throws Exception {
		newGame();
		DeviceInfo.addItem(106); // stage 1: kept for a restart
		fireAtEdge(-2); // turn around: east, facing the exit to stage 2
		GameHarness.press(-5);
		settle();
		assertCell(2, 45, 2);
		DeviceInfo.addItem(107); // stage 2: not kept for a restart
		GameMidlet.markRuleFired(8);
		GameMidlet.setSound(false);
		Board.miniGameStates[2] = 2; // the pipes solved, as finishSuccess records it
		Board.miniGame2Solved = true;
		GameMidlet.loadLevel(4);
		GameHarness.frames(1);

		toMainMenu();
		GameHarness.press(-5);
		GameHarness.press(-5); // "continue"
		settle();
		// Continue lands in state 10, where a new game lands in 9.
		assertEquals(10, GameMidlet.getMenuState());
		assertCell(2, 45, 2);
		assertEquals(1, GameMidlet.getMode());
		assertTrue(DeviceInfo.containsItem(107));
		// Only 106, kept for a restart, is in the saved slots; 107 is not.
		assertEquals(106, DeviceInfo.savedSlots[0]);
		assertEquals(-1, DeviceInfo.savedSlots[1]);
		assertTrue(GameMidlet.isRuleFired(8));
		assertFalse(GameMidlet.isRuleFired(9));
		assertEquals(4, GameMidlet.getLevelIndex());
		assertFalse(GameMidlet.musicEnabled);
		assertEquals(2, Board.miniGameStates[2]);
		assertTrue(Board.miniGame2Solved);
	}
}
