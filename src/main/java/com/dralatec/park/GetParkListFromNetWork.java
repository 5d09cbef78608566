/*
 * Posts a region, trade circle and type query to a URL, parses the JSON reply into Park objects
 * and reports the outcome to a caller's Handler. post passes the request to
 * FunctionSource.PostData2 together with handle_data. handle_data fills the shared list and then
 * sends what 22 to the parent handler. It sends what 24 instead on a non-200 message, a result of
 * "0" or a JSON error. Read getList only after the 22 message, because each successful reply
 * refills the same list in place.
 */
package com.dralatec.park;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dralatec.tools.FunctionSource;
import com.dralatec.tools.Para;
import com.dralatec.tools.Park;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetParkListFromNetWork {
	private String url;
	private List<String> paras;
	private Handler parentHandler;
	/**
	 * getList returns this same instance, so a reference the caller kept is cleared and refilled
	 * by later replies.
	 */
	private List<Park> list = new ArrayList<Park>();

	public GetParkListFromNetWork(String url, Handler parenthandler,
			Context context) {
		this.url = url;
		this.parentHandler = parenthandler;

	}

	public void post(String regioncode, String tradecircle, String type) {
		List<Para> paras = new ArrayList<Para>();
		paras.add(new Para("regioncode", regioncode));
		paras.add(new Para("tradecircle", tradecircle));
		paras.add(new Para("type", type));
		FunctionSource.PostData2(this.url, paras, handle_data);

	}

	/**
	 * Created as a field initializer, so it binds to the Looper of the thread that constructs this
	 * object, and replies are handled on that thread.
	 */
	Handler handle_data = new Handler() {
		String str;

		@Override
		public void handleMessage(Message msg) {
			Message message = new Message();
			if (msg.what == 200) {
				// A 200 message carries the reply body as a String in obj.
				str = (String) msg.obj;
				try {

					JSONTokener jsonParser = new JSONTokener(str);
					JSONObject response_data = (JSONObject) jsonParser
							.nextValue();
					String result = response_data.getString("result");
					// Both keys are read before result is checked, so a reply without parksinfo
					// goes to the JSONException branch even when result is "0".
					String parksinfo = response_data.getString("parksinfo");

					if (!result.equals("0")) {
						// The list is cleared only on success: a failure reply leaves the previous
						// list in place, and a JSON error part-way through the loop leaves only
						// the parks added before it.
						list.clear();
						JSONArray array = new JSONArray(parksinfo);
						for (int i = 0; i < array.length(); i++) {
							Park park = new Park();

							park.parkname = array.getJSONObject(i).getString(
									"parkname");
							park.longitude = Double.valueOf(array.getJSONObject(
									i).getString("longitude"));
							park.latitude = Double.valueOf(array.getJSONObject(
									i).getString("latitude"));
							park.totalspace = array.getJSONObject(i).getInt(
									"totalspace");
							park.remainspace = array.getJSONObject(i).getInt(
									"remainspace");
							park.classification = array.getJSONObject(i)
									.getString("classification");
							park.tradecircle = array.getJSONObject(i)
									.getString("tradecircle");

							// Only the exact string "1" marks a joined park; any other value gives
							// false.
							if (array.getJSONObject(i).getString("isjoin")
									.equals("1"))
								park.isjoin = true;
							else
								park.isjoin = false;

							park.parkaddress = array.getJSONObject(i)
									.getString("parkaddress");
							park.parkid = array.getJSONObject(i).getString(
									"parkid");
							park.parkimageurl = array.getJSONObject(i)
									.getString("parkimageurl");
							park.parktype = array.getJSONObject(i).getString(
									"parktype");
							park.region = array.getJSONObject(i).getString(
									"region");
							list.add(park);
						}
						message.what = 22;
						GetParkListFromNetWork.this.parentHandler
								.sendMessage(message);

					} else {
						message.what = 24;
						GetParkListFromNetWork.this.parentHandler
								.sendMessage(message);
					}

				} catch (JSONException e) {
					message.what = 24;
					GetParkListFromNetWork.this.parentHandler
							.sendMessage(message);

					e.printStackTrace();
				}

			} else {
				message.what = 24;
				GetParkListFromNetWork.this.parentHandler.sendMessage(message);
			}

		}

	};

	/**
	 * Posts with a null parameter list, so no regioncode, tradecircle or type is sent, and the
	 * reply goes through the same handle_data path.
	 */
	public void post() {
		FunctionSource.PostData2(this.url, null, handle_data);
	}

	public List<Park> getList() {
		return list;
	}

	public void setList(List<Park> list) {
		this.list = list;
	}

}
