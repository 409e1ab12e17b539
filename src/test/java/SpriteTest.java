/*
 * Checks how Sprite.advanceFrame treats the last frame under play modes 0, 1 and 2, decoding its
 * packed result with frameFlags and frameIndex.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Placeholder sprites have 36 frames of 40 ms (1440 ms in all). */
public class SpriteTest {
	@Test
	public void playModesAtTheirEnds() throws Exception {
		Sprite once = Sprite.loadSprite(16777216 + 7, 0);
		int d = once.advanceFrame(once.frameRef(35), 80);
		// Mode 0 stops on the last frame with flags cleared.
		assertEquals(0, Sprite.frameFlags(d));
		assertEquals(35, Sprite.frameIndex(d));

		Sprite loop = Sprite.loadSprite(16777216 + 7, 1);
		// 48 ms past frame 35 overruns the end, and mode 1 wraps back to frame 0 with flags 1.
		d = loop.advanceFrame(loop.frameRef(35), 48);
		assertEquals(1, Sprite.frameFlags(d));
		assertEquals(0, Sprite.frameIndex(d));

		Sprite pingPong = Sprite.loadSprite(16777216 + 7, 2);
		d = pingPong.advanceFrame(pingPong.frameRef(35), 80);
		assertEquals(2, Sprite.frameFlags(d));
		d = pingPong.advanceFrame(d, 160);
		assertEquals(33, Sprite.frameIndex(d));
		d = pingPong.advanceFrame(d, 1340);                 // back past time 0: turns forward
		assertEquals(1, Sprite.frameFlags(d));
		d = pingPong.advanceFrame(d, 40);                   // and keeps going forward
		assertEquals(1, Sprite.frameFlags(d));
	}
}
