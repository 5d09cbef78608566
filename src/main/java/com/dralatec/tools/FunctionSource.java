package com.dralatec.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Requests to the app's server and small helpers shared by the screens. */
public class FunctionSource {
	private static final String SEND_CODE_BY_EMAIL = "http://app.service.example:8000/android/sendcodebyemail/";
	/** Cookies of PostData2's connections (the server keeps the login session in one). */
	private static final CookieManager cookieManager = new CookieManager();

	/** POSTs the paras to url on a worker thread; handler gets what=200 with the body, or NETWORK_ERROR. */
	public static void PostData(String url, List<Para> paras, Handler handler) {
		post(url, paras, handler, false);
	}

	/** Like PostData, but sends back the session cookies the server has set. */
	public static void PostData2(String url, List<Para> paras, Handler handler) {
		post(url, paras, handler, true);
	}

	private static void post(final String url, final List<Para> paras, final Handler handler,
			final boolean session) {
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					msg.obj = request(url, paras, session);
					msg.what = 200;
				} catch (Exception e) {
					msg.what = Constant.NETWORK_ERROR;
					msg.obj = e.toString();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private static String request(String url, List<Para> paras, boolean session) throws IOException {
		StringBuilder body = new StringBuilder();
		if (paras != null) {
			for (Para para : paras) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(para.getKey(), "UTF-8")).append('=');
				if (para.getValue() != null) {
					body.append(URLEncoder.encode(para.getValue(), "UTF-8"));
				}
			}
		}
		byte[] data = body.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			if (session) {
				// every host name of the app is the same server, so its cookies go to all of them
				StringBuilder cookies = new StringBuilder();
				for (HttpCookie cookie : cookieManager.getCookieStore().getCookies()) {
					if (cookies.length() > 0) {
						cookies.append("; ");
					}
					cookies.append(cookie.getName()).append('=').append(cookie.getValue());
				}
				if (cookies.length() > 0) {
					conn.setRequestProperty("Cookie", cookies.toString());
				}
			}
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			int code = conn.getResponseCode();
			if (session) {
				cookieManager.put(URI.create(url), conn.getHeaderFields());
			}
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	public static List<Para> setParas(String[] keys, String[] values) {
		List<Para> paras = new ArrayList<Para>();
		for (int i = 0; i < keys.length; i++) {
			paras.add(new Para(keys[i], values[i]));
		}
		return paras;
	}

	public static String getversionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean isNetworkAvailable(Activity activity) {
		ConnectivityManager manager =
				(ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** True until setFristStart(context, false) (the first-start guide has been seen). */
	public static boolean getFristStart(Context context) {
		return context.getSharedPreferences("fristStart", Context.MODE_PRIVATE).getBoolean("fristStart", true);
	}

	public static void setFristStart(Context context, boolean fristStart) {
		context.getSharedPreferences("fristStart", Context.MODE_PRIVATE).edit()
				.putBoolean("fristStart", fristStart).commit();
	}

	/** Lowercase hex MD5 of the UTF-8 text. */
	public static String getMD5Code(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/** A new order id: the time to the millisecond and four random digits. */
	public static String createOrderid() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())
				+ String.format("%04d", new SecureRandom().nextInt(10000));
	}

	/** The weekday of a "yyyy-MM-dd" date, e.g. "星期一". */
	public static String getWeekStr(String date) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		} catch (ParseException e) {
			return "";
		}
		String[] weeks = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		return weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** An 11-digit mainland mobile number. */
	public static boolean isMobNum(String number) {
		return number.matches("1[3-9]\\d{9}");
	}

	public static boolean isEmail(String email) {
		return email.matches("[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
	}

	/** Sends a text message; handler (may be null) gets SMS_SUCCESS or SMS_FAILURE. */
	public static void sendSms(String phone, String text, Handler handler) {
		int what;
		try {
			SmsManager.getDefault().sendTextMessage(phone, null, text, null, null);
			what = Constant.SMS_SUCCESS;
		} catch (RuntimeException e) {
			what = Constant.SMS_FAILURE;
		}
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	/**
	 * Makes a new six-digit validate code and has the server mail it to email.
	 * handler gets obj "100" (sent), "101" (no such mailbox) or "-1" (failure).
	 */
	public static void sendCodeByEmail(final String email, final Handler handler) {
		Constant.currentsmsvalidatecode = 100000 + new SecureRandom().nextInt(900000);
		final List<Para> paras = setParas(new String[] { "email", "code" },
				new String[] { email, Constant.currentsmsvalidatecode + "" });
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(Constant.NETWORK_ERROR, "-1");
				try {
					String result = request(SEND_CODE_BY_EMAIL, paras, false).trim();
					if (result.equals("100") || result.equals("101")) {
						msg.what = 200;
						msg.obj = result;
					}
				} catch (IOException e) {
					// stays "-1"
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** Forgets the saved login and logs the user out. */
	public static void clearLoginHistory(Context context) {
		context.getSharedPreferences("lastlogin", Context.MODE_PRIVATE).edit().clear().commit();
		Constant.user = null;
	}
}
