import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Saving on the way to the main menu and continuing keeps what the rules read later. */
public class ContinueTest {
	@Test
	public void continuingKeepsTheRestartCopyTheLastBoardTheMusicAndTheMiniGamesSolved() throws Exception {
		GameMidlet midlet = GameHarness.start();
		GameHarness.press(-5);   // language
		GameHarness.press(-6);   // first-run options
		GameHarness.press(-5);   // splash
		GameHarness.press(-5);   // play
		DeviceInfo.addItem(106); // stage 1: kept for a restart
		GameMidlet.setStage(2);
		GameMidlet.setScene(47); // its first cell
		DeviceInfo.addItem(121); // stage 2: not kept
		GameMidlet.setSound(false);
		Board.actionCounts[2] = 2;  // the pipes solved, as finishSuccess records it
		Board.finishedB = true;
		GameMidlet.loadLevel(4);
		midlet.onPause();
		GameHarness.press(-2);
		GameHarness.press(-5);   // main menu
		assertEquals(-1, GameMidlet.getMenuState());
		GameHarness.press(-5);
		GameHarness.press(-5);   // continue
		assertEquals(10, GameMidlet.getMenuState());
		assertEquals(106, DeviceInfo.savedSlots[0]);
		assertEquals(-1, DeviceInfo.savedSlots[1]);
		assertEquals(4, GameMidlet.getLives());
		assertFalse(GameMidlet.musicEnabled);
		assertEquals(2, Board.actionCounts[2]);
		assertTrue(Board.finishedB);
	}
}
