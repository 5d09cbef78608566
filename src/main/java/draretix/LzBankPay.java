/*
 * Activity that starts a payment in a WebView: init builds the pay request from fixed parameters
 * and the orderid extra, signs it with EpayMD5 and posts it to the gateway. The handler takes an
 * HTML string in msg.obj and shows it. It then posts an empty body to the URL that geturlfromhtml
 * finds in the first action attribute. Pressing back swaps this screen for LzBankFindOrder with
 * the same order id.
 */
package draretix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatec.itravel.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LzBankPay extends Activity {
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be a String; any other type throws ClassCastException here.
			String ret = (String) msg.obj;
			webView.loadData(ret, "text/html; charset=UTF-8", null); // 这种写法可以正确解码
			webView.postUrl(geturlfromhtml(ret),"".getBytes());
		};
	};
	private WebView webView;
	private String linkString;
	private String orderid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.draretix);
		init();
	}

	private void init() {
		orderid = this.getIntent().getExtras().getString("orderid");
		webView = (WebView) findViewById(R.id.lanzhou_webview);

		linkString = getlinkstring(); // 组合字符串
		String sign = EpayMD5.sign(linkString, "YOUR_MD5_KEY", ""); // 用参数与key生成MD5
		linkString = linkString + "&sign=" + sign + "&sign_type=MD5"; // 将签名结果放在参数对对

		webView.setWebViewClient(new WebViewClient()); // 让网页在程序内部跳转
		webView.postUrl("http://etest.lzbank.com:18085/epaygate/pay.htm", linkString.getBytes()); // 提交参数对给返回网页
		webView.getSettings().setJavaScriptEnabled(true);
		// 设置可以支持缩放
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// 扩大比例的缩放
		webView.getSettings().setUseWideViewPort(true);
		// 自适应屏幕
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setLoadWithOverviewMode(true);

	}

	private String findorder() {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("service", "query_order_service");
		paraMap.put("out_trade_no", orderid);
		paraMap.put("partner", "1234567890");
		String linkstring = EpayCore.createLinkString(EpayCore.paraFilter(paraMap));
		return linkstring;
	}

	private String getlinkstring() {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("input_charset", "UTF-8");
		Log.e("TAG", orderid);
		paraMap.put("out_trade_no", orderid);
		paraMap.put("partner", "1234567890");
		paraMap.put("return_url", "http://203.0.113.10:8080/get_itravel/");
		paraMap.put("service", "pay_service");
		paraMap.put("subject", "test");
		paraMap.put("total_fee", "0.1");
		paraMap.put("show_url", "http://www.baidu.com");
		paraMap.put("fee_type", "1");
		paraMap.put("spbill_create_ip", "192.168.1.29");
		paraMap.put("trans_channel", "pc");
		paraMap.put("trade_mode", "0001");
		String linkstring = EpayCore.createLinkString(EpayCore
				.paraFilter(paraMap));
		return linkstring;
	}

	private String geturlfromhtml(String content){
		// Without a match the method returns the four-letter string "null", not a null reference.
		String url="null";
		// Matches the first action="..." case-insensitively; the captured group cannot contain a
		// double quote.
		Pattern pattern  = Pattern.compile("action=\"([^\"]*)\"",Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	     Matcher matcher = pattern.matcher(content);
	     boolean matchFound = matcher.find();
	     if (matchFound) {  
	    	 String ss="\"[\\s\\S]*\"";
	    	  // Since the captured text has no quote, this split never matches and element 0 is
	    	  // the whole value: action="abc" gives "abc", and an empty action gives an empty
	    	  // string.
	    	  url=matcher.group(1).split(ss)[0];
	     }
		return url;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(LzBankPay.this, LzBankFindOrder.class);
			intent.putExtra("orderid", orderid);
			startActivity(intent);
			// finish removes this screen, so going back from the order query page does not return
			// to the payment page.
			finish();
			return true;
		}
		// Other keys return false without calling super.onKeyDown.
		return false;
	}
}
