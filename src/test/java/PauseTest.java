/*
 * Tests the game's pause and resume when the emulator's MIDlet access starts it, so the game's own
 * frame thread is live instead of the harness alone. Class setup starts the app, waits for a first
 * frame, pauses it, then hands the midlet and canvas to GameHarness and presses through to menu
 * state 9. Each test drives the host (startApp, pauseApp), ErrorLog.changeState or harness key
 * presses. After each test the host pauses again and any pause menu that opened is closed with the
 * right soft key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * The host starts the game, so ErrorLog's own thread runs it. Between tests that thread idles
 * (paused by the host) and GameHarness steps the frames; ErrorLog.frameTime, which only a running
 * frame writes, shows whether the thread runs frames.
 */
public class PauseTest {
	private static GameMidlet midlet;
	/**
	 * Bridge access used to call startApp and pauseApp as the emulator would.
	 */
	private static MIDletAccess host;

	@BeforeClass
	public static void startThroughTheHost() throws Exception {
		HostBootstrap.init();
		midlet = new GameMidlet();
		host = MIDletBridge.getMIDletAccess(midlet);
		host.startApp();
		// A nonzero frameTime proves the thread ran a frame before idle stops it, leaving
		// GameHarness to step frames alone.
		waitFor(() -> ErrorLog.frameTime != 0);
		idle();
		GameHarness.midlet = midlet;
		GameHarness.canvas = ImageLoader.canvas;
		GameHarness.press(-5);
		GameHarness.press(-6);
		GameHarness.press(-5);
		GameHarness.press(-5);
		assertEquals(9, GameMidlet.getMenuState());
	}

	/** The host pauses the game again and the harness closes the pause menu that opened. */
	@After
	public void idleInPlay() throws Exception {
		idle();
		if (GameMidlet.isPaused()) {
			GameHarness.press(-7);
		}
	}

	@Test
	public void pausesThroughTheHostAndGoesOnWhenResumed() throws Exception {
		host.startApp();
		// Cleared first so that only a frame run after this startApp can satisfy the wait.
		ErrorLog.frameTime = 0;
		waitFor(() -> ErrorLog.frameTime != 0);
		host.pauseApp();
		assertTrue(GameMidlet.isPaused());
		assertTrue(GameMidlet.isDialogOpen());
		// The sleep lets the frame in progress finish before frameTime is cleared; if it stays 0
		// for 700 ms, no frame ran while paused.
		Thread.sleep(300);
		ErrorLog.frameTime = 0;
		Thread.sleep(700);
		assertEquals(0, ErrorLog.frameTime);
		host.startApp();
		waitFor(() -> ErrorLog.frameTime != 0);
		ImageLoader.canvas.keyPressed(-5);
		ImageLoader.canvas.keyReleased(-5);
		waitFor(() -> !GameMidlet.isPaused());
	}

	@Test
	public void thePauseMenuStopsTheMusic() throws Exception {
		GameHarness.set(GameMidlet.class, "soundPlaying", 0); // the music plays (this machine has no audio line to start it)
		GameHarness.press(-7);
		assertTrue(GameMidlet.isPaused());
		assertEquals(-1, GameHarness.get(GameMidlet.class, "soundPlaying"));
	}

	@Test
	public void vibrationOffCallsNoVibrate() {
		final Device device = DeviceFactory.getDevice();
		final Vector<Object> calls = new Vector<Object>();
		// The proxy records each vibrate argument and forwards every call to the real device,
		// which the finally block puts back for later tests.
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class<?>[] {Device.class},
				(proxy, method, args) -> {
					if (method.getName().equals("vibrate")) {
						calls.add(args[0]);
					}
					return method.invoke(device, args);
				}));
		try {
			GameMidlet.setVibrationOption(0);
			GameMidlet.vibrate(200);
			assertTrue(calls.isEmpty());
			// With vibration off, 200 is dropped but 0 still reaches the device, recorded as the
			// single call.
			GameMidlet.vibrate(0);
			assertEquals(Arrays.asList(0), calls);
		} finally {
			GameMidlet.setVibrationOption(1);
			DeviceFactory.setDevice(device);
		}
	}

	@Test
	public void aResumeRequestWhileIdleRunsFramesAgain() throws Exception {
		ErrorLog.frameTime = 0;
		ErrorLog.changeState(5);
		Thread.sleep(700);
		assertEquals(0, ErrorLog.frameTime);
		ErrorLog.changeState(3);
		waitFor(() -> ErrorLog.frameTime != 0);
	}

	@Test
	public void resizingRereadsTheScreenSizeInTheNextFrame() throws Exception {
		// Zeroed so that matching the canvas width again can only come from a frame run after
		// sizeChanged.
		GameMidlet.screenWidth = 0;
		ImageLoader.canvas.sizeChanged(ImageLoader.canvas.getWidth(), ImageLoader.canvas.getHeight());
		host.startApp();
		waitFor(() -> GameMidlet.screenWidth == ImageLoader.canvas.getWidth());
	}

	@Test
	public void continuingFromThePauseMenuStaysInTheMiniGame() {
		GameMidlet.pendingMiniGame = 1;
		GameMidlet.setScreen(3);
		GameHarness.press(-5);
		midlet.onPause();
		assertTrue(GameMidlet.isPaused());
		GameHarness.press(-5);
		assertFalse(GameMidlet.isPaused());
		assertEquals(3, GameMidlet.getMode());
		GameHarness.press(-7);
		assertEquals(1, GameMidlet.getMode());
	}

	@Test
	public void aPauseKeepsAnOpenMessage() {
		GameMidlet.showMessage("message");
		midlet.onPause();
		assertFalse(GameMidlet.isPaused());
		assertTrue(GameMidlet.isDialogOpen());
		GameHarness.press(-5);
		assertFalse(GameMidlet.isDialogOpen());
	}

	/** The host pauses the game; its thread finishes the frame it is in and then idles. */
	private static void idle() throws Exception {
		host.pauseApp();
		Thread.sleep(300);
	}

	private static void waitFor(BooleanSupplier condition) throws Exception {
		// 100 tries of 50 ms give about five seconds; the last assert checks once more, so a
		// timeout fails the test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}
}
