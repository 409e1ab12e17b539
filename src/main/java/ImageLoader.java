import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The game canvas: back buffer, key and pointer state, and resource loading.
 *
 * A resource id is (pack << 24) | entry. Pack 0 ("/") holds loose files at the jar root named by
 * ResourceTable.fileNames[entry]. Any other pack is the file ResourceTable.paths[pack] at the jar
 * root (pack 1 = /b.mbf), laid out big-endian as:
 *   u16 count, then count x s32 offset (from the start of the file), then the entries.
 * An image entry is u8 frameCount, s32 length, then length bytes of PNG holding the frames side by
 * side (frame width = PNG width / frameCount). A sprite entry is in Sprite.loadSprite's format.
 *
 * Key bits: digit n = 1 << (n + 1), '*' 2048, '#' 4096, LEFT 8192, RIGHT 16384, UP 32768,
 * DOWN 65536, FIRE 131072, left soft key 262144, right soft key 524288.
 */
public class ImageLoader extends GameCanvas {
	public static ImageLoader canvas;
	public static Graphics graphics;
	/** Keys newly pressed since the previous frame. */
	public static int keyState;
	/** Keys held down this frame (a key tapped within one frame counts as held for that frame). */
	public static int keysHeld;
	public static boolean anyKeyPressed;
	public static int pointerX;
	public static int pointerY;
	/** True while the pointer is down. */
	public static boolean pointerDown;
	/** True in the frame after a pointer press. */
	public static boolean pointerClicked;
	private static int pressedBits;
	private static int heldBits;
	private static boolean clicked;

	public ImageLoader() {
		// With false, the GameCanvas still delivers keyPressed and keyReleased events, and the key
		// handlers below rely on that.
		super(false);
		canvas = this;
		setFullScreenMode(true);
		// MicroEmulator gives the canvas a new back buffer in setFullScreenMode, so take it after.
		graphics = getGraphics();
	}

	/**
	 * The host resized the canvas and gave it a new back buffer: draw into that one, and have the
	 * next frame read the new size (request 4, GameMidlet.onRender).
	 */
	protected void sizeChanged(int w, int h) {
		graphics = getGraphics();
		ErrorLog.changeState(4);
	}

	/**
	 * Latches the input collected since the previous frame.
	 */
	public static void latchInput() {
		// The key and pointer handlers are synchronized on this same canvas. Locking it here means
		// a press can't land between reading and clearing the bits.
		synchronized (canvas) {
			keyState = pressedBits;
			// A key pressed and released within one frame has already left heldBits, so
			// pressedBits puts it back for this frame.
			keysHeld = heldBits | pressedBits;
			anyKeyPressed = pressedBits != 0;
			// Each press is reported in one frame only. Held bits stay until keyReleased.
			pressedBits = 0;
			pointerClicked = clicked;
			clicked = false;
		}
	}

	int keyBit(int keyCode) {
		// '5' is KEY_NUM5, which gives 1 << 6 = 64. The digits fill bits 1..10.
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			return 1 << (keyCode - KEY_NUM0 + 1);
		}
		if (keyCode == KEY_STAR) {
			return 2048;
		}
		if (keyCode == KEY_POUND) {
			return 4096;
		}
		// The soft keys are matched by raw code before getGameAction sees them.
		if (keyCode == -6) {
			return 262144;
		}
		if (keyCode == -7) {
			return 524288;
		}
		// A key with no mapping gives 0, so pressing it changes nothing and does not set
		// anyKeyPressed.
		switch (getGameAction(keyCode)) {
			case LEFT:
				return 8192;
			case RIGHT:
				return 16384;
			case UP:
				return 32768;
			case DOWN:
				return 65536;
			case FIRE:
				return 131072;
			default:
				return 0;
		}
	}

	protected synchronized void keyPressed(int keyCode) {
		int bit = keyBit(keyCode);
		pressedBits |= bit;
		heldBits |= bit;
	}

	protected synchronized void keyReleased(int keyCode) {
		heldBits &= ~keyBit(keyCode);
	}

	protected synchronized void pointerPressed(int x, int y) {
		pointerX = x;
		pointerY = y;
		pointerDown = true;
		clicked = true;
	}

	protected void pointerDragged(int x, int y) {
		pointerX = x;
		pointerY = y;
	}

	/**
	 * This does not clear clicked, so a tap released within one frame still shows up as
	 * pointerClicked.
	 */
	protected void pointerReleased(int x, int y) {
		pointerX = x;
		pointerY = y;
		pointerDown = false;
	}

	/**
	 * Returns a fresh stream positioned at the start of resource id; the caller closes it.
	 */
	public static DataInputStream openStream(int id) throws IOException {
		// The unsigned shift keeps pack in 0..255. Id 16777216 + 400 is pack 1, entry 400.
		int pack = id >>> 24;
		int entry = id & 0xffffff;
		if (pack == 0) {
			return new DataInputStream(ImageLoader.class.getResourceAsStream("/" + ResourceTable.fileNames[entry]));
		}
		DataInputStream in = new DataInputStream(ImageLoader.class.getResourceAsStream("/" + ResourceTable.paths[pack]));
		// This skips the u16 count and the offsets before this entry's. For entry 400 that is 2 +
		// 1600 = 1602 bytes.
		in.skipBytes(2 + entry * 4);
		// The offset counts from the file start, and 1606 bytes have been read by now, so this
		// skips offset - 1606.
		in.skipBytes(in.readInt() - (2 + entry * 4 + 4));
		return in;
	}

	/**
	 * Reads an image entry and decodes its PNG. The stream is closed before decoding.
	 */
	public static Image load(int id, boolean flag) throws IOException {
		DataInputStream in = openStream(id);
		int frameCount = in.readUnsignedByte();
		// A negative length throws NegativeArraySizeException.
		byte[] png = new byte[in.readInt()];
		in.readFully(png);
		in.close();
		return new Image(javax.microedition.lcdui.Image.createImage(png, 0, png.length), frameCount);
	}

	/** The name Board.loadSpriteSet and DeviceInfo use for load. */
	public static Image loadImage(int id, boolean flag) throws IOException {
		return load(id, flag);
	}
}
