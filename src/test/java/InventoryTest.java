import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The inventory panel in a new game: stage 1, mode 1, the first cell. */
public class InventoryTest {
	/**
	 * One game serves the whole class, so each test must clear what the last one left.
	 */
	@BeforeClass
	public static void newGame() throws Exception {
		GameHarness.start();
		GameHarness.press(-5);   // language
		GameHarness.press(-6);   // first-run options
		GameHarness.press(-5);   // splash
		GameHarness.press(-5);   // play
	}

	/** An empty panel, and no fade running (a fade blocks the cursor). */
	@Before
	public void emptyPanel() throws Exception {
		DeviceInfo.init();
		// Frames are stepped by hand here, so the fade only ends as this loop calls frame().
		while (GameMidlet.inputBlocked) {
			Thread.sleep(20);
			GameHarness.frame();
		}
	}

	/** A hotspot of the given type under the cursor, which turns it into the interact cursor. */
	private static void hotspot(int type, int kind) {
		ActionZone.reset();
		// The zone spans -1000 to 1000 on both axes, so it lies under the cursor wherever the
		// cursor is.
		ActionZone.add(type, kind, 0, -1000, 1000, -1000, 1000);
		// Reads the new zone at once, without waiting for a frame.
		Board.refreshCursor();
	}

	private static void closeMessages() {
		// One FIRE closes one message, so this loops until every notice from a pickup is closed.
		while (GameMidlet.isDialogOpen()) {
			GameHarness.press(-5);
		}
	}

	/**
	 * Counts copies across all 40 slots, since some items can be held more than once.
	 */
	private static int held(int item) {
		int n = 0;
		for (int i = 0; i < 40; i++) {
			if (DeviceInfo.slotItems[i] == item) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void rulesGiveItemsSortedAndOneIsUsedOnAHotspot() {
		Board.tryFire(4, 166);                        // rule 64 gives 121
		GameMidlet.setValue(54, (byte) 1);
		Board.tryFire(4, 54);                         // rule 26 gives 70
		hotspot(106, 1);
		ActionZone.interact(Board.getTouchX(), Board.getTouchY());   // picks up 106
		closeMessages();
		// Slots stay sorted by item id, not by the order given, and -1 marks the first empty slot.
		assertArrayEquals(new int[] {70, 106, 121, -1}, Arrays.copyOf(DeviceInfo.slotItems, 4));

		hotspot(133, 2);
		GameHarness.press(35);                        // '#' opens the panel on 121, the first item given
		assertTrue(DeviceInfo.isVisible());
		GameHarness.press(-3);                        // 106
		GameHarness.press(-5);                        // use it on hotspot 133: rule 57
		assertFalse(DeviceInfo.isVisible());
		assertTrue(GameMidlet.isRuleFired(57));
		assertEquals(0, held(106));
		assertEquals(1, held(70));
		assertEquals(1, held(121));
	}

	@Test
	public void items72And73AreHeldOnce() {
		// addItem returns null when it refuses an item. 72 and 73 are refused a second time, but 6
		// is taken twice.
		assertTrue(DeviceInfo.addItem(72) != null);
		assertNull(DeviceInfo.addItem(72));
		assertTrue(DeviceInfo.addItem(73) != null);
		assertNull(DeviceInfo.addItem(73));
		DeviceInfo.addItem(6);
		DeviceInfo.addItem(6);
		assertArrayEquals(new int[] {6, 6, 72, 73, -1}, Arrays.copyOf(DeviceInfo.slotItems, 5));
	}

	@Test
	public void aFullPanelRefusesTheNextItem() {
		for (int i = 0; i < 40; i++) {
			// Adds 121 down to 82. The sort puts 82 in slot 0 and 121 in slot 39.
			DeviceInfo.addItem(121 - i);
		}
		// All 40 slots are full, so item 5 is refused and nothing changes.
		assertNull(DeviceInfo.addItem(5));
		assertEquals(0, held(5));
		assertEquals(82, DeviceInfo.slotItems[0]);
		assertEquals(121, DeviceInfo.slotItems[39]);
	}

	@Test
	public void items110AndAllWhile113IsHeldAreNotConsumed() {
		DeviceInfo.addItem(110);
		hotspot(80, 2);
		// '*' opens the panel too.
		GameHarness.press(42);
		GameHarness.press(-5);                        // 110 on hotspot 80: rule 69, text 495
		// Item 110 stays held after use.
		assertEquals(1, held(110));
		closeMessages();

		DeviceInfo.addItem(113);
		DeviceInfo.addItem(112);
		hotspot(189, 2);
		GameHarness.press(42);                        // still on 110
		GameHarness.press(-4);                        // 112
		GameHarness.press(-5);                        // 112 on hotspot 189: rule 58
		assertTrue(GameMidlet.isRuleFired(58));
		// While 113 is held, 112 stays even though its rule fired.
		assertEquals(1, held(112));
	}

	@Test
	public void restartRestoresThePanelKeptAtDifficulty1() {
		int[] items = {72, 106, 114, 114, 121};
		for (int i = 0; i < items.length; i++) {
			DeviceInfo.addItem(items[i]);
		}
		DeviceInfo.removeItem(106);                   // consumed, as rule action 8 does
		// Two uses, one for each copy of 114. The panel closes after each.
		for (int use = 0; use < 2; use++) {
			GameHarness.press(42);                    // on 72
			GameHarness.press(-4);                    // 114
			GameHarness.press(-5);                    // use: restartLevel, then 114 is consumed
			assertFalse(DeviceInfo.isVisible());
		}
		// Each restart rebuilds the panel from savedSlots, closing the gaps; 114's slot is freed after.
		assertArrayEquals(new int[] {72, -1, 121, -1, -1}, Arrays.copyOf(DeviceInfo.slotItems, 5));
		// The kept copy holds 40 slots and matches the panel after the last restart.
		assertArrayEquals(Arrays.copyOf(DeviceInfo.slotItems, 40), DeviceInfo.savedSlots);
	}

	@Test
	public void aWeaponItemSelectsItsWeaponWithoutAMessage() {
		DeviceInfo.addItem(111);
		hotspot(133, 2);
		GameHarness.press(42);
		GameHarness.press(-5);                        // use 111: weapon 1
		// The weapon item stays held, and selecting tool 1 opens no message.
		assertEquals(1, GameMidlet.getSelectedTool());
		assertFalse(GameMidlet.isDialogOpen());
		assertEquals(1, held(111));
	}
}
