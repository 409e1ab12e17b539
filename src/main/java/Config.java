/**
 * Build configuration read by the menus: whether the handset can vibrate (adds the vibration line
 * to the options) and whether soft-key labels are framed by texts 618 and 619.
 */
public final class Config {
	public static boolean vibrationSupported = true;
	/**
	 * false draws the soft-key labels without texts 618 and 619.
	 */
	public static boolean decoratedSoftkeys = false;

	private Config() {}
}
