/*
 * Reads screen properties and converts dimension units to pixels through static helpers. The
 * default Display is fetched once from the window service and cached. getDisplayMetrics refills
 * one shared DisplayMetrics from that display on every call, then overwrites its fields for
 * particular devices identified by build properties. The bar heights, status bar height, density
 * and both convertToPixels overloads all read through getDisplayMetrics, so those device overrides
 * reach every result they produce, while width and height query the cached Display directly and
 * the screen size comes from the resource configuration.
 */
package ru.alleno.apwnd.system;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

/**
 * All state is static and filled lazily, so no instance or setup call is needed; the first call
 * made with any Context initializes the caches that every later call reuses.
 */
public class SystemInfo {

	/**
	 * Set on the first getDisplay call and never reset, so the Display found through that first
	 * Context serves every later caller.
	 */
	private static Display _display = null;
	/**
	 * Single DisplayMetrics object handed back by every getDisplayMetrics call; each call
	 * overwrites its fields in place, so a reference a caller kept sees the values of the most
	 * recent call.
	 */
	private static DisplayMetrics _displayMetrics = null;

	/**
	 * Lazily asks the window service for the default display; the Context passed on later calls is
	 * ignored once the cache is set.
	 */
	private static Display getDisplay(Context context) {
		if (_display == null) {
			final WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			_display = windowManager.getDefaultDisplay();
		}
		return _display;
	}

	/**
	 * Masks screenLayout down to its size bits, so the result is one of the Configuration
	 * SCREENLAYOUT_SIZE_ constants (small, normal, large, xlarge or undefined) with the other
	 * layout flags removed; this reads resources and does not touch the cached display.
	 */
	public static int getScreenSize(Context context) {
		final Configuration config = context.getResources().getConfiguration();
		return (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
	}

	/**
	 * Builds the metrics in two steps: the platform values are copied into the shared object, then
	 * one branch of the device chain below may replace some of them. Because the branches form a
	 * single if/else chain, at most one matches and the first match wins.
	 */
	public static DisplayMetrics getDisplayMetrics(Context context) {
		if (_displayMetrics == null) {
			// Allocated once; later calls reuse this object rather than creating a new one.
			_displayMetrics = new DisplayMetrics();
		}
		// Refreshing from the display on every call resets any fields an earlier override changed,
		// so the override has to be applied again each time, which is what the chain below does.
		getDisplay(context).getMetrics(_displayMetrics);

		// Пользовательские патчи, так как некоторые производители не
		// выставляют значения точно, как на это у устройств должно быть
		if (Build.MODEL.equals("GT-S5363")
				&& Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
			// In most branches only xdpi and ydpi are replaced; density and densityDpi keep the
			// platform values. Model strings are compared exactly and case-sensitively, while
			// manufacturer names are compared ignoring case.
			_displayMetrics.xdpi = 133.33334f;
			_displayMetrics.ydpi = 133.33333f;
		} else if (Build.MODEL.equals("GT-S5360")
				&& Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
			_displayMetrics.xdpi = 133.33334f;
			_displayMetrics.ydpi = 133.33333f;
		} else if (Build.MODEL.equals("GT-S5570I")
				&& Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
			_displayMetrics.xdpi = 127.38854f;
			_displayMetrics.ydpi = 127.388535f;
		} else if (Build.MODEL.startsWith("GT-S5830")
				&& Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
			// This branch tests the model with startsWith rather than equals, so any model name
			// that begins with this prefix also matches.
			_displayMetrics.xdpi = 164.86348f;
			_displayMetrics.ydpi = 164.83517f;
		} else if (Build.PRODUCT.equals("GT-I8150")
				&& Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
			// This branch identifies the device by Build.PRODUCT instead of Build.MODEL.
			_displayMetrics.xdpi = 252.14984f;
			_displayMetrics.ydpi = 252.14958f;
		} else if (Build.MODEL.equals("IDEOS X5")
				&& Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
			_displayMetrics.xdpi = 254.77708f;
			_displayMetrics.ydpi = 318.4713f;
		} else if (Build.MODEL.equals("Brevis701WA")) {
			// No manufacturer check here, so any device reporting this model string gets the
			// override.
			_displayMetrics.xdpi = 133.27892f;
			_displayMetrics.ydpi = 133.27892f;
		} else if (Build.MODEL.equals("ViewPad 10e")
				&& Build.MANUFACTURER.equalsIgnoreCase("ViewSonic")) {
			_displayMetrics.xdpi = 131.95876f;
			_displayMetrics.ydpi = 131.95876f;
			// One of four branches that also set densityDpi and density. That changes dp
			// conversions, the bar heights and the status bar height switch, not just
			// physical-unit conversions.
			_displayMetrics.densityDpi = DisplayMetrics.DENSITY_MEDIUM;
			_displayMetrics.density = 1.0f;
		} else if (Build.MODEL.equals("Brevis 801WA Touch")) {
			_displayMetrics.xdpi = 124.99999f;
			_displayMetrics.ydpi = 125.0f;
			// Density 0.75 pairs with DENSITY_LOW, so on this device 48 dp becomes 36 px and
			// getStatusBarHeight returns 19.
			_displayMetrics.densityDpi = DisplayMetrics.DENSITY_LOW;
			_displayMetrics.density = 0.75f;
		} else if (Build.MODEL.equals("Brevis 803WA Touch")) {
			_displayMetrics.xdpi = 125.0f;
			_displayMetrics.ydpi = 124.99999f;
			_displayMetrics.densityDpi = DisplayMetrics.DENSITY_LOW;
			_displayMetrics.density = 0.75f;
		} else if (Build.MODEL.equals("ET1")
				&& Build.MANUFACTURER.equalsIgnoreCase("Motorola Solutions")) {
			_displayMetrics.xdpi = 169.54765f;
			_displayMetrics.ydpi = 169.54756f;
		} else if (Build.MODEL.equals("A101IT")
				&& Build.MANUFACTURER.equalsIgnoreCase("archos")) {
			_displayMetrics.xdpi = 117.508415f;
			_displayMetrics.ydpi = 117.508354f;
		} else if (Build.MODEL.equals("AirTab M81g")
				&& Build.MANUFACTURER.equalsIgnoreCase("DNS")) {
			_displayMetrics.xdpi = 160.0f;
			_displayMetrics.ydpi = 160.0f;
		} else if (Build.MODEL.equals("M81g")
				&& Build.MANUFACTURER.equalsIgnoreCase("DNS")) {
			_displayMetrics.xdpi = 160.0f;
			_displayMetrics.ydpi = 160.0f;
		} else if (Build.MODEL.equals("HTC Incredible S")
				&& Build.MANUFACTURER.equalsIgnoreCase("HTC")) {
			_displayMetrics.xdpi = 233.23842f;
			_displayMetrics.ydpi = 233.23819f;
		} else if (Build.MODEL.equals("MTC-962")
				&& Build.MANUFACTURER.equalsIgnoreCase("TCT")) {
			_displayMetrics.xdpi = 180.27762f;
			_displayMetrics.ydpi = 180.27763f;
		} else if (Build.MODEL.equals("AirTab M971g")
				&& Build.MANUFACTURER.equalsIgnoreCase("DNS")) {
			_displayMetrics.xdpi = 131.95876f;
			_displayMetrics.ydpi = 131.95876f;
		} else if (Build.MODEL.equals("TAB 7i 3G")
				&& Build.MANUFACTURER.equalsIgnoreCase("WEXLER")) {
			_displayMetrics.xdpi = 166.1865f;
			_displayMetrics.ydpi = 166.18202f;
		} else if (Build.MODEL.equals("ZTE-LIBRA")
				&& Build.MANUFACTURER.equalsIgnoreCase("ZTE")) {
			_displayMetrics.xdpi = 266.55707f;
			_displayMetrics.ydpi = 266.55737f;
		} else if (Build.MODEL.equals("M74")
				&& Build.MANUFACTURER.equalsIgnoreCase("DNS")) {
			_displayMetrics.xdpi = 169.54794f;
			_displayMetrics.ydpi = 169.54803f;
		} else if (Build.MODEL.equals("TAB7B_3G")
				&& Build.MANUFACTURER.equalsIgnoreCase("WEXLER")) {
			_displayMetrics.xdpi = 169.54794f;
			_displayMetrics.ydpi = 169.54803f;
		} else if (Build.MODEL.equals("s4502")
				&& Build.MANUFACTURER.equalsIgnoreCase("DNS")) {
			_displayMetrics.xdpi = 256.1524f;
			_displayMetrics.ydpi = 258.42737f;
		} else if (Build.MODEL.equals("A1_07")
				&& Build.MANUFACTURER.equalsIgnoreCase("LENOVO")) {
			_displayMetrics.xdpi = 169.54756f;
			_displayMetrics.ydpi = 169.54765f;
			_displayMetrics.densityDpi = DisplayMetrics.DENSITY_MEDIUM;
			_displayMetrics.density = 1.0f;
		} else if (Build.MODEL.equals("GT-A7100")
				&& Build.MANUFACTURER.equalsIgnoreCase("sprd")) {
			_displayMetrics.xdpi = 144.22209f;
			_displayMetrics.ydpi = 144.22209f;
		} else if (Build.MODEL.equals("GSmart Rio R1")
				&& Build.MANUFACTURER.equalsIgnoreCase("GIGABYTE")) {
			_displayMetrics.xdpi = 233.23842f;
			_displayMetrics.ydpi = 233.23819f;
		} else if (Build.MODEL.equals("iRU Pad Master")
				&& Build.MANUFACTURER.equalsIgnoreCase("rockchip")) {
			_displayMetrics.xdpi = 119.92837f;
			_displayMetrics.ydpi = 119.92831f;
		} else if (Build.MODEL.equals("TAB10IS")
				&& Build.MANUFACTURER.equalsIgnoreCase("Wexler")) {
			_displayMetrics.xdpi = 155.15762f;
			_displayMetrics.ydpi = 155.15779f;
		} else if (Build.MODEL.equals("RC9713B")
				&& Build.BOARD.equalsIgnoreCase("3Q")) {
			// Matches on Build.BOARD instead of the manufacturer.
			_displayMetrics.xdpi = 131.95876f;
			_displayMetrics.ydpi = 131.95876f;
		} else if (Build.MODEL.equals("Explay A320")
				&& Build.MANUFACTURER.equalsIgnoreCase("EXPLAY")) {
			_displayMetrics.xdpi = 145.77348f;
			_displayMetrics.ydpi = 145.77367f;
		} else if (Build.MODEL.equals("IdeaTab A3000-H")
				&& Build.MANUFACTURER.equalsIgnoreCase("LENOVO")) {
			_displayMetrics.xdpi = 169.54765f;
			_displayMetrics.ydpi = 169.54756f;
		} else if (Build.MODEL.equals("Nexus 7")
				&& Build.MANUFACTURER.equalsIgnoreCase("ASUS")
				&& Build.PRODUCT.equalsIgnoreCase("RAZOR")) {
			// This branch must stay above the branch with the same model and manufacturer but no
			// product check, because that later branch would otherwise catch these devices first
			// and apply its own values.
			_displayMetrics.xdpi = 323.45068f;
			_displayMetrics.ydpi = 323.45102f;
		} else if (Build.MODEL.equals("Nexus 7")
				&& Build.MANUFACTURER.equalsIgnoreCase("asus")) {
			_displayMetrics.xdpi = 215.63379f;
			_displayMetrics.ydpi = 215.634f;
		} else if (Build.MODEL.equals("7E01+")
				&& Build.MANUFACTURER.equalsIgnoreCase("ROCKCHIP")
				&& Build.BOARD.equalsIgnoreCase("RK30SDK")) {
			_displayMetrics.xdpi = 169.54765f;
			_displayMetrics.ydpi = 169.54756f;
		} else if (Build.MODEL.equals("MegaFon V9+")
				&& Build.MANUFACTURER.equalsIgnoreCase("ZTE")) {
			_displayMetrics.xdpi = 169.54765f;
			_displayMetrics.ydpi = 169.54756f;
		} else if (Build.MODEL.equals("M76r")
				&& Build.MANUFACTURER.equalsIgnoreCase("DNS")) {
			_displayMetrics.xdpi = 169.54794f;
			_displayMetrics.ydpi = 169.54778f;
		} else if (Build.MODEL.equals("GT-P5110")
				&& Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
			_displayMetrics.xdpi = 149.44925f;
			_displayMetrics.ydpi = 149.44919f;
		} else if (Build.MODEL.equals("SGPT13")
				&& Build.MANUFACTURER.equalsIgnoreCase("Sony")) {
			_displayMetrics.xdpi = 160.57849f;
			_displayMetrics.ydpi = 160.57841f;
		} else if (Build.MODEL.equals("P72g")
				&& Build.MANUFACTURER.equalsIgnoreCase("DNS")) {
			_displayMetrics.xdpi = 215.63379f;
			_displayMetrics.ydpi = 215.634f;
		} else if (Build.MODEL.equals("Hit")
				&& Build.MANUFACTURER.equalsIgnoreCase("Device")
				&& Build.PRODUCT.equalsIgnoreCase("Hit")) {
			_displayMetrics.xdpi = 169.54765f;
			_displayMetrics.ydpi = 169.54756f;
		} else if (Build.MODEL.equals("AirTab MC1011")
				&& Build.MANUFACTURER.equalsIgnoreCase("DNS")) {
			_displayMetrics.xdpi = 149.44925f;
			_displayMetrics.ydpi = 149.44919f;
		} else if (Build.MODEL.equals("BQ-7002G")
				&& Build.MANUFACTURER.equalsIgnoreCase("Device")) {
			_displayMetrics.xdpi = 169.54778f;
			_displayMetrics.ydpi = 169.54778f;
		} else if (Build.MODEL.equals("Oysters T72 3G")
				&& Build.MANUFACTURER.equalsIgnoreCase("Oysters")) {
			_displayMetrics.xdpi = 169.54778f;
			_displayMetrics.ydpi = 169.54778f;
		} else if (Build.MODEL.equals("Oysters T72M 3G")
				&& Build.MANUFACTURER.equalsIgnoreCase("unknown")) {
			_displayMetrics.xdpi = 169.54778f;
			_displayMetrics.ydpi = 169.54778f;
		} else if (Build.MODEL.equals("Oysters T72V 3G")
				&& Build.MANUFACTURER.equalsIgnoreCase("Oysters")) {
			_displayMetrics.xdpi = 169.54778f;
			_displayMetrics.ydpi = 169.54778f;
		} else if (Build.MODEL.equals("TM-1058")
				&& Build.MANUFACTURER.equalsIgnoreCase("teXet")) {
			_displayMetrics.xdpi = 224.17387f;
			_displayMetrics.ydpi = 224.17377f;
		} else if (Build.MODEL.equals("Play Three V4.0")
				&& Build.MANUFACTURER.equalsIgnoreCase("Pixus")) {
			_displayMetrics.xdpi = 169.54776f;
			_displayMetrics.ydpi = 169.54776f;
		} else if (Build.MODEL.equals("714 SE")
				&& Build.MANUFACTURER.equalsIgnoreCase("alps")) {
			_displayMetrics.xdpi = 169.54776f;
			_displayMetrics.ydpi = 169.54776f;
		} else if (Build.MODEL.equals("TAB A740")
				&& Build.MANUFACTURER.equalsIgnoreCase("WEXLER")) {
			_displayMetrics.xdpi = 169.54776f;
			_displayMetrics.ydpi = 169.54776f;
		} else if (Build.MODEL.equals("Play Three v3.0")
				&& Build.MANUFACTURER.equalsIgnoreCase("PIXUS")) {
			_displayMetrics.xdpi = 169.54765f;
			_displayMetrics.ydpi = 169.54756f;
		} else if (Build.MODEL.equals("SUPRA M74AG")
				&& Build.MANUFACTURER.equalsIgnoreCase("SUPRA")) {
			_displayMetrics.xdpi = 169.54765f;
			_displayMetrics.ydpi = 169.54756f;
		} else if (Build.MODEL.equals("Oysters T72X 3G")
				&& Build.MANUFACTURER.equalsIgnoreCase("Oysters T72X 3G")) {
			_displayMetrics.xdpi = 169.54765f;
			_displayMetrics.ydpi = 169.54756f;
		} else if (Build.MODEL.equals("Oysters T72H 3G")
				&& Build.MANUFACTURER.equalsIgnoreCase("alps")) {
			_displayMetrics.xdpi = 169.54765f;
			_displayMetrics.ydpi = 169.54756f;
		} else if (Build.MODEL.equals("Oysters T72HRi 3G")
				&& Build.MANUFACTURER.equalsIgnoreCase("Oysters T72HRi 3G")) {
			_displayMetrics.xdpi = 169.54765f;
			_displayMetrics.ydpi = 169.54756f;
		} else if (Build.MODEL.equals("SUPRA M74CG")
				&& Build.MANUFACTURER.equalsIgnoreCase("SUPRA")) {
			_displayMetrics.xdpi = 169.54765f;
			_displayMetrics.ydpi = 169.54756f;
		} else if (Build.MODEL.equals("PMT3087_3G")
				&& Build.MANUFACTURER.equalsIgnoreCase("Prestigio")) {
			_displayMetrics.xdpi = 169.54765f;
			_displayMetrics.ydpi = 169.54756f;
		} else if (Build.MODEL.equals("YOGA Tablet 2-1050L")
				&& Build.MANUFACTURER.equalsIgnoreCase("LENOVO")) {
			_displayMetrics.xdpi = 224.17387f;
			_displayMetrics.ydpi = 224.17377f;
		} else if (Build.MODEL.equals("PMT3067_3G")
				&& Build.MANUFACTURER.equalsIgnoreCase("Prestigio")) {
			_displayMetrics.xdpi = 169.54765f;
			_displayMetrics.ydpi = 169.54756f;
		} else if (Build.MODEL.equals("RC0714B")
				&& Build.MANUFACTURER.equalsIgnoreCase("3Q")) {
			_displayMetrics.xdpi = 142.85715f;
			_displayMetrics.ydpi = 142.85715f;
		} else if (Build.MODEL.equals("m2 note")
				&& Build.MANUFACTURER.equalsIgnoreCase("Meizu")) {
			_displayMetrics.xdpi = 400.52863f;
			_displayMetrics.ydpi = 400.52856f;
		} else if (Build.MODEL.equals("Plane 7.12 3G PS7012PG")
				&& Build.MANUFACTURER.equalsIgnoreCase("DIGMA")) {
			_displayMetrics.xdpi = 169.54765f;
			_displayMetrics.ydpi = 169.54756f;
		} else if (Build.MODEL.equals("Optima Prime 3G TT7000PG")
				&& Build.MANUFACTURER.equalsIgnoreCase("DIGMA")) {
			_displayMetrics.xdpi = 169.54765f;
			_displayMetrics.ydpi = 169.54756f;
		} else if (Build.MODEL.equals("X-pad QUAD 7.2 3G (revision 1)")
				&& Build.MANUFACTURER.equalsIgnoreCase("teXet")) {
			_displayMetrics.xdpi = 169.54776f;
			_displayMetrics.ydpi = 169.54776f;
		} else if (Build.MODEL.equals("BQ7008G")
				&& Build.MANUFACTURER.equalsIgnoreCase("Spreadtrum")) {
			_displayMetrics.xdpi = 169.54765f;
			_displayMetrics.ydpi = 169.54756f;
		} else if (Build.MODEL.equals("T72MR 3G")
				&& Build.MANUFACTURER.equalsIgnoreCase("Oysters")) {
			_displayMetrics.xdpi = 169.54765f;
			_displayMetrics.ydpi = 169.57152f;
		} else if (Build.MODEL.equals("C10102")
				&& Build.MANUFACTURER.equalsIgnoreCase("Spreadtrum")) {
			_displayMetrics.xdpi = 117.508415f;
			_displayMetrics.ydpi = 117.508354f;
		} else if (Build.MODEL.equals("TM-9751HD")
				&& Build.MANUFACTURER.equalsIgnoreCase("unknown")) {
			_displayMetrics.xdpi = 263.9175f;
			_displayMetrics.ydpi = 263.9175f;
		} else if (Build.MODEL.equals("X-pad SKY 8.1 3G  (revision 1)")
				&& Build.MANUFACTURER.equalsIgnoreCase("teXet")) {
			_displayMetrics.xdpi = 188.79056f;
			_displayMetrics.ydpi = 188.67926f;
		} else if (Build.MODEL.equals("TZ720")
				&& Build.MANUFACTURER.equalsIgnoreCase("IRBIS")) {
			_displayMetrics.xdpi = 169.54765f;
			_displayMetrics.ydpi = 169.54756f;
		} else if (Build.MODEL.equals("Roverpad")
				&& Build.MANUFACTURER.equalsIgnoreCase("Jlinksz")) {
			_displayMetrics.xdpi = 169.54765f;
			_displayMetrics.ydpi = 169.54756f;
		} else if (Build.MODEL.equals("FreeTAB1003")
				&& Build.MANUFACTURER.equalsIgnoreCase("MODECOM")) {
			_displayMetrics.xdpi = 149.44925f;
			_displayMetrics.ydpi = 149.44919f;
		} else if (Build.MODEL.equals("Lenovo A6020a46")
				&& Build.MANUFACTURER.equalsIgnoreCase("LENOVO")) {
			_displayMetrics.xdpi = 440.58118f;
			_displayMetrics.ydpi = 440.58078f;
		} else if (Build.MODEL.equals("EDA50")
				&& Build.MANUFACTURER.equalsIgnoreCase("Honeywell")) {
			_displayMetrics.xdpi = 293.7208f;
			_displayMetrics.ydpi = 293.72052f;
		} else if (Build.MODEL.equals("BQru-7083")
				&& Build.MANUFACTURER.equalsIgnoreCase("BQru")) {
			_displayMetrics.xdpi = 169.54776f;
			_displayMetrics.ydpi = 169.5478f;
		} else if (Build.MODEL.equals("BQru-7082")
				&& Build.MANUFACTURER.equalsIgnoreCase("BQru")) {
			_displayMetrics.xdpi = 169.54776f;
			_displayMetrics.ydpi = 169.5478f;
		} else if (Build.MODEL.equals("BGO-DL09")
				&& Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
			_displayMetrics.xdpi = 169.54776f;
			_displayMetrics.ydpi = 169.5478f;
		} else if (Build.MODEL.equals("Plane_7557_4G_PS7171PL")
				&& Build.MANUFACTURER.equalsIgnoreCase("DIGMA")) {
			_displayMetrics.xdpi = 169.54765f;
			_displayMetrics.ydpi = 169.54756f;
		} else if (Build.MODEL.equals("Lenovo TB-X304L")
				&& Build.MANUFACTURER.equalsIgnoreCase("LENOVO")) {
			_displayMetrics.xdpi = 146.98567f;
			_displayMetrics.ydpi = 146.98561f;
		} else if (Build.MODEL.equals("Lenovo TB-8504X")
				&& Build.MANUFACTURER.equalsIgnoreCase("LENOVO")) {
			_displayMetrics.xdpi = 188.79056f;
			_displayMetrics.ydpi = 188.67926f;
		} else if (Build.MODEL.equals("Optima 7 X700 4G TS7224PL")
				&& Build.MANUFACTURER.equalsIgnoreCase("DIGMA")) {
			_displayMetrics.xdpi = 215.63387f;
			_displayMetrics.ydpi = 215.63385f;
		} else if (Build.MODEL.equals("TZ180")
				&& Build.MANUFACTURER.equalsIgnoreCase("IRBIS")) {
			_displayMetrics.xdpi = 117.512054f;
			_displayMetrics.ydpi = 117.50881f;
		} else if (Build.MODEL.equals("BQ-8077L")
				&& Build.MANUFACTURER.equalsIgnoreCase("BQru")) {
			_displayMetrics.xdpi = 188.79056f;
			_displayMetrics.ydpi = 188.67926f;
		} else if (Build.MODEL.equals("TZ711")
				&& Build.MANUFACTURER.equalsIgnoreCase("IRBIS")) {
			_displayMetrics.xdpi = 169.54765f;
			_displayMetrics.ydpi = 169.54756f;
		} else if (Build.MODEL.equals("TZ719")
				&& Build.MANUFACTURER.equalsIgnoreCase("IRBIS")) {
			_displayMetrics.xdpi = 169.54765f;
			_displayMetrics.ydpi = 169.54756f;
		} else if (Build.MODEL.equals("2201122G")
				&& Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
			_displayMetrics.xdpi = 521.4077f;
			_displayMetrics.ydpi = 521.4077f;
		} else if (Build.MANUFACTURER.equalsIgnoreCase("DEXP")
				&& (Build.MODEL.equals("Ursus A270")
						|| Build.MODEL.equals("DEXP Ursus 7MV4 3G") || Build.MODEL
							.equals("S670"))) {
			_displayMetrics.xdpi = 169.54765f;
			_displayMetrics.ydpi = 169.54756f;
		}
		// Returns the shared instance itself, so callers should read the values they need rather
		// than edit the object, since edits would leak into every other caller until the next
		// refresh.
		return _displayMetrics;
	}

	/**
	 * Pixel width from the cached Display, taken directly from it without the device overrides
	 * applied in getDisplayMetrics.
	 */
	public static int getDisplayWidth(Context context) {
		return getDisplay(context).getWidth();
	}

	/**
	 * Pixel height from the cached Display, also without the device overrides.
	 */
	public static int getDisplayHeight(Context context) {
		return getDisplay(context).getHeight();
	}

	/**
	 * Chooses a fixed pixel height from the density bucket rather than reading a resource, so a
	 * device whose densityDpi was overridden above gets the height for the overridden bucket.
	 */
	public static int getStatusBarHeight(Context context) {
		// Starting value used by the xhigh case and by any density not listed, for example a 320
		// dpi screen returns 25.
		int statusBarHeight = 25;
		DisplayMetrics metrics = getDisplayMetrics(context);
		// Switches on the exact densityDpi value, so a density between the named buckets falls to
		// the default and keeps 25.
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			statusBarHeight = 19;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			statusBarHeight = 25;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			statusBarHeight = 38;
			break;
		// Shares the default's behaviour: no separate value is assigned for this bucket.
		case DisplayMetrics.DENSITY_XHIGH:
			break;
		default:
			break;
		}
		return statusBarHeight;
	}

	/**
	 * Converts 56 dp with the current density and rounds up; at density 1.5 that is 84.0 px, and
	 * at density 1.33 it is 74.48, which ceil turns into 75.
	 */
	public static int getActionBarHeight(Context context) {
		return (int) Math.ceil(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 56, getDisplayMetrics(context)));
	}

	/**
	 * Same conversion as getActionBarHeight but for 48 dp; at density 0.75 it gives exactly 36 px,
	 * at 1.5 it gives 72.
	 */
	public static int getSystemBarHeight(Context context) {
		return (int) Math.ceil(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 48, getDisplayMetrics(context)));
	}

	/**
	 * Returns densityDpi after the device overrides, so the four branches that set it change this
	 * result.
	 */
	public static int getDisplayDensity(Context context) {
		return getDisplayMetrics(context).densityDpi;
	}

	/**
	 * Message for the IllegalArgumentException raised by both convertToPixels overloads when the
	 * unit is unrecognized.
	 */
	private static final String ERROR_UNIT_TYPE = "This unit of measurement does not exist";

	/**
	 * Converts a whole-number size to pixels; the unit names are matched ignoring case, so "DP"
	 * and "dp" behave alike. A null type throws NullPointerException at the first
	 * compareToIgnoreCase call, and an unknown name throws IllegalArgumentException.
	 */
	public static int convertToPixels(Context context, int source,
			String type) {
		// The metrics come from getDisplayMetrics, so the xdpi and density overrides apply here;
		// sp conversions use the reported scaledDensity, which no branch above changes.
		DisplayMetrics dm = getDisplayMetrics(context);
		int dim = 0;
		// TypedValue multiplies by density for dp, so 10 dp at density 1.5 gives 15 px, and the
		// int cast truncates: 3 dp at 0.75 is 2.25, returned as 2.
		if (type.compareToIgnoreCase("dp") == 0) {
			dim = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					source, dm);
		} else if (type.compareToIgnoreCase("sp") == 0) {
			dim = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
					source, dm);
		} else if (type.compareToIgnoreCase("in") == 0
				|| type.compareToIgnoreCase("xin") == 0
				|| type.compareToIgnoreCase("yin") == 0) {
			// The x and y forms of a unit go through the same TypedValue unit, and TypedValue
			// scales inch, millimetre and point values by xdpi alone, so "yin" yields the same
			// result as "xin".
			dim = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN,
					source, dm);
		} else if (type.compareToIgnoreCase("mm") == 0
				|| type.compareToIgnoreCase("xmm") == 0
				|| type.compareToIgnoreCase("ymm") == 0) {
			// Millimetres are scaled as source times xdpi divided by 25.4; with xdpi 160, 10 mm
			// gives about 62.99, truncated to 62.
			dim = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
					source, dm);
		} else if (type.compareToIgnoreCase("pt") == 0
				|| type.compareToIgnoreCase("xpt") == 0
				|| type.compareToIgnoreCase("ypt") == 0) {
			// Points are scaled as source times xdpi divided by 72; with xdpi 144, 5 pt gives
			// exactly 10 px.
			dim = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT,
					source, dm);
		} else
			throw new IllegalArgumentException(ERROR_UNIT_TYPE);
		// The cast truncates toward zero, so negative inputs round up in magnitude terms: -2.5 px
		// becomes -2.
		return dim;
	}

	/**
	 * Float version of the conversion above with the same unit names, the same exceptions and the
	 * same truncation, so fractional inputs such as 1.5 dp can be converted; at density 2.0 that
	 * gives 3 px.
	 */
	public static int convertToPixels(Context context, float source,
			String type) {
		DisplayMetrics dm = getDisplayMetrics(context);
		int dim = 0;
		// The unit checks run in this order and compare the full string, so a name with extra
		// characters such as "dps" matches none of them and throws.
		if (type.compareToIgnoreCase("dp") == 0) {
			dim = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					source, dm);
		} else if (type.compareToIgnoreCase("sp") == 0) {
			dim = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
					source, dm);
		} else if (type.compareToIgnoreCase("in") == 0
				|| type.compareToIgnoreCase("xin") == 0
				|| type.compareToIgnoreCase("yin") == 0) {
			dim = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN,
					source, dm);
		} else if (type.compareToIgnoreCase("mm") == 0
				|| type.compareToIgnoreCase("xmm") == 0
				|| type.compareToIgnoreCase("ymm") == 0) {
			dim = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
					source, dm);
		} else if (type.compareToIgnoreCase("pt") == 0
				|| type.compareToIgnoreCase("xpt") == 0
				|| type.compareToIgnoreCase("ypt") == 0) {
			dim = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT,
					source, dm);
		} else
			throw new IllegalArgumentException(ERROR_UNIT_TYPE);
		return dim;
	}
}
