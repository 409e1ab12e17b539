import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

/** The cursor over hotspots and the 78 scripted rules it fires (Board.tryFire, tryFireAt). */
public class RuleTest {
	@Before
	public void newGame() throws Exception {
		// The game is started once per JVM and shared by every test.
		if (GameHarness.midlet == null) {
			GameHarness.start();
			GameHarness.press(-5);   // language
			GameHarness.press(-6);   // first-run options
			GameHarness.press(-6);   // splash
			GameHarness.press(-5);   // play: no saved game, so a new one starts
			settle();
		}
		// newGameState is private, so it is called through reflection. The resets below give each
		// test a fresh panel, dialog and board.
		call(GameMidlet.class, "newGameState");
		DeviceInfo.resetSlots();
		GameMidlet.closeDialog();
		Board.resetState();
		Board.miniGame2Solved = false;
	}

	/** Fire on zone 166 of cell 35 and choose "use": rule 63 gives item 121 and the zone goes. */
	@Test
	public void usingAHotspotFiresItsRule() throws Exception {
		Board.enterCell(35, 2, false);
		Board.resetView();
		settle();
		// Steers the cursor into zone 166 with an 8 px margin, for at most 200 presses.
		for (int i = 0; i < 200 && ActionZone.typeAt(Board.getTouchX(), Board.getTouchY()) != 166; i++) {
			ActionZone z = zone(166);
			// Zones are in board coordinates, so the view offset is taken off the cursor.
			int bx = Board.getTouchX() - Board.getOffsetX();
			int by = Board.getTouchY() - Board.getOffsetY();
			GameHarness.press(bx < z.x1 + 8 ? -4 : bx > z.x2 - 8 ? -3 : by < z.y1 + 8 ? -2 : -1);
		}
		// 1 is the interact cursor.
		assertEquals(1, Board.getCursor());
		GameHarness.press(-5);   // the option ring
		// State 1 is the option ring.
		assertEquals(1, Board.getState());
		GameHarness.press(-3);   // "use"
		GameHarness.press(-5);

		assertTrue(DeviceInfo.containsItem(121));
		assertTrue(GameMidlet.isRuleFired(63));
		assertTrue(GameMidlet.isCleared(166));
		// The message joins text 410 and text 121.
		assertEquals(GameMidlet.getText(410) + GameMidlet.getText(121), shown());
		GameHarness.press(-5);
		assertFalse(GameMidlet.isDialogOpen());
		assertEquals(0, Board.getState());
		settle();
		// The cleared zone is gone once frames have run.
		assertEquals(null, zone(166));
		// From cell 31, object 166 is two cells away. As a cleared object, it must not be drawn.
		Board.enterCell(31, 3, false);                               // seen from two cells away
		Board.drawView();
		assertFalse(buildingShown(166));
	}

	/** A building row with no art still places its actor, and drawing the view passes over it. */
	@Test
	public void aBuildingWithoutArtIsNotPainted() throws Exception {
		int[][] rows = BattleScreen.buildingSpriteSlots.clone();
		// Every building row gets {-1, -1}, no art. The static table is restored in finally.
		java.util.Arrays.fill(BattleScreen.buildingSpriteSlots, new int[] {-1, -1});
		try {
			Board.enterCell(35, 2, false);
			Board.drawView();
			assertTrue(buildingShown(166));
		} finally {
			System.arraycopy(rows, 0, BattleScreen.buildingSpriteSlots, 0, rows.length);
		}
	}

	/** Whether a building actor stands for one of the seven distance ids of object first. */
	private static boolean buildingShown(int first) throws Exception {
		Object[] pool = (Object[]) GameHarness.get(Actor.class, "pool");
		for (int i = 0; i < pool.length; i++) {
			int id = field(pool[i], "spriteId");
			// Kind 2 is a building. Ids first to first+6 are its seven distances.
			if (field(pool[i], "kind") == 2 && id >= first && id < first + 7) {
				return true;
			}
		}
		return false;
	}

	private static int field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(o);
	}

	@Test
	public void eachConditionOpcodeRefuses() throws Exception {
		GameMidlet.setValue(54, (byte) 1);                           // 0: getVar(54) == 1
		assertTrue(conditions(26));
		GameMidlet.setValue(54, (byte) 0);
		assertFalse(conditions(26));
		GameMidlet.setMode(3);                                       // 2: story value 3, not the view mode
		assertFalse(conditions(66));
		GameMidlet.setMode(1);
		GameMidlet.setChapter(3, true);
		assertTrue(conditions(66));
		GameMidlet.setChapter(1, true);
		assertFalse(conditions(66));
		assertFalse(conditions(35));                                 // 3: holds 113; 8: does not
		assertTrue(conditions(69));
		DeviceInfo.addItem(113);
		assertTrue(conditions(35));
		assertFalse(conditions(69));
		DeviceInfo.removeItem(113);
		GameMidlet.setPlace(15);                                     // 4: in place 15; 5: level 1
		assertTrue(conditions(27));
		GameMidlet.setLevel(2);
		assertFalse(conditions(27));
		GameMidlet.setLevel(1);
		GameMidlet.setPlace(14);
		assertFalse(conditions(27));
		assertFalse(conditions(1));                                  // 6: rule 35 fired; 10: not
		assertTrue(conditions(68));
		GameMidlet.markRuleFired(35);
		assertTrue(conditions(1));
		assertFalse(conditions(68));
		assertFalse(conditions(4));                                  // 7: miniGame2Solved
		Board.miniGame2Solved = true;
		assertTrue(conditions(4));
		GameMidlet.setChapter(2, true);                                // 9: getLevelIndex() == 1
		assertTrue(conditions(37));
		// Set directly, so only opcode 9's value changes.
		GameHarness.set(GameMidlet.class, "levelIndex", 2);
		assertFalse(conditions(37));
		GameMidlet.setLevel(2);                                      // 11: 10 not collected
		DeviceInfo.addItem(120);
		assertTrue(conditions(71));
		GameMidlet.markCleared(10);
		assertFalse(conditions(71));
		assertFalse(conditions(40));                                 // 12: never
	}

	@Test
	public void repeatableRulesAreNeverMarked() throws Exception {
		// Repeatable rules fire every time and are never marked. Rule 26 fires once and then
		// refuses.
		assertTrue(Board.tryFire(4, 152));                           // rule 68, message 494
		assertTrue(Board.tryFire(4, 152));
		assertFalse(GameMidlet.isRuleFired(68));
		assertTrue(Board.tryFireAt(6, 80, 110));                     // rule 69, message 495
		assertTrue(Board.tryFireAt(6, 80, 110));
		assertFalse(GameMidlet.isRuleFired(69));
		GameMidlet.setValue(54, (byte) 1);
		assertTrue(Board.tryFire(4, 54));                            // rule 26 fires once
		assertFalse(Board.tryFire(4, 54));
		assertTrue(GameMidlet.isRuleFired(26));
	}

	@Test
	public void tryFireAtMatchesTheItemUsed() throws Exception {
		// A wrong item fires nothing and marks nothing.
		assertFalse(Board.tryFireAt(6, 133, 107));
		assertFalse(GameMidlet.isRuleFired(57));
		assertTrue(Board.tryFireAt(6, 133, 106));                    // rule 57: item 106 on 133
		assertTrue(GameMidlet.isRuleFired(57));
	}

	/** An item used on a wall opens the room behind it: its place, and the HUD bar 0 shows. */
	@Test
	public void rulesThatOpenARoomSetItsPlace() throws Exception {
		int[][] cases = {{133, 106, 18}, {189, 112, 24}};
		for (int i = 0; i < cases.length; i++) {
			// Set to 3 first, so the reset to 0 shows.
			GameMidlet.setHudVariant(3);
			assertTrue(Board.tryFireAt(6, cases[i][0], cases[i][1]));
			assertEquals(cases[i][2], GameMidlet.getPlace());
			assertEquals(0, GameMidlet.getHudVariant());
		}
	}

	/**
	 * Mini-game 3 solved (rule 53) hands over id 12 (trigger 9): rule 62 steps the story value to 2
	 * and rebuilds at level 2 on cell 40 of the floor-1 grid, where place 10 fires rule 71 (trigger
	 * 10) and the new value rule 36 (trigger 0). Rule 60 steps it to 3 on cell 37: rule 38, whose
	 * hint 18 fires rule 39.
	 */
	@Test
	public void rules62And60StepTheStoryValue() throws Exception {
		// Rule 71's condition 11 needs item 120 held at level 2.
		DeviceInfo.addItem(120);
		assertTrue(Board.tryFire(8, 3));
		assertTrue(GameMidlet.isRuleFired(62));
		assertEquals(2, GameMidlet.getChapter());
		assertEquals(2, GameMidlet.getLevel());
		assertTrue(GameMidlet.isRuleFired(36));
		assertEquals(GameMidlet.getText(500), shown());
		// Stage, cell and mode are checked after the message closes.
		GameHarness.press(-5);
		assertEquals(1, GameMidlet.getStage());
		assertEquals(40, Board.getCurrentScene());
		assertEquals(1, GameMidlet.getMode());
		Board.tryMove();                                             // walking goes on
		settle();
		assertEquals(43, Board.getCurrentScene());

		// Level 1, item 115 and rule 48 marked: the setup in which rule 60 fires on hotspot 115.
		GameMidlet.setLevel(1);
		DeviceInfo.addItem(115);
		GameMidlet.markRuleFired(48);
		assertTrue(Board.tryFire(4, 115));
		assertEquals(3, GameMidlet.getChapter());
		assertEquals(1, GameMidlet.getStage());
		assertEquals(37, Board.getCurrentScene());
		assertTrue(GameMidlet.isRuleFired(38));
		assertTrue(GameMidlet.isRuleFired(39));
		assertEquals(3, GameMidlet.getHudVariant());
	}

	/** Mini-game 2 solved (rule 52) hands over hint 7: rule 32's opcode 11 toggles the level, as rule 4's does back. */
	@Test
	public void opcode11TogglesTheLevel() throws Exception {
		assertTrue(Board.tryFire(8, 2));
		assertTrue(GameMidlet.isRuleFired(32));
		assertEquals(2, GameMidlet.getLevel());
		assertEquals(1, GameMidlet.getMode());
		// Rule 4 needs opcode 7, miniGame2Solved.
		Board.miniGame2Solved = true;
		assertTrue(Board.tryFire(4, 144));
		assertEquals(1, GameMidlet.getLevel());
	}

	/** Rule 18 gives item 72 and 10 rounds of index 1: both notices show, one after the other. */
	@Test
	public void action14LogsWhatItAdds() throws Exception {
		// Place 14 and level 2 for rule 18. Item 111 is the weapon item for tool 1.
		GameMidlet.setPlace(14);
		GameMidlet.setLevel(2);
		DeviceInfo.addItem(111);
		assertTrue(Board.tryFire(4, 100));
		// One frame lets the first notice open.
		GameHarness.frame();
		assertEquals(GameMidlet.getText(410) + GameMidlet.getText(BattleScreen.itemNameIds[72]), shown());
		GameHarness.press(-5);
		assertEquals(GameMidlet.getText(410) + GameMidlet.getText(388), shown());
		assertEquals(10, GameMidlet.getReserveRounds(1));
		assertEquals(1, GameMidlet.getSelectedTool());
		GameHarness.press(-5);
		assertFalse(GameMidlet.isDialogOpen());

		GameMidlet.setChapter(3, true);                                // rule 74: index 2 logs 389
		assertTrue(Board.tryFire(4, 137));
		GameHarness.press(-5);
		assertEquals(GameMidlet.getText(410) + GameMidlet.getText(389), shown());
	}

	private static void settle() throws Exception {
		// 40 frames, 20 ms apart, so timed steps can finish.
		for (int i = 0; i < 40; i++) {
			Thread.sleep(20);
			GameHarness.frame();
		}
	}

	private static ActionZone zone(int type) {
		for (int i = 0; i < ActionZone.zones.length; i++) {
			if (ActionZone.zones[i].type == type) {
				return ActionZone.zones[i];
			}
		}
		return null;
	}

	/** The open message, its wrapped lines joined again. */
	private static String shown() throws Exception {
		assertTrue(GameMidlet.isDialogOpen());
		String[] lines = (String[]) GameHarness.get(GameMidlet.class, "dialogLines");
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			text.append(i > 0 ? " " : "").append(lines[i]);
		}
		return text.toString();
	}

	private static boolean conditions(int rule) throws Exception {
		// checkConditions is private, so it is reached through reflection.
		Method m = Board.class.getDeclaredMethod("checkConditions", int.class);
		m.setAccessible(true);
		return ((Boolean) m.invoke(null, rule)).booleanValue();
	}

	private static void call(Class c, String name) throws Exception {
		Method m = c.getDeclaredMethod(name);
		m.setAccessible(true);
		m.invoke(null);
	}
}
