/*
 * Robolectric tests that check the app's generated resource ids against the packaged resources,
 * sharing one application Context and its Resources across every test. They cover id-to-name
 * mapping, the manifest's application entry, theme attribute resolution, notification and
 * dev-server values, bundled navigation bitmaps, and the keep list with its fonts.
 */
package es.minolix.driver;

import static org.junit.Assert.*;

import android.R.attr;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final Resources res = context.getResources();

	@Test
	public void everyIdAddressesItsResource() throws Exception {
		for (Class<?> type : R.class.getDeclaredClasses()) {
			for (Field field : type.getFields()) {
				int id = field.getInt(null);
				// R field names use underscores where entry names may use dots, so dots are mapped
				// before comparing; for example, entry Theme.App.SplashScreen must match field
				// Theme_App_SplashScreen.
				assertEquals(type.getSimpleName() + "/" + field.getName(),
						res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id).replace('.', '_'));
			}
		}
	}

	@Test
	public void launcherReadsTheApp() {
		var app = context.getApplicationInfo();
		assertEquals(res.getString(R.string.app_name), app.loadLabel(context.getPackageManager()));
		assertEquals(R.mipmap.ic_launcher, app.icon);
		assertEquals(R.style.AppTheme, app.theme);
	}

	@Test
	public void themesGiveTheirAttributes() {
		assertTheme(R.style.AppTheme, new int[] {attr.colorPrimary, attr.colorPrimaryDark, attr.editTextBackground},
				R.color.colorPrimary, R.color.colorPrimaryDark, R.drawable.rn_edit_text_material);
		assertTheme(R.style.Theme_App_SplashScreen, new int[] {attr.colorPrimaryDark, attr.windowSplashScreenBackground,
				attr.windowSplashScreenAnimatedIcon}, R.color.colorPrimaryDark, R.color.splashscreen_background, R.drawable.splashscreen_logo);
	}

	/**
	 * Attributes and expected ids are paired by index, and only the first ids.length attributes
	 * are checked.
	 */
	private void assertTheme(int style, int[] attrs, int... ids) {
		var theme = res.newTheme();
		theme.applyStyle(style, true);
		var values = theme.obtainStyledAttributes(attrs);
		for (int i = 0; i < ids.length; i++) {
			// The default 0 is returned when an attribute does not resolve to a resource, so the
			// assertion fails.
			assertEquals(ids[i], values.getResourceId(i, 0));
		}
	}

	@Test
	public void notificationLookResolves() {
		// There is no assertion here: the test passes as long as both lookups return without
		// throwing.
		res.getDrawable(R.drawable.notification_icon, null);
		res.getColor(R.color.notification_icon_color, null);
	}

	@Test
	public void devServerIsThisMachine() {
		assertEquals("localhost", res.getString(R.string.react_native_dev_server_ip));
		assertEquals(8081, res.getInteger(R.integer.react_native_dev_server_port));
	}

	@Test
	public void navigationIconsAreTheRealOnes() {
		for (String icon : "backicon 96x96,backiconmask 50x85,clearicon 64x64,closeicon 96x96,searchicon 96x96".split(",")) {
			String name = icon.split(" ")[0];
			var bitmap = BitmapFactory.decodeResource(res, res.getIdentifier(
					"node_modules_reactnavigation_elements_lib_module_assets_" + name, "drawable", context.getPackageName()));
			// The expected "name WxH" text is rebuilt from the decoded bitmap, so a mismatch shows
			// both sizes side by side.
			assertEquals(icon, name + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
		}
	}

	@Test
	public void fontsAreTrueTypeAndKeptWithTheIcons() throws Exception {
		// Takes the tools:keep value and turns its comma-separated globs into one regex, so
		// "@raw/a*,@raw/b" becomes "@raw/a.*|@raw/b".
		String kept = new String(res.openRawResource(R.raw.keep).readAllBytes())
				.replaceAll("(?s)<resources [^>]*tools:keep=\"([^\"]*)\".*", "$1").replace("*", ".*").replace(',', '|');
		for (Class<?> type : new Class<?>[] {R.drawable.class, R.raw.class}) {
			for (Field field : type.getFields()) {
				String name = "@" + type.getSimpleName() + "/" + field.getName();
				boolean asset = field.getName().startsWith("node_modules_");
				// A resource must match the keep pattern exactly when its name starts with
				// node_modules_.
				assertEquals(name, asset, name.matches(kept));
				if (asset && type == R.raw.class) {
					// The first four bytes, read big-endian, must be the TrueType version tag
					// 0x00010000.
					assertEquals(0x00010000, new DataInputStream(res.openRawResource(field.getInt(null))).readInt());
				}
			}
		}
	}
}
