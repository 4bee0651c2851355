/*
 * Gives MicroEmulator a context with no window: display, input and fonts come from the J2SE device
 * classes, and resources come from the running MIDlet's class. start builds the emulator once with
 * an in-memory record store, and each call launches the game's MIDlet afresh, so later calls reuse
 * the same Common.
 */
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Starts ThePenguinMenace in MicroEmulator without a window, its record store in memory. */
public class Emulator implements EmulatorContext {
	static Common common;
	DisplayComponent displayComponent = new NoUiDisplayComponent();
	InputMethod inputMethod = new J2SEInputMethod();
	DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
	FontManager fontManager = new J2SEFontManager();

	public DisplayComponent getDisplayComponent() {
		return displayComponent;
	}

	public InputMethod getDeviceInputMethod() {
		return inputMethod;
	}

	public DeviceDisplay getDeviceDisplay() {
		return deviceDisplay;
	}

	public FontManager getDeviceFontManager() {
		return fontManager;
	}

	public InputStream getResourceAsStream(String name) {
		// Resources are looked up beside the current MIDlet's class.
		return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
	}

	/**
	 * Platform requests are refused.
	 */
	public boolean platformRequest(String url) {
		return false;
	}

	/** Starts the MIDlet anew (the first time, the emulator too) and waits until its first screen is open and the splash let go. */
	static void start() throws Exception {
		// The previous loop is stopped first, so no two loops update the shared static state at
		// once.
		if (GameView.instance != null)
			GameView.instance.stopThread();
		// Reset so the wait below sees the new start, not the last screen of the previous one.
		GameView.screen = -1;
		if (common == null) {
			common = new Common(new Emulator());
			common.initParams(new ArrayList(Arrays.asList(new String[] { "--rms", "memory", "--appclassloader", "system", "ThePenguinMenace" })),
					new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		}
		common.initMIDlet(true);
		// Waits at most 250 × 20 ms, 5 s, and returns even if the start has not finished.
		for (int i = 0; i < 250 && (GameView.screen < 0 || ThePenguinMenace.images[30] != null); i++)
			Thread.sleep(20);
	}
}
