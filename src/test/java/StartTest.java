import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Starts GameMidlet as the host does (startApp and ErrorLog's run thread) and walks into a new game. */
public class StartTest {
	/**
	 * The game runs on its own thread, so this polls up to 100 times 50 ms (5 s) before asserting.
	 */
	private static void waitForMenuState(int expected) throws InterruptedException {
		for (int i = 0; i < 100 && GameMidlet.getMenuState() != expected; i++) {
			Thread.sleep(50);
		}
		assertEquals(expected, GameMidlet.getMenuState());
	}

	/**
	 * The key is held 100 ms and then given 200 ms, so the game thread sees both the press and the
	 * release.
	 */
	private static void press(int keyCode) throws InterruptedException {
		ImageLoader.canvas.keyPressed(keyCode);
		Thread.sleep(100);
		ImageLoader.canvas.keyReleased(keyCode);
		Thread.sleep(200);
	}

	@Test
	public void startsIntoTheMainMenuAndANewGame() throws Exception {
		HostBootstrap.init();
		GameMidlet midlet = new GameMidlet();
		MIDletBridge.getMIDletAccess(midlet).startApp();
		waitForMenuState(-4);
		press(-5);
		waitForMenuState(-3);
		press(-6);
		waitForMenuState(-2);
		press(-5);
		waitForMenuState(-1);
		press(-5);
		waitForMenuState(9);
		// the first view after the start is offset by the screen's margins, as every later one
		int expected = (GameMidlet.screenWidth - 360) / 2;
		// The offset can lag behind the menu state, so it is polled the same way.
		for (int i = 0; i < 100 && Board.getOffsetX() != expected; i++) {
			Thread.sleep(50);
		}
		assertEquals(expected, Board.getOffsetX());
	}
}
