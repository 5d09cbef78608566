/*
 * Lists usage-guide entries fetched from the server and opens each one in a web view. initView
 * shows a progress dialog and posts the request with agreementHandler. When the JSON "result" is
 * not "0", the handler turns each element of "deal_data" into a ProData (name from "pname", link
 * from "htmlURL"), appends it to listdata and attaches a new Myadapter. Tapping a row starts
 * BaseWebViewActivity with that row's link, and both the back button and the system back key start
 * SetUp and finish.
 */
package com.dralatec.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dralatec.itravel.R;
import com.dralatec.more.BaseWebViewActivity;
import com.dralatec.tools.Constant;
import com.dralatec.tools.CustomProgressDialog;
import com.dralatec.tools.FunctionSource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SettingUsingActivity extends Activity {

	private ListView lv;
	private MySettingData data;
	private Resources res;
	private TextView tvTitle;
	private MySettingData[] datas;
	/**
	 * Created in initView before the request is sent, filled by agreementHandler, and shared by
	 * reference with Myadapter.
	 */
	private List<ProData> listdata;
	CustomProgressDialog progressdialog;
	private Myadapter adapter;
	Handler agreementHandler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// On a network error only the dialog is closed, so the list stays empty.
			if (msg.what == Constant.NETWORK_ERROR) {
				if (progressdialog != null) {
					progressdialog.cancel();
				}
			} else {
				if (progressdialog != null) {
					progressdialog.cancel();
				}
				JSONTokener jsonParser = new JSONTokener(msg.obj.toString());
				try {
					JSONObject response_data = (JSONObject) jsonParser
							.nextValue();
					String result = response_data.getString("result");
					// Result "0" leaves the list empty; any other value is handled as success.
					if (!result.equals("0")) {
						// deal_data is read as a string and parsed again, which works whether the
						// reply holds a JSON array or its text.
						JSONArray array = new JSONArray(
								response_data.getString("deal_data"));
						for (int i = 0; i < array.length(); i++) {
							ProData pd = new ProData();
							pd.setProname(array.getJSONObject(i).getString(
									"pname"));

							pd.setProurl(array.getJSONObject(i).getString(
									"htmlURL"));
							listdata.add(pd);
						}
						// A new adapter is set only after all items are added, so the list draws
						// with every entry at once.
						adapter = new Myadapter(listdata);
						lv.setAdapter(adapter);
					}
				} catch (JSONException e) {
					// A parse error partway through keeps the entries already added to listdata
					// but sets no adapter.
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
	}

	private void initView() {
		progressdialog = CustomProgressDialog.createDialog(this);
		listdata = new ArrayList<ProData>();
		res = getResources();
		lv = (ListView) findViewById(R.id.lvMySetting);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.toptitle);
		tvTitle.setText(res.getString(R.string.str_my_setting_using));
		Constant.VersionName = FunctionSource
				.getversionName(getApplicationContext());
		// No parameters are sent; the reply is handled by agreementHandler.
		FunctionSource.PostData("http://api.service.example:8000/get_deal_json_item/",
				null, agreementHandler);
		// Shown after the post call; the handler cancels it on both outcomes.
		progressdialog.show();
	}

	public void back(View v) {

		// Returns by starting SetUp explicitly and finishing this screen; onBackPressed does the
		// same.
		Intent intent = new Intent(getApplicationContext(), SetUp.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {

		Intent intent = new Intent(this, SetUp.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Adapter over the ProData list; getItem returns the link string, not the ProData.
	 */
	private class Myadapter extends BaseAdapter {

		private List<ProData> data;

		public Myadapter(List<ProData> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position).prourl;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.activity_setting_data, null);
			TextView tvDec = (TextView) view.findViewById(R.id.tvDec);
			tvDec.setText(data.get(position).getProname());
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SettingUsingActivity.this,
							BaseWebViewActivity.class);
					// Passes the row's link as "url" and the fixed "index" value "useintroduct" to
					// BaseWebViewActivity.
					startActivity(intent.putExtra("url",
							data.get(position).getProurl()).putExtra("index",
							"useintroduct"));

				}
			});
			return view;
		}

	}

	/**
	 * Name and link of one guide entry, as parsed from deal_data.
	 */
	private class ProData {
		private String proname;
		private String prourl;

		public String getProname() {
			return proname;
		}

		public void setProname(String proname) {
			this.proname = proname;
		}

		public String getProurl() {
			return prourl;
		}

		public void setProurl(String prourl) {
			this.prourl = prourl;
		}

	}

}
