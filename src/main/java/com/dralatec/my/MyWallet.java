/*
 * Shows the signed-in user's balance and a paged list of account records fetched from a remote
 * history endpoint. initview posts the first request with only the user id. Once the footer is
 * shown, tapping it posts follow-up requests for five more records starting at currenttotal. Every
 * reply comes back through myhandler, which refreshes the balance stored on Constant.user, appends
 * the parsed records to listdata and rebinds the list. onResume re-reads the balance text from
 * Constant.user, so any balance change stored there while the screen was away shows on return.
 */
package com.dralatec.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dralatec.itravel.HomeTabActivity;
import com.dralatec.itravel.R;
import com.dralatec.tools.AccountData;
import com.dralatec.tools.Constant;
import com.dralatec.tools.CustomProgressDialog;
import com.dralatec.tools.FunctionSource;
import com.dralatec.tools.Para;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyWallet extends Activity implements View.OnClickListener {

	private TextView title;
	private Resources res;
	private TextView remainmoney;
	private ListView list;
	private Myadapter adapter;
	/**
	 * Last balance reported by the server; also copied into Constant.user.
	 */
	private double currentmoney;// 余额
	/**
	 * Collects records across all pages and is never cleared, so each reply appends to what
	 * earlier pages added.
	 */
	private List<AccountData> listdata;
	/**
	 * Count of records received so far; it is also sent as startindex for the next page.
	 */
	private int currenttotal;
	/**
	 * Record count the server reports for the whole history; compared with currenttotal to decide
	 * whether more pages remain.
	 */
	private int total;
	private TextView footer;
	/**
	 * Reassigned on each request; the handler cancels whichever dialog was created last.
	 */
	CustomProgressDialog progressdialog;
	LinearLayout footerParent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mywallet);
		initview();
	}

	private void initview() {
		res = getResources();
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.toptitle);
		title.setText(res.getString(R.string.mywallet));
		LinearLayout.LayoutParams footerparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 100);
		footerparams.gravity = Gravity.CENTER;
		// The footer is inflated once and reused; addfooter attaches it only when the list has no
		// footer yet.
		footerParent = (LinearLayout) LayoutInflater
				.from(getApplicationContext()).inflate(R.layout.footer, null);
		footer = (TextView) footerParent.findViewById(R.id.footercontent);
		footerParent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v("wallet", currenttotal + "  " + total);
				// Taps request more only while records remain; once currenttotal reaches total,
				// taps do nothing.
				if (currenttotal < total) {
					addfooter("加载中...", R.color.normalfontcolor);
					String[] keys = { "userid", "startindex", "partlength" };
					// Page request, e.g. after 5 of 12 records it asks for startindex 5 and
					// partlength 5.
					String[] values = { Constant.user.getUserid(),
							currenttotal + "", 5 + "" };
					List<Para> paras = new ArrayList<Para>();
					paras = FunctionSource.setParas(keys, values);
					progressdialog = CustomProgressDialog
							.createDialog(MyWallet.this);
					progressdialog.show();
					Constant.VersionName = FunctionSource
							.getversionName(getApplicationContext());
					FunctionSource
							.PostData2("http://api.wallet.example:8000/android/getaccounthistory/",
									paras, myhandler);
				}
			}
		});
		remainmoney = (TextView) findViewById(R.id.walletremain);
		remainmoney.setText(Constant.user.getAccountremain() + "");
		findViewById(R.id.pushmoenylayout).setOnClickListener(this);
		list = (ListView) findViewById(R.id.listview);
		listdata = new ArrayList<AccountData>();
		// The first request sends only the user id, so the size of the first page is left to the
		// server.
		String[] keys = { "userid" };
		String[] values = { Constant.user.getUserid() };
		List<Para> paras = new ArrayList<Para>();
		paras = FunctionSource.setParas(keys, values);
		progressdialog = CustomProgressDialog.createDialog(MyWallet.this);
		progressdialog.show();
		Constant.VersionName = FunctionSource
				.getversionName(getApplicationContext());
		FunctionSource.PostData2("http://api.wallet.example:8000/android/getaccounthistory/",
				paras, myhandler);
	}

	/**
	 * Both network errors and replies land here; the dialog is cancelled in either case so it does
	 * not stay on screen.
	 */
	Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == Constant.NETWORK_ERROR) {
				if (progressdialog != null) {
					progressdialog.cancel();
				}
			} else {
				if (progressdialog != null) {
					progressdialog.cancel();
				}
				Log.v("wallet", msg.obj.toString());
				// The reply is a JSON object; result "0" means failure and its message is toasted,
				// while any other value is treated as success.
				JSONTokener jsonParser = new JSONTokener(msg.obj.toString());
				JSONObject response_data;
				try {
					response_data = (JSONObject) jsonParser.nextValue();
					String result = response_data.getString("result");
					String message = response_data.getString("message");
					if (!result.equals("0")) {

						// total and currentmoney are required; if either is missing a
						// JSONException is thrown, caught below and only logged, leaving the list
						// unchanged.
						total = response_data.getInt("total");
						currentmoney = response_data.getDouble("currentmoney");
						Constant.user.setAccountremain(currentmoney);
						remainmoney
								.setText(Constant.user.getAccountremain() + "");
						// accounthistory arrives as a string and is parsed a second time as a JSON
						// array.
						JSONArray array = new JSONArray(
								response_data.getString("accounthistory"));
						for (int i = 0; i < array.length(); i++) {
							AccountData record = new AccountData();
							JSONObject a_data = array.getJSONObject(i);
							record.setDate(a_data.getString("date"));
							record.setState(a_data.getString("state"));
							record.setMoney(a_data.getString("money"));
							record.setPaystyle(a_data.getString("paystyle"));
							record.setType(a_data.getString("type"));
							listdata.add(record);
						}
						// Each reply builds a new adapter over the same growing listdata, so
						// rebinding shows every page loaded so far.
						adapter = new Myadapter(getApplicationContext(),
								listdata);
						// Example: total 12 and a first page of 5 gives currenttotal 5 and the
						// load-more footer; pages of 5 and 2 then bring it to 12 and the
						// all-loaded footer.
						currenttotal += array.length();
						Log.v("wallet", "currenttotal:" + currenttotal);
						// For a total under 4 the footer is dropped first; the checks below still
						// run and can attach it again.
						if (total < 4) {// 三条记录
							removefooter();
						}
						if (currenttotal < total) {
							addfooter("加载更多", R.color.toplayoutbg);
						} else if (currenttotal == total) {
							addfooter("已全部加载完", R.color.toplayoutbg);
						}

						// The adapter is set after addfooter, because on older Android versions
						// addFooterView must come before setAdapter.
						list.setAdapter(adapter);
					} else {
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.v("wallet", e.toString());
				}
			}
		}
	};

	/**
	 * Picks one of two row layouts per record and inflates a fresh row on every call without
	 * reusing convertView.
	 */
	public class Myadapter extends BaseAdapter {

		private List<AccountData> listdata;
		private Context context;

		public Myadapter(Context context, List<AccountData> listdata) {
			this.context = context;
			this.listdata = listdata;
		}

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AccountData data = listdata.get(position);
			View view = null;
			// Type "1" uses the moneyhistory layout; any other type uses moneyhistoryout.
			if (data.getType().equals("1")) {
				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.moneyhistory, null);
			} else {
				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.moneyhistoryout, null);
			}
			TextView date = (TextView) view.findViewById(R.id.date);
			TextView paystate = (TextView) view.findViewById(R.id.paystate);
			TextView money = (TextView) view.findViewById(R.id.money);
			TextView paystyle = (TextView) view.findViewById(R.id.paystyle);
			date.setText(data.getDate());
			// The raw state is shown first and is replaced with a label only for states "1" and
			// "2"; other values stay as received.
			paystate.setText(data.getState());
			if (data.getState().equals("1")) {
				paystate.setText("充值成功");
			} else if (data.getState().equals("2")) {
				paystate.setText("支付成功");
			}
			money.setText("￥" + data.getMoney());
			paystyle.setText(data.getPaystyle());
			return view;
		}
	}

	/**
	 * Returns to HomeTabActivity with the tag extra set to the "my" string and closes this screen,
	 * the same as onBackPressed.
	 */
	public void back(View v) {
		Intent intent = new Intent(getApplicationContext(),
				HomeTabActivity.class);
		intent.putExtra("tag", res.getString(R.string.my));
		startActivity(intent);
		this.finish();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// Only the top-up row is registered with this listener; any other id leaves intent null
		// and nothing starts.
		case R.id.pushmoenylayout:
			intent = new Intent(getApplicationContext(), PushMoney_N.class);
			break;

		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(getApplicationContext(),
				HomeTabActivity.class);
		startActivity(intent.putExtra("tag", res.getString(R.string.my)));
		this.finish();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		remainmoney.setText(Constant.user.getAccountremain() + "");
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Reuses the single footer view: sets its text and colour, makes it visible, and adds it to
	 * the list only when no footer is attached.
	 */
	private void addfooter(String content, int fontcolor) {
		footer.setText(content);
		footer.setTextColor(getResources().getColor(fontcolor));
		footerParent.setVisibility(View.VISIBLE);
		if (list.getFooterViewsCount() == 0) {
			list.addFooterView(footerParent);
		}
	}

	private void removefooter() {
		// Removal is skipped when no footer is attached.
		if (list.getFooterViewsCount() != 0) {
			list.removeFooterView(footerParent);
		}
	}

}
