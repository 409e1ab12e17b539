/*
 * Runs the MIDlet lifecycle and one game-loop thread, handing work to subclass hooks. The first
 * startApp loads config, sets up the display and canvas, and starts the thread. Later pause and
 * resume requests arrive through changeState, which either acts at once or sets flags the loop
 * consumes. The loop goes from state 0 (onInit) to 1 (frames); after a pause it is in state 2 and
 * polls about every 500 ms for a resume.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class ErrorLog extends MIDlet implements Runnable {
	public static ErrorLog instance;
	private static long lastCheck;
	private static int state;
	private static boolean resumeRequested;
	private static boolean repaintRequested;
	private static boolean pauseRequested;
	private static long frameStart;
	private static long lastFrame;
	public static int frameDelta;
	public static int frameTime;
	private static long startTime = System.currentTimeMillis();
	public static Display display;

	public ErrorLog() {
		instance = this;
		state = 0;
	}

	protected final void startApp() {
		changeState(2);
	}

	protected final void destroyApp(boolean unconditional) {}

	protected final void pauseApp() {
		changeState(0);
	}

	public final void run() {
		lastFrame = System.currentTimeMillis();
		lastCheck = System.currentTimeMillis();

		while (true) {
			// frameDelta is the real gap since the previous iteration.
			frameDelta = (int) ((frameStart = System.currentTimeMillis()) - lastFrame);
			lastFrame = frameStart;
			if (state == 0) {
				onInit();
				state = 1;
			} else if (state == 1) {
				checkStall();
				if (repaintRequested) {
					instance.onRender();
					repaintRequested = false;
				}

				if (pauseRequested) {
					instance.onPause();
					pauseRequested = false;
				}

				if (resumeRequested) {
					instance.onResume();
					resumeRequested = false;
				}

				// Clamped to 40..100 ms: a gap of 150 becomes 100 and 25 becomes 40.
				frameTime = frameDelta;
				if (frameTime > 100) {
					frameTime = 100;
				} else if (frameTime < 40) {
					frameTime = 40;
				}

				ImageLoader.latchInput();
				onUpdate();
				onDraw();
				ImageLoader.canvas.flushGraphics();

				try {
					// Each frame sleeps 20 ms, then tops up to 40 ms from frameStart. For example,
					// 10 ms of work plus the 20 ms sleep leaves about 10 ms more, while 30 ms of
					// work leaves none.
					Thread.sleep(20L);
				} catch (InterruptedException e) {
				}

				long remaining;
				if ((remaining = 40L - (System.currentTimeMillis() - frameStart)) > 0L) {
					try {
						Thread.sleep(remaining);
					} catch (InterruptedException e) {
					}
				}
			} else if (state == 2) {
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e) {
				}

				if (resumeRequested) {
					instance.onResume();
					resumeRequested = false;
					state = 1;
				}
			}
		}
	}

	/**
	 * In state 1, requests 0 and 1 call onPause at once on the caller's thread and enter state 2.
	 * Requests 5 and 6 set both flags, so the loop calls onPause then onResume in one frame. In
	 * state 2, only 2 and 3 request a resume; request 4 flags a repaint in any state.
	 */
	public static final void changeState(int newState) {
		if (newState == 4) {
			repaintRequested = true;
		}

		switch (state) {
			case 0:
				// Startup needs state 0 and a null display, so it happens once.
				if (newState == 2 && display == null) {
					Settings.loadConfig();
					display = Display.getDisplay(instance);
					new ImageLoader();
					display.setCurrent(ImageLoader.canvas);
					(new Thread(instance)).start();
				}
				return;
			case 1:
				if (newState != 0 && newState != 1) {
					if (newState != 5 && newState != 6) {
						return;
					}

					pauseRequested = true;
					break;
				}

				instance.onPause();
				state = 2;
				return;
			case 2:
				if (newState != 2 && newState != 3) {
					return;
				}
				break;
			default:
				return;
		}

		resumeRequested = true;
	}

	public static final void log(String s) {
		// Prefixes each message with milliseconds since the class loaded.
		long elapsed = System.currentTimeMillis() - startTime;
		System.out.println(" [" + elapsed + "] " + s);
	}

	/**
	 * Frees memory around resource loading (Sprite.loadSprite calls it before and after a read).
	 */
	public static final void collectGarbage() {
		System.gc();
	}

	public static final void checkStall() {
		if (!Settings.stallCheckEnabled) {
			return;
		}

		// lastCheck is reset every call, so this fires only when a single gap between frames
		// reaches stallMillis.
		if (System.currentTimeMillis() - lastCheck >= Settings.stallMillis) {
			changeState(5);
		}

		lastCheck = System.currentTimeMillis();
	}

	protected abstract void onInit();

	protected abstract void onPause();

	protected abstract void onResume();

	protected abstract void onRender();

	protected abstract void onUpdate();

	protected abstract void onDraw();
}
