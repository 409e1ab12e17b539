import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** A mini-game left through the pause menu does not carry over into the next game. */
public class MiniGameQuitTest {
	@BeforeClass
	public static void host() throws Exception {
		GameHarness.start();
	}

	@Test
	public void theViewFollowsTheCursorAfterQuittingAMiniGame() throws Exception {
		WalkTest.newGame();
		// Starts mini-game 5 the way a rule does, then leaves it through the pause menu: DOWN,
		// FIRE.
		GameMidlet.pendingMiniGame = 5;
		GameMidlet.setView(3);
		GameHarness.frame();
		assertEquals(5, Board.activeMiniGame);
		GameHarness.press(-5); // closes the intro
		GameHarness.midlet.onPause();
		assertTrue(GameMidlet.isPaused());
		GameHarness.press(-2);
		GameHarness.press(-5); // "main menu"
		assertEquals(-1, GameMidlet.getMenuState());

		WalkTest.newGame();
		// A leftover mini-game would stop the view from following. Holding LEFT must scroll it, so
		// the offset grows.
		int offset = Board.getOffsetX();
		GameHarness.canvas.keyPressed(-3);
		GameHarness.frames(60); // the cursor reaches the left edge
		GameHarness.canvas.keyReleased(-3);
		GameHarness.frames(30);
		assertTrue(Board.getOffsetX() > offset);
	}
}
