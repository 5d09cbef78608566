/*
 * Tests the bank payment code in two parts: the parameter signing helpers, and the pay and
 * order-lookup activities whose WebView forms go out over HTTP. Robolectric's WebView loads
 * nothing, so the PostingWebView shadow sends each postUrl form as a real HTTP POST. It keeps the
 * answer page in a static field, which the tests read after each activity's setup.
 */
package draretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.dralatec.testing.ServerTest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BankPayTest.PostingWebView.class)
public class BankPayTest extends ServerTest {

	/** A WebView that really posts its form, as the device's browser engine does; the page it got is kept. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Each post overwrites it and nothing clears it, so a test must read it right after the
		 * post it checks.
		 */
		public static String page;

		@Implementation
		protected void postUrl(String url, byte[] data) throws IOException {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(data);
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// An error status makes getInputStream throw, so the post fails. The body is decoded
			// as UTF-8 whatever charset the server names.
			try (InputStream in = conn.getInputStream()) {
				in.transferTo(bytes);
			}
			page = bytes.toString("UTF-8");
		}
	}

	@Test
	public void signsTheSortedNonEmptyParameters() {
		Map<String, String> p = new HashMap<String, String>();
		p.put("total_fee", "0.1");
		p.put("service", "pay_service");
		p.put("show_url", "");
		p.put("partner", "1234567890");
		p.put("sign", "old");
		p.put("subject", "test");
		p.put("out_trade_no", "20151013000001");
		String link = EpayCore.createLinkString(EpayCore.paraFilter(p));
		// paraFilter dropped the empty show_url and the old sign. createLinkString joined the
		// remaining pairs as key=value in ascending key order.
		assertEquals("out_trade_no=20151013000001&partner=1234567890&service=pay_service&subject=test&total_fee=0.1", link);
		assertEquals("777cd366ee773c7e3d8241cb6e2c3497", EpayMD5.sign(link, "YOUR_MD5_KEY", ""));
	}

	@Test
	public void theGatewayTakesTheSignedOrderButAnswersUnpaid() {
		Intent pay = new Intent(RuntimeEnvironment.getApplication(), LzBankPay.class);
		pay.putExtra("orderid", "201510130000010001");
		LzBankPay bank = Robolectric.buildActivity(LzBankPay.class, pay).setup().get();
		// The pay activity's setup posts the order at once, and the gateway's answer holds the
		// order id and its unpaid status.
		assertTrue(PostingWebView.page, PostingWebView.page.contains("201510130000010001")
				&& PostingWebView.page.contains("订单未付款"));
		// back asks the bank for the result
		bank.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent find = shadowOf(bank).getNextStartedActivity();
		assertEquals("201510130000010001", find.getStringExtra("orderid"));
		Robolectric.buildActivity(LzBankFindOrder.class, find).setup();
		assertTrue(PostingWebView.page, PostingWebView.page.contains("交易状态：未支付"));
	}
}
