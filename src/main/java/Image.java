/**
 * The game's frame-strip image: equal frames side by side in one lcdui image. A frame index past
 * the last frame wraps round (frame % frameCount).
 */
public final class Image {
	private javax.microedition.lcdui.Image image;
	private int frameCount;
	private int frameWidth;
	private int frameHeight;

	Image(javax.microedition.lcdui.Image image, int frameCount) {
		this.image = image;
		this.frameCount = frameCount;
		// Integer division: a 128-pixel strip with 4 frames gives 32-pixel frames, and spare
		// columns are never drawn. A frameCount of 0 throws ArithmeticException.
		this.frameWidth = image.getWidth() / frameCount;
		this.frameHeight = image.getHeight();
	}

	/**
	 * The frame index is ignored because every frame in a strip has the same size.
	 */
	public final int getWidth(int frame) {
		return frameWidth;
	}

	public final int getHeight(int frame) {
		return frameHeight;
	}

	/**
	 * Draws the frame into ImageLoader.graphics with its top-left corner at (x, y).
	 */
	public final void drawFrame(int frame, int x, int y) {
		// Frame 5 of a 4-frame, 32-wide strip wraps to source x 32. Anchor 20 is TOP|LEFT and
		// transform 0 draws unrotated.
		ImageLoader.graphics.drawRegion(image, frame % frameCount * frameWidth, 0, frameWidth, frameHeight, 0, x, y, 20);
	}
}
