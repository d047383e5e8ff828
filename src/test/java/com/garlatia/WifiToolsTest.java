/*
 * Robolectric tests that walk the Wi-Fi tool, its QR screen and the AP mode screen as a user
 * would. They reach these screens from the More page after login, or from the login screen's
 * server button. setUp resets app state and sets two static fields to fixed values, since statics
 * would otherwise carry over between tests in one JVM. It also connects the shadow WifiManager and
 * ConnectivityManager to the SSID HomeNet. onWifi and setNetwork change that connection mid-test.
 * The permission tests drive AcApWifiSetting's location request by granting, denying and feeding
 * results by hand.
 */
package com.garlatia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.rview.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;

import static com.garlatia.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiToolsTest {
	/**
	 * Order matters: deniedLocation compares the requested array to this one element by element,
	 * fine first, then coarse.
	 */
	private static final String[] LOCATION = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
	private final Context app = RuntimeEnvironment.getApplication();
	private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

	@Before
	public void setUp() {
		freshWorld();
		// gpsPermissionState is set by reflection because it is not reachable directly; being
		// static, it would otherwise keep whatever an earlier test in the same JVM left in it.
		ReflectionHelpers.setStaticField(AcApWifiSetting.class, "gpsPermissionState", -2);
		AcMain.isChooseToPlay = false;
		onWifi("HomeNet");
	}

	private void onWifi(String ssid) {
		// WifiInfo returns an SSID that decodes as UTF-8 wrapped in double quotes. That is why
		// screens showing it raw expect "\"HomeNet\"", while the QR screen shows HomeNet.
		shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setSsid(ssid.getBytes(StandardCharsets.UTF_8)).build());
		// setNetwork(TYPE_MOBILE) later keeps this SSID but changes the active network type, which
		// is how the AP test gets next refused.
		setNetwork(ConnectivityManager.TYPE_WIFI);
	}

	private void setNetwork(int type) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Logs in as wendy, opens the tab at index 9 (the More page), taps the given row and returns
	 * the activity that tap started.
	 */
	private static Activity fromMore(int row) {
		Activity main = loginToMain("wendy", "pw1234");
		MainScreenTest.openTab(main, 9);
		click(main, row);
		return next(main);
	}

	/** AcLogin server_btn → AP mode screen, with the given permissions denied after the start. */
	private Activity apModeFromLogin(String... denied) {
		// Granting before start() and denying only afterwards means the login screen runs with
		// location allowed, and only the AP mode screen sees the denial.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
		Activity login = start();
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(denied);
		click(login, R.id.server_btn);
		Activity ap = next(login);
		assertEquals(AcApWifiSetting.class, ap.getClass());
		return ap;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Copies the QR ImageView's bitmap into an ARGB int array and decodes it with ZXing; decode
	 * throws when no QR code is found, so the test fails rather than comparing a wrong string.
	 */
	private static String decodeQr(Activity a) throws Exception {
		Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.img_wifi_qr)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	/** More → rl_wifi_settings: Wi-Fi switched on, SSID prefilled, next shows the credentials' QR. */
	@Test
	public void wifiToolTurnsWifiOnPrefillsSsidAndShowsQrOfCredentials() throws Exception {
		// Wi-Fi starts off so the test can see AcWifiTool switch it on; the check comes only after
		// idling the looper.
		wifi.setWifiEnabled(false);
		Activity tool = fromMore(R.id.rl_wifi_settings);
		assertEquals(AcWifiTool.class, tool.getClass());
		idle(1);
		assertTrue(wifi.isWifiEnabled());
		assertEquals("\"HomeNet\"", text(tool, R.id.txt_wifi_ssid));
		// With the password field still empty, next starts nothing.
		click(tool, R.id.wifi_tool_next);
		assertNull(shadowOf(tool).getNextStartedActivity());
		type(tool, R.id.txt_wifi_pass, "p@ss word;x:\\");
		click(tool, R.id.wifi_tool_next);
		Activity qr = next(tool);
		assertEquals(AcWifiScanQr.class, qr.getClass());
		assertEquals("HomeNet", text(qr, R.id.tv_wifi_ssid));
		// The typed password p@ss word;x:\ is escaped in the WIFI: payload: ';' becomes '\;', ':'
		// becomes '\:' and '\' becomes '\\', while '@' and the space stay as they are; the Java
		// literal doubles every backslash.
		assertEquals("WIFI:S:HomeNet;T:WPA;P:p@ss word\\;x\\:\\\\;;", decodeQr(qr));
		click(qr, R.id.back_btn);
		assertTrue(qr.isFinishing());
	}

	/** More → rl_help_wifi_set → AP mode screen: current SSID, refresh, system settings, next → the Wi-Fi tool. */
	@Test
	public void apModeShowsRefreshesSsidOpensSettingsAndGoesOnToWifiTool() {
		Activity ap = fromMore(R.id.rl_help_wifi_set);
		assertEquals(AcApWifiSetting.class, ap.getClass());
		String prefix = ap.getString(R.string.current_wifi);
		// tv_current_wifi is the current_wifi string followed by the quoted SSID; refresh re-reads
		// it after onWifi("Office").
		assertEquals(prefix + "\"HomeNet\"", text(ap, R.id.tv_current_wifi));
		onWifi("Office");
		click(ap, R.id.btn_wifi_refresh);
		assertEquals(prefix + "\"Office\"", text(ap, R.id.tv_current_wifi));
		click(ap, R.id.btn_to_sys_wifi_settings);
		assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(ap).getNextStartedActivity().getAction());
		click(ap, R.id.steup_to_connect_wifi);
		assertEquals(AcWifiTool.class.getName(), shadowOf(ap).getNextStartedActivity().getComponent().getClassName());
		// Mobile data becomes the active network while the SSID stays; next is then refused with
		// the open_wifi_please toast.
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		click(ap, R.id.steup_to_connect_wifi);
		assertNull(shadowOf(ap).getNextStartedActivity());
		assertEquals(ap.getString(R.string.open_wifi_please), lastToast());
		click(ap, R.id.btn_wifi_back);
		assertTrue(ap.isFinishing());
	}

	/** Location denied, rationale shown: not counted as granted; the user's answer decides. */
	@Test
	public void deniedLocationBlocksNextUntilTheUserAllowsIt() {
		// With the rationale flagged for both permissions, the screen asks at once, without the
		// explaining dialog the last test expects.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
		AcApWifiSetting ap = (AcApWifiSetting) apModeFromLogin(LOCATION);
		String[] asked = shadowOf(ap).getLastRequestedPermission().requestedPermissions;
		assertArrayEquals(LOCATION, asked);
		// Robolectric records requestPermissions as a started activity with this action, so this
		// confirms the request went out.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(ap).getNextStartedActivity().getAction());
		// While the request is unanswered, next is refused with permission_note_4.
		click(ap, R.id.steup_to_connect_wifi);
		assertNull(shadowOf(ap).getNextStartedActivity());
		assertEquals(ap.getString(R.string.permission_note_4), lastToast());

		// -1 is PERMISSION_DENIED for both; with both denied, the result toast and the refused
		// next both carry permission_note_1.
		ap.onRequestPermissionsResult(100, asked, new int[] { -1, -1 });
		assertEquals("WIFI" + ap.getString(R.string.permission_note_1), lastToast());
		click(ap, R.id.steup_to_connect_wifi);
		assertNull(shadowOf(ap).getNextStartedActivity());
		assertEquals("LOCATION" + ap.getString(R.string.permission_note_1), lastToast());

		// 0 is PERMISSION_GRANTED: fine granted and coarse denied is enough, so the toast switches
		// to permission_note_0 and next opens AcWifiTool.
		ap.onRequestPermissionsResult(100, asked, new int[] { 0, -1 });
		assertEquals("WIFI" + ap.getString(R.string.permission_note_0), lastToast());
		click(ap, R.id.steup_to_connect_wifi);
		assertEquals(AcWifiTool.class.getName(), shadowOf(ap).getNextStartedActivity().getComponent().getClassName());
	}

	/** Location never asked (no rationale): a dialog names both; OK asks for them, Cancel asks nothing. */
	@Test
	public void unaskedLocationIsExplainedInDialogBeforeTheRequest() {
		Activity ap = apModeFromLogin(LOCATION);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// The message lists the permissions shortened: android.permission.ACCESS_FINE_LOCATION
		// appears as FINE_LOCATION. Nothing is requested until the user answers.
		assertEquals(ap.getString(R.string.permission_note_3) + "FINE_LOCATION, COARSE_LOCATION", shadowOf(d).getMessage().toString());
		assertNull(shadowOf(ap).getLastRequestedPermission());
		// OK dismisses the dialog and requests both location permissions.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertFalse(d.isShowing());
		assertEquals(2, shadowOf(ap).getLastRequestedPermission().requestedPermissions.length);

		// A fresh AP screen checks the Cancel branch: the dialog closes and no request is made.
		ap.finish();
		Activity again = apModeFromLogin(LOCATION);
		AlertDialog d2 = (AlertDialog) ShadowDialog.getLatestDialog();
		d2.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(d2.isShowing());
		assertNull(shadowOf(again).getLastRequestedPermission());
	}
}
