/*
 * Builds a MicroEmulator device with a display that has no window, J2SE input, display and font
 * support, and an in-memory record store, so that lcdui images, fonts, canvases and RMS work
 * inside plain JUnit runs. The first call does the setup, and every later call returns the same
 * Common.
 */
import java.io.InputStream;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/** Sets up MicroEmulator with no UI, so lcdui Image/Font/Canvas and RecordStore work in tests. */
public final class HostBootstrap {
	private static Common common;

	public static synchronized Common init() throws Exception {
		// The method is synchronized and checks for null, so test classes that each call init in
		// @BeforeClass share one device and do not register it twice.
		if (common == null) {
			EmulatorContext context = new EmulatorContext() {
				private final DisplayComponent display = new NoUiDisplayComponent();
				private final InputMethod input = new J2SEInputMethod();
				private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
				private final FontManager fonts = new J2SEFontManager();
				public DisplayComponent getDisplayComponent() { return display; }
				public InputMethod getDeviceInputMethod() { return input; }
				public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
				public FontManager getDeviceFontManager() { return fonts; }
				public InputStream getResourceAsStream(String name) { return HostBootstrap.class.getResourceAsStream(name); }
				public boolean platformRequest(String url) { return false; }
			};
			DeviceFactory.setDevice(DeviceImpl.create(context, HostBootstrap.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
			common = new Common(context);
			// Record stores live only in memory, so saved data is gone when the JVM exits.
			MemoryRecordStoreManager rms = new MemoryRecordStoreManager();
			rms.init(common);
			common.setRecordStoreManager(rms);
		}
		return common;
	}
}
