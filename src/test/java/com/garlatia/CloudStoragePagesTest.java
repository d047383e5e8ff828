/*
 * Follows the cloud storage purchase flow from a channel's settings to the product web page and
 * checks how that page's WebView client routes links. No page content ever loads: the test reads
 * the URL the WebView was asked to load, calls the client's callbacks by hand, and checks which
 * activity, if any, each link starts.
 */
package com.garlatia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.Player.web.websocket.FakeCloud;
import com.draveza.DraveZaStatementActivity;
import com.draveza.PayDraveZaActivity;
import com.garlatia.utils.StreamData;
import com.rview.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.garlatia.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Cloud storage purchase pages: the pay server is out of reach, so each page load is only attempted on the WebView. */
@RunWith(RobolectricTestRunner.class)
public class CloudStoragePagesTest {
	@Before
	public void setUp() {
		freshWorld();
		// Cleared so the later equality shows that the login itself filled in the pay address from
		// the cloud's chosen server.
		StreamData.payAddress = "";
		AcMain.isChooseToPlay = false;
	}

	private static WebView web(Activity a) {
		return (WebView) a.findViewById(R.id.webview);
	}

	/** Device list → CH2's settings → layout_yun_storage → product page of that channel; links and orders. */
	@Test
	public void productPageOfDeviceChannelLeadsToOrdersStatementAndAlipay() {
		Activity main = DeviceListTest.mainWithDevices();
		String pay = FakeCloud.best.pay_ip + ":" + FakeCloud.best.pay_port;
		assertEquals(pay, StreamData.payAddress);
		DeviceListTest.tapRow(main, "Shop");
		DeviceListTest.rowView(main, "CH2").findViewById(R.id.item_stting).performClick();
		Activity modify = next(main);
		click(modify, R.id.layout_yun_storage);
		Activity page = next(modify);
		assertEquals(PayDraveZaActivity.class, page.getClass());
		// The expected URL carries channel=1 for the second channel, plus the device id, the app's
		// custom name and the logged-in user name.
		String product = pay + "/shopping/product.html?pt=101&uid=DVR0001&appid=" + StreamData.CustomName + "&user=alice&channel=1";
		WebView w = web(page);
		assertEquals(product, shadowOf(w).getLastLoadedUrl());
		assertTrue(w.getSettings().getJavaScriptEnabled());
		WebViewClient client = shadowOf(w).getWebViewClient();
		// Called directly because nothing really loads; the title must switch to the cloud service
		// text.
		client.onPageStarted(w, product, null);
		assertEquals(page.getString(R.string.cloud_service), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

		click(page, R.id.check_order);
		Intent order = shadowOf(page).getNextStartedActivity();
		assertEquals(DraveZaStatementActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(product.replace("product.html", "order.html"), order.getStringExtra("go2Url"));

		// True means the client handled the link itself, here by starting the statement screen
		// with that URL.
		assertTrue(client.shouldOverrideUrlLoading(w, pay + "/shopping/more_info.html?id=7"));
		Activity statement = next(page);
		assertEquals(DraveZaStatementActivity.class, statement.getClass());
		assertEquals(pay + "/shopping/more_info.html?id=7", shadowOf(web(statement)).getLastLoadedUrl());
		click(statement, R.id.back_btn);
		assertTrue(statement.isFinishing());

		String alipay = "alipays://platformapi/startapp?appId=20000067";
		assertTrue(client.shouldOverrideUrlLoading(w, alipay));
		Intent system = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, system.getAction());
		assertEquals(Uri.parse(alipay), system.getData());
		// From here on, starting an intent that no activity matches fails; the client must still
		// report the link handled and keep the page open.
		shadowOf(page.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(w, alipay));
		assertFalse(page.isFinishing());

		// False leaves this pay link to the WebView, so no activity is started.
		assertFalse(client.shouldOverrideUrlLoading(w, pay + "/shopping/pay.html?order=1"));
		assertNull(shadowOf(page).getNextStartedActivity());
		click(page, R.id.back_btn);
		assertTrue(page.isFinishing());
	}
}
