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
import org.robolectric.Robolectric;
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
		StreamData.payAddress = "";
	}

	private static WebView web(Activity a) {
		return (WebView) a.findViewById(R.id.webview);
	}

	/** AcModifyDevice layout_yun_storage (intent as it builds it) → product page of the device's channel; links and orders. */
	@Test
	public void productPageOfDeviceChannelLeadsToOrdersStatementAndAlipay() {
		FakeCloud.addNode(FakeCloud.addAccount("carol", "pw5678", "c@example.com", "5550101"), "", "Shop", FakeCloud.DVR, 1009, "DVR0001", "", 0, "admin", "", 4, 1);
		Activity main = loginToMain("carol", "pw5678");
		String pay = FakeCloud.best.pay_ip + ":" + FakeCloud.best.pay_port;
		assertEquals(pay, StreamData.payAddress);
		Activity page = Robolectric.buildActivity(PayDraveZaActivity.class,
				new Intent(main, PayDraveZaActivity.class).putExtra("umid", "DVR0001").putExtra("channel", 2)).setup().get();
		String product = pay + "/shopping/product.html?pt=101&uid=DVR0001&appid=" + StreamData.CustomName + "&user=carol&channel=2";
		WebView w = web(page);
		assertEquals(product, shadowOf(w).getLastLoadedUrl());
		assertTrue(w.getSettings().getJavaScriptEnabled());
		WebViewClient client = shadowOf(w).getWebViewClient();
		client.onPageStarted(w, product, null);
		assertEquals(page.getString(R.string.cloud_service), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

		click(page, R.id.check_order);
		Intent order = shadowOf(page).getNextStartedActivity();
		assertEquals(DraveZaStatementActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(product.replace("product.html", "order.html"), order.getStringExtra("go2Url"));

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

		assertFalse(client.shouldOverrideUrlLoading(w, pay + "/shopping/pay.html?order=1"));
		assertNull(shadowOf(page).getNextStartedActivity());
		click(page, R.id.back_btn);
		assertTrue(page.isFinishing());
	}
}
