/*
 * Activity that posts a form-encoded request to a payment gateway inside a WebView. init reads
 * orderid from the launching intent. Each private builder fills a HashMap with fixed parameters,
 * plus the order id where used, and turns it into a key=value string with EpayCore. A string is
 * signed by appending the EpayMD5 sign and sign_type pairs.
 */
package draretix;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatec.itravel.R;

import java.util.HashMap;
import java.util.Map;

public class LzBankFindOrder extends Activity {
	private WebView webView;
	private String requestString;
	private String orderid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.draretix);
		init();
	}

	private void init() {
		// The launching intent must carry extras, or getExtras returns null and this throws; a
		// missing key leaves orderid null.
		orderid=this.getIntent().getExtras().getString("orderid");
		webView=(WebView) findViewById(R.id.lanzhou_webview);
		
		requestString=getdownload();
		// The sign is computed over the unsigned string, so the sign pairs can only be appended
		// once that string is complete.
		String sign = EpayMD5.sign(requestString,"YOUR_MD5_KEY","");
		requestString=requestString+"&sign="+sign+"&sign_type=MD5";
		// Without a WebViewClient, the WebView would hand navigations to another app instead of
		// loading them here.
		webView.setWebViewClient(new WebViewClient());
		// The body handed to postUrl is the notifyid string, encoded with the platform default
		// charset.
		requestString=notifyid();
		webView.postUrl("http://etest.lzbank.com:18085/epaygate/notifyIdQuery.htm",requestString.getBytes());
		webView.getSettings().setJavaScriptEnabled(true);
		// 设置可以支持缩放
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// 扩大比例的缩放
		webView.getSettings().setUseWideViewPort(true);
		// 自适应屏幕
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setLoadWithOverviewMode(true);
		
	}
	
	
	// 订单查询接口的参数
	private String findorder(){
		// A map holds one value per key, so each put sets a distinct parameter; a null orderid is
		// still stored under out_trade_no.
		Map<String, String> paraMap =new HashMap<String, String>();
		paraMap.put("service", "query_order_service");
		paraMap.put("transaction_id", "2015101473337");
		paraMap.put("out_trade_no", orderid);
		paraMap.put("partner", "1234567890");
		String linkstring = EpayCore.createLinkString(EpayCore.paraFilter(paraMap));
		return linkstring;	
	}
	
	// 确认收货接口的参数
	private String getconfirm(){
		Map<String, String> paraMap =new HashMap<String, String>();
		paraMap.put("service", "confirmdelivery_service");
		paraMap.put("transaction_id", "2015101473337");
		paraMap.put("out_trade_no", orderid);
		paraMap.put("partner", "1234567890");
		paraMap.put("notify_url", "http://203.0.113.10:8080/get_itravel/");
		paraMap.put("return_url", "http://203.0.113.10:8080/get_itravel/");
		String linkstring = EpayCore.createLinkString(EpayCore.paraFilter(paraMap));
		return linkstring;
	}
	
	// 退款接口的参数
	private String getrefundlinkstring(){
		Map<String, String> paraMap =new HashMap<String, String>();
		paraMap.put("out_refund_no", "1234567");
		paraMap.put("out_trade_no", orderid);
		paraMap.put("partner", "1234567890");
		paraMap.put("service", "refund_service");
		paraMap.put("refund_fee", "0.1");
		paraMap.put("transaction_id", "2015101473337");
		String linkstring = EpayCore.createLinkString(EpayCore.paraFilter(paraMap));
		return linkstring;
	}
	
	// 对账文件下载接口的参数
	private String getdownload(){
		Map<String, String> paraMap =new HashMap<String, String>();
		paraMap.put("service", "account_ download_service");
		paraMap.put("order_date", "20151013");
		paraMap.put("order_type", "0001");
		paraMap.put("partner", "1234567890");
		String linkstring = EpayCore.createLinkString(EpayCore.paraFilter(paraMap));
		return linkstring;
	}
	
	// 异步通知单笔查询接口的参数
	private String notifyid(){
		Map<String, String> paraMap =new HashMap<String, String>();
		paraMap.put("partner", "1234567890");
		paraMap.put("notify_id", "f806d6883cee9c4a1b28bae6facf3f91");
		// Unlike the other builders, the map goes to createLinkString without paraFilter.
		String linkstring = EpayCore.createLinkString(paraMap);
		return linkstring;
	}
	
	
}
