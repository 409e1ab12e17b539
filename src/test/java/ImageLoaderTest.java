/*
 * Loads art from pack 1 and draws one sprite frame into an off-screen image, then checks how the
 * canvas maps host key codes to game key bits after each latch.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImageLoaderTest {
	@BeforeClass
	public static void host() throws Exception {
		HostBootstrap.init();
	}

	@Test
	public void loadsPackedArtAndDrawsAFrame() throws Exception {
		// 16777216 is 1 << 24, so these ids are entries 400 and 393 of pack 1.
		Image strip = ImageLoader.load(16777216 + 400, false);
		Image board = ImageLoader.load(16777216 + 393, false);
		Sprite sprite = Sprite.loadSprite(16777216 + 6, 1);
		int[] bounds = new int[4];
		sprite.measure(board, 0, bounds, 0);
		assertArrayEquals(new int[] {0, 0, 200, 160}, bounds);
		assertEquals(32, strip.getWidth(3));

		javax.microedition.lcdui.Image target = javax.microedition.lcdui.Image.createImage(64, 64);
		// Image.drawFrame draws through the static ImageLoader.graphics, so this reroutes drawing
		// into the 64x64 target.
		ImageLoader.graphics = target.getGraphics();
		sprite.paint(sprite.frameRef(20), strip, 10, 10, 0);
		int[] px = new int[4];
		// Each call reads one pixel into px at the given offset.
		target.getRGB(px, 0, 1, 9, 9, 1, 1);     // outside the frame: still white
		target.getRGB(px, 1, 1, 10, 10, 1, 1);   // frame border
		target.getRGB(px, 2, 1, 20, 20, 1, 1);   // frame fill
		target.getRGB(px, 3, 1, 40, 40, 1, 1);   // fill, near the far corner
		assertEquals(0xffffff, px[0] & 0xffffff);
		assertTrue(px[1] != px[2] && px[2] != px[0]);
		assertEquals(px[2], px[3]);
	}

	@Test
	public void mapsHostKeysToGameBits() {
		ImageLoader canvas = new ImageLoader();
		int[] codes = {48, 53, 57, 42, 35, -3, -4, -1, -2, -5, -6, -7};
		// Digit n gives 1 << (n + 1), so 48 ('0') gives 2, 53 ('5') gives 64 and 57 ('9') gives
		// 1024.
		int[] bits = {2, 64, 1024, 2048, 4096, 8192, 16384, 32768, 65536, 131072, 262144, 524288};
		for (int i = 0; i < codes.length; i++) {
			canvas.keyPressed(codes[i]);
			// A key pressed and released before a latch still counts as held for that frame,
			// because latchInput ORs in pressedBits.
			canvas.keyReleased(codes[i]);
			ImageLoader.latchInput();
			assertEquals(bits[i], ImageLoader.keyState);
			assertEquals(bits[i], ImageLoader.keysHeld);
			assertTrue(ImageLoader.anyKeyPressed);
		}
		canvas.keyPressed(-5);
		ImageLoader.latchInput();
		// The second latch finds pressedBits already cleared, so keyState becomes 0, but FIRE
		// stays held until keyReleased.
		ImageLoader.latchInput();
		assertEquals(0, ImageLoader.keyState);
		assertEquals(131072, ImageLoader.keysHeld);
		canvas.keyReleased(-5);
		ImageLoader.latchInput();
		assertEquals(0, ImageLoader.keysHeld);
	}
}
