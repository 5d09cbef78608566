// Stand-in for the bank's payment gateway (a billing service): checks the signature, always answers unpaid.
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the bank's payment gateway (etest.lzbank.com:18085, posted to by draretix.LzBankPay
 * and LzBankFindOrder). It checks the request's MD5 signature and answers, as a page, that no
 * payment was made: no order is ever paid through it.
 */
final class BankGateway {
	/** The merchant key the app signs with. */
	static final String KEY = "YOUR_MD5_KEY";

	private BankGateway() {
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = StubServer.params(ex);
		String sign = p.getOrDefault("sign", "");
		boolean valid = !sign.isEmpty() && sign.equalsIgnoreCase(sign(p));
		boolean pay = path.equals("/epaygate/pay.htm");
		if (!pay && !path.equals("/epaygate/notifyIdQuery.htm")) {
			StubServer.send(ex, 404, "text/plain; charset=UTF-8", "no such page: " + path, null);
			return;
		}
		String page;
		// a payment must be signed; a notify-id query is checked when it carries a signature
		if (pay ? !valid : !sign.isEmpty() && !valid) {
			page = "<h3>签名验证失败</h3><p>请求参数的签名不正确，交易未受理。</p>";
		} else if (pay) {
			page = "<h3>支付未完成</h3><p>商户订单号：" + html(p.get("out_trade_no")) + "</p><p>金额："
					+ html(p.get("total_fee")) + " 元</p><p>本次支付没有完成，订单未付款。</p>";
		} else {
			page = "<h3>通知查询结果</h3><p>通知编号：" + html(p.get("notify_id")) + "</p><p>商户号："
					+ html(p.get("partner")) + "</p><p>交易状态：未支付</p>";
		}
		StubServer.send(ex, 200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<title>网上支付</title></head><body>" + page + "</body></html>", null);
	}

	/** Lowercase hex MD5 of the sorted non-empty parameters but sign and sign_type ("k=v&..."), then the key. */
	static String sign(Map<String, String> params) {
		StringBuilder link = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
			if (!e.getValue().isEmpty() && !e.getKey().equals("sign") && !e.getKey().equals("sign_type")) {
				link.append(link.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
			}
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5")
					.digest((link + KEY).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String html(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
