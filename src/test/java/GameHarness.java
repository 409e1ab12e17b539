import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;

/**
 * Runs GameMidlet headless the way ErrorLog's run thread does, one frame per step, so tests drive
 * the game with host key codes and read what it draws.
 */
final class GameHarness {
	static GameMidlet midlet;
	static ImageLoader canvas;

	static GameMidlet start() throws Exception {
		// The emulator device must exist before any lcdui object is made.
		HostBootstrap.init();
		midlet = new GameMidlet();
		Settings.loadConfig();
		ErrorLog.display = Display.getDisplay(midlet);
		canvas = new ImageLoader();
		ErrorLog.display.setCurrent(canvas);
		// The display and canvas are set before onInit, then one frame runs so that tests start
		// after a first update and draw.
		midlet.onInit();
		frame();
		return midlet;
	}

	static void frame() {
		// Input is latched first, so onUpdate sees this frame's keys.
		ImageLoader.latchInput();
		midlet.onUpdate();
		midlet.onDraw();
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			frame();
		}
	}

	/** Presses and releases a host key within one frame, then runs that frame and one more. */
	static void press(int keyCode) {
		// Both bits are set for one frame, and the second frame sees no key at all.
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
		frames(2);
	}

	/** Reads a static field the game keeps private. */
	static Object get(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	/** Sets a static int field the game keeps private. */
	static void set(Class<?> owner, String name, int value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		// This works only for int fields.
		field.setInt(null, value);
	}
}
