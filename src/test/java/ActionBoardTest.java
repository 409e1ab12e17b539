import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The action board: enter it, shoot, reload, switch weapons, win or lose. Board's enemy state is
 * private, so the tests read it (never write it) to know where to aim.
 */
public class ActionBoardTest {
	@BeforeClass
	public static void host() throws Exception {
		GameHarness.start();
		ErrorLog.frameTime = 50;
	}

	@Before
	public void newGame() {
		GameMidlet.showMainMenu();
		// Every test starts from this same menu state and a few settled frames.
		GameMidlet.setMenuState(9);
		GameHarness.frames(3);
	}

	@Test
	public void beatingBoardOneLeavesItAndFiresItsRule() throws Exception {
		// rule 37 (trigger 13) answers board 1 won in story value 2
		GameMidlet.setChapter(2, true);
		DeviceInfo.addItem(121);
		arm(1, 6, 30);
		// Host code 42 is the '*' key, bit 2048.
		GameHarness.press(42);
		// Host code -5 is FIRE, bit 131072.
		GameHarness.press(-5);
		assertTrue(GameMidlet.boardActive);
		assertEquals(1, GameMidlet.getLevelIndex());

		// The loop is capped at 40 shots, so a board that is never won fails the assertion instead
		// of hanging.
		for (int i = 0; i < 40 && GameMidlet.getNextLevel() == 1; i++) {
			// Aims at body cell 0, at the anchor plus the body offset plus the cell offset.
			aim(value("anchorX") + value("bodyOffsetX") + call("getCellOffsetX", 0),
					value("anchorY") + value("bodyOffsetY") + call("getCellOffsetY", 0));
			GameHarness.press(-5);
			GameHarness.frames(20);
		}
		assertEquals(2, GameMidlet.getNextLevel());

		// After the win, FIRE leaves the board.
		GameHarness.press(-5);
		assertFalse(GameMidlet.boardActive);
		assertTrue(GameMidlet.isRuleFired(37));
	}

	@Test
	public void aMissCostsARoundAndAnEmptyClipReloadsFromTheReserve() throws Exception {
		arm(1, 1, 3);
		GameMidlet.loadLevel(1);
		GameHarness.frames(12);
		// below the enemy's body, which ends 32 pixels above its anchor
		aim(value("anchorX"), value("anchorY") - 10);
		GameHarness.press(-5);
		// The reserve counts every round left, so 1 + 3 becomes 0 in the clip and 2 in reserve.
		assertEquals(0, GameMidlet.getClipRounds(1));
		assertEquals(2, GameMidlet.getReserveRounds(1));
		assertEquals(100, value("bodyVitality"));
		GameHarness.frames(55);
		// After the reload the clip holds both rounds still left.
		assertEquals(2, GameMidlet.getClipRounds(1));
	}

	@Test
	public void anEmptyWeaponFallsBackToTheNextOneWithAmmo() throws Exception {
		arm(1, 6, 6);
		arm(2, 1, 1);
		GameMidlet.loadLevel(1);
		GameHarness.frames(12);
		// Weapon 2 was selected last with one round in all. Firing it empties it, so the selection
		// moves to weapon 1.
		GameHarness.press(-5);
		assertEquals(1, GameMidlet.getSelectedTool());
	}

	@Test
	public void afterThePlayersDeathTheRightSoftKeyGoesBackToTheCorridor() throws Exception {
		dieOnBoard(3);
		assertFalse(GameMidlet.boardActive);
		GameHarness.press(-7);
		assertFalse(Board.gameOverShown);
		assertEquals(1, GameMidlet.getPreviousScreen());
		assertEquals(0, Board.getState());
		assertFalse(GameMidlet.isDialogOpen());
	}

	@Test
	public void afterThePlayersDeathTheLeftSoftKeyRestartsTheBoardAtFullHealth() throws Exception {
		dieOnBoard(1);
		GameHarness.press(-6);
		assertTrue(GameMidlet.boardActive);
		assertEquals(100, GameMidlet.getHealth());
		assertEquals(0, Board.getState());
	}

	@Test
	public void aBoardAfterBoardOneHasItsWeakPointsOnTheBody() throws Exception {
		GameMidlet.loadLevel(1);
		// Board 3 is loaded after board 1 to check that no state carries over from it.
		GameMidlet.loadLevel(3);
		int x = value("anchorX") + call("getCellOffsetX", 0);
		int y = value("anchorY") + call("getCellOffsetY", 0);
		assertEquals(0, call("findCellIndex", x, y));
	}

	/** Gives weapon w a loaded clip and a reserve (the rounds left in all) and selects it. */
	private static void arm(int w, int clip, int reserve) {
		DeviceInfo.addItem(w == 1 ? 111 : 120);
		GameMidlet.setReserveRounds(w, reserve);
		GameMidlet.setClipRounds(w, clip);
		GameMidlet.selectWeapon(w);
	}

	/** Lets the enemy of the board hit a player with 5 health until the game-over message. */
	private static void dieOnBoard(int board) {
		GameMidlet.loadLevel(board);
		GameMidlet.setHealth(5);
		// The 4000-frame cap stops a test that never reaches game over from running forever.
		for (int i = 0; i < 4000 && !Board.gameOverShown; i++) {
			GameHarness.frame();
		}
		assertTrue(GameMidlet.isDialogOpen());
	}

	/** Moves the cursor with the arrow keys, two pixels a press, onto (x, y). */
	private static void aim(int x, int y) {
		for (int i = 0; i < 300; i++) {
			// Host codes: -3 left, -4 right, -1 up, -2 down. X is matched first, and a ±1
			// tolerance means a 2-pixel step can't overshoot forever.
			if (Board.getTouchX() < x - 1) {
				GameHarness.press(-4);
			} else if (Board.getTouchX() > x + 1) {
				GameHarness.press(-3);
			} else if (Board.getTouchY() < y - 1) {
				GameHarness.press(-2);
			} else if (Board.getTouchY() > y + 1) {
				GameHarness.press(-1);
			} else {
				return;
			}
		}
	}

	private static int value(String name) throws Exception {
		// The field must be a static int.
		return (Integer) GameHarness.get(Board.class, name);
	}

	private static int call(String method, int... args) throws Exception {
		Class<?>[] types = new Class<?>[args.length];
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			types[i] = int.class;
			values[i] = Integer.valueOf(args[i]);
		}
		// Only static methods whose parameters are all int can be called this way, because invoke
		// gets a null target.
		Method m = Board.class.getDeclaredMethod(method, types);
		m.setAccessible(true);
		return ((Integer) m.invoke(null, values)).intValue();
	}
}
