/*
 * Shows the user's stored parking lots as a refreshable list and lets them mark lots for deletion
 * or clear them all. Every request goes through FunctionSource.PostData2, and one of three
 * Handlers parses the JSON reply. In each reply, result "0" and Constant.signfailure only show the
 * server message, and any other value counts as success. storedatalist and deletelistarray are
 * parallel by index, and the deleteMode flag is shared by the click listeners and the adapter's
 * row rendering. A successful delete does not edit rows locally; it refetches the list through
 * handler, and that reply resets the selection state.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dralatec.itravel.HomeTabActivity;
import com.dralatec.itravel.R;
import com.dralatec.park.LotsList;
import com.dralatec.park.ParkDetail;
import com.dralatec.tools.Constant;
import com.dralatec.tools.CustomProgressDialog;
import com.dralatec.tools.FunctionSource;
import com.dralatec.tools.Para;
import com.dralatec.tools.StoreParkData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyStore extends Activity {
	/**
	 * Refreshable list view whose row positions sit one above the data index, so clicks subtract
	 * one.
	 */
	private LotsList storelist;
	/**
	 * Replaced by a new list on each successful fetch; the adapter built in handler holds this
	 * same reference.
	 */
	private List<StoreParkData> storedatalist;
	private CustomProgressDialog progressdialog;
	/**
	 * Set by the refresh listener so that handler ends the refresh indicator after a successful
	 * parse.
	 */
	private boolean isrefresh;
	private TextView toptitle;
	private Resources res;
	private StoreAdapter storeAdapter;
	private Button deletebtn;
	private Button clearbtn;
	private LinearLayout deletelayout;
	private TextView delete;
	/**
	 * Read by getView and the item click listener; handler clears it on any reply that is not a
	 * network error.
	 */
	private boolean deleteMode;
	/**
	 * One mark flag per lot, indexed like storedatalist and rebuilt to all false on each fetch.
	 */
	private List<Boolean> deletelistarray;
	/**
	 * Number of marked lots, recounted from scratch on each row click in delete mode.
	 */
	private int deletecount;

	/**
	 * Handles the clear-all reply; on success it empties the list in place rather than refetching
	 * it.
	 */
	Handler handler_clear = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == Constant.NETWORK_ERROR) {
				if (progressdialog != null) {
					progressdialog.cancel();
				}
				Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT)
					.show();
			} else {
				if (progressdialog != null) {
					progressdialog.cancel();
				}
				String ret_json = msg.obj.toString();
				Log.v("store", "ret_json:" + ret_json);
				JSONTokener jsonParser = new JSONTokener(ret_json);
				try {
					JSONObject response_data =
						(JSONObject) jsonParser.nextValue();
					String result = response_data.getString("result");
					String message = response_data.getString("message");
					// Both failure codes leave the list and delete controls untouched and only
					// show the message.
					if (result.equals("0")) {
						Toast.makeText(getApplicationContext(), message,
							Toast.LENGTH_SHORT).show();
					} else {
						if (result.equals(Constant.signfailure + "")) {
							Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
							deletelayout.setVisibility(View.GONE);
							delete.setVisibility(View.GONE);
							// Clearing the list the adapter already holds and notifying it empties
							// the display without a new adapter.
							storedatalist.clear();
							storeAdapter.notifyDataSetChanged();
							findViewById(R.id.emptytext)
								.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Handles the delete reply; on success it refetches the whole list instead of removing rows
	 * locally.
	 */
	Handler handler_delete = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == Constant.NETWORK_ERROR) {
				if (progressdialog != null) {
					progressdialog.cancel();
				}
				Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT)
					.show();
			} else {
				if (progressdialog != null) {
					progressdialog.cancel();
				}
				String ret_json = msg.obj.toString();
				JSONTokener jsonParser = new JSONTokener(ret_json);
				try {
					JSONObject response_data =
						(JSONObject) jsonParser.nextValue();
					String result = response_data.getString("result");
					String message = response_data.getString("message");
					if (result.equals("0")) {
						Toast.makeText(getApplicationContext(), message,
							Toast.LENGTH_SHORT).show();
					} else {
						if (result.equals(Constant.signfailure + "")) {
							Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
							Constant.VersionName =
								FunctionSource
									.getversionName(getApplicationContext());
							FunctionSource
								.PostData2(
									"http://app.parking.example:8000/android/getstorepark/",
									null, handler);
							// Resetting the toggle label matters because the click listener picks
							// the mode by comparing this text.
							deletelayout.setVisibility(View.GONE);
							delete.setText(res.getString(R.string.delete));
							deletecount = 0;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Handles the list fetch, used for the first load, for pull refresh and after a delete.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == Constant.NETWORK_ERROR) {
				if (progressdialog != null) {
					progressdialog.cancel();
				}
				// A network failure only stops the refresh indicator; the current rows stay as
				// they are and no toast is shown.
				storelist.onRefreshComplete();
			} else {
				// Cleared before parsing, so even a failure reply leaves the screen out of delete
				// mode.
				deleteMode = false;

				if (progressdialog != null) {
					progressdialog.cancel();
				}
				String ret_json = msg.obj.toString();
				Log.v("store", "ret_json:" + ret_json);
				JSONTokener jsonParser = new JSONTokener(ret_json);
				try {
					JSONObject response_data =
						(JSONObject) jsonParser.nextValue();
					String result = response_data.getString("result");
					String message = response_data.getString("message");
					if (result.equals("0")) {
						Toast.makeText(getApplicationContext(), message,
							Toast.LENGTH_SHORT).show();
						storelist.onRefreshComplete();
					} else {
						if (result.equals(Constant.signfailure + "")) {
							Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
						} else {
							String storeinfo =
								response_data.getString("storeinfo");
							// The storeinfo value is read as a string and parsed again into a
							// JSONArray.
							JSONArray array = new JSONArray(storeinfo);
							if (array.length() == 0) {
								findViewById(R.id.emptytext)
									.setVisibility(View.VISIBLE);
							} else {
								findViewById(R.id.emptytext)
									.setVisibility(View.GONE);
							}
							Log.v("storearray",
								"array.size:" + array.length());
							storedatalist = new ArrayList<StoreParkData>();
							storedatalist.clear();
							// Flags are rebuilt in step with the rows, so three lots give [false,
							// false, false] and index i in both lists names the same lot.
							deletelistarray.clear();
							for (int i = 0; i < array.length(); i++) {
								deletelistarray.add(i, false);
								StoreParkData storepark =
									new StoreParkData();
								storepark.setParkname(array.getJSONObject(i)
									.getString("parkname"));
								storepark.setAddress(array.getJSONObject(i)
									.getString("parkaddress"));
								storepark.setParkid(array.getJSONObject(i)
									.getString("parkid"));
								// A remain_space of -1 is stored as is; getView renders it as a
								// fixed placeholder text.
								storepark.setRemainspace(array.getJSONObject(i)
									.getInt("remain_space"));
								storepark.setTotalspace(array.getJSONObject(i)
									.getInt("total_space"));
								storedatalist.add(storepark);
							}
							if (storedatalist.size() > 0) {
								delete.setVisibility(View.VISIBLE);
							} else {
								delete.setVisibility(View.GONE);
							}
							// A new adapter is made for each fetch because storedatalist was just
							// replaced.
							storeAdapter =
								new StoreAdapter(getApplicationContext(),
									storedatalist);
							storelist.setAdapter(storeAdapter);
							if (isrefresh) {
								storelist.onRefreshComplete();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.delete:
					// The toggle's own label is the mode state: showing the delete string means
					// delete mode is off, so a tap turns it on.
					if (delete.getText().toString()
						.equals(res.getString(R.string.delete))) {
						deleteMode = true;
						delete.setText(res.getString(R.string.cancle));
						deletelayout.setVisibility(View.VISIBLE);
						// The clear button shows the total lot count, e.g. four lots give the
						// clear string followed by "(4)".
						clearbtn
							.setText(res.getString(R.string.clear) + "("
								+ storedatalist.size() + ")");
					} else {
						deleteMode = false;
						delete.setText(res.getString(R.string.delete));
						deletelayout.setVisibility(View.GONE);
						deletecount = 0;
						// Resets the first storedatalist.size() flags, which covers them all since
						// both lists are built together.
						for (int i = 0; i < storedatalist.size(); i++) {
							deletelistarray.set(i, false);
						}
					}
					storeAdapter.notifyDataSetChanged();
					break;
				case R.id.deletebtn:
					List<Para> paras = new ArrayList<Para>();
					String parkids = "";
					// Builds comma-separated ids with a trailing comma, e.g. marked lots with ids
					// 7 and 9 give "7,9,".
					for (int i = 0; i < deletelistarray.size(); i++) {
						if (deletelistarray.get(i)) {
							parkids += storedatalist.get(i).getParkid() + ",";
						}
					}
					Para parkidsPara = new Para();
					parkidsPara.setKey("parkids");
					parkidsPara.setValue(parkids);
					paras.add(parkidsPara);
					Log.v("store", parkids);
					// An empty string means nothing is marked, so no request is sent.
					if (parkids.equals("")) {
						Toast.makeText(getApplicationContext(), "没有选择要删除的选项",
							Toast.LENGTH_SHORT).show();
					} else {
						Constant.VersionName =
							FunctionSource
								.getversionName(getApplicationContext());
						FunctionSource
							.PostData2(
								"http://app.parking.example:8000/android/deletestorepark/",
								paras, handler_delete);
						progressdialog =
							CustomProgressDialog.createDialog(MyStore.this);
						progressdialog.show();
					}
					break;
				// Sends the clear request with no parameters and no confirmation step.
				case R.id.clearbtn:
					progressdialog =
						CustomProgressDialog.createDialog(MyStore.this);
					FunctionSource
						.PostData2(
							"http://app.parking.example:8000/android/clearstorepark/",
							null, handler_clear);
					progressdialog.show();
					break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mystore);
		initview();

	}

	/**
	 * Binds the views and listeners, then starts the first fetch behind a progress dialog.
	 */
	private void initview() {
		res = getResources();
		deletelistarray = new ArrayList<Boolean>();
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		toptitle = (TextView) findViewById(R.id.toptitle);
		toptitle.setText(res.getString(R.string.mystore));
		delete = (TextView) findViewById(R.id.delete);
		delete.setOnClickListener(listener);
		storelist = (LotsList) findViewById(R.id.storelist);
		deletelayout = (LinearLayout) findViewById(R.id.deletelayout);
		deletebtn = (Button) findViewById(R.id.deletebtn);
		clearbtn = (Button) findViewById(R.id.clearbtn);
		deletebtn.setOnClickListener(listener);
		clearbtn.setOnClickListener(listener);
		// The version name is refreshed in Constant before each PostData2 call in this class.
		Constant.VersionName =
			FunctionSource.getversionName(getApplicationContext());
		FunctionSource
			.PostData2("http://app.parking.example:8000/android/getstorepark/",
				null, handler);
		progressdialog = CustomProgressDialog.createDialog(this);
		progressdialog.show();
		storelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// list positions are shifted by one header row
				if (deleteMode) {
					// Recounted from zero after each toggle so the button label matches the flags
					// exactly.
					deletecount = 0;

					deletelistarray.set(position - 1,
						!deletelistarray.get(position - 1));
					storeAdapter.notifyDataSetChanged();
					// The label is rewritten on every pass, so only the value after the last flag
					// counts; marks on rows 0 and 2 end as the delete string plus "(2)".
					for (int i = 0; i < deletelistarray.size(); i++) {
						if (deletelistarray.get(i)) {
							deletecount++;
						}
						if (deletecount == 0) {
							deletebtn.setText(res.getString(R.string.delete));
						} else {
							deletebtn.setText(res.getString(R.string.delete)
								+ "(" + deletecount + ")");
						}
					}
				} else {
					// Outside delete mode a tap opens the lot's details, passing the park id from
					// getItem, and closes this screen.
					Intent intent =
						new Intent(getApplicationContext(), ParkDetail.class);
					Bundle bundle = new Bundle();
					bundle.putInt("activityindex", 21);
					intent.putExtras(bundle);
					startActivity(intent.putExtra("parkid",
						storeAdapter.getItem(position - 1)));
					finish();
				}

			}
		});
		// Pull refresh reuses handler, which sees isrefresh and ends the refresh indicator.
		storelist.setonRefreshListener(new LotsList.OnRefreshListener() {

			@Override
			public void onRefresh() {
				progressdialog =
					CustomProgressDialog.createDialog(MyStore.this);
				Constant.VersionName =
					FunctionSource.getversionName(getApplicationContext());
				FunctionSource.PostData2(
					"http://app.parking.example:8000/android/getstorepark/", null,
					handler);
				isrefresh = true;

			}
		});

	}

	/**
	 * Back button handler: returns to HomeTabActivity with the "my" tag, like onBackPressed, and
	 * finishes.
	 */
	public void back(View v) {
		Intent intent = new Intent(this, HomeTabActivity.class);
		intent.putExtra("tag", getResources().getString(R.string.my));
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		Intent intent =
			new Intent(getApplicationContext(), HomeTabActivity.class);
		startActivity(intent.putExtra("tag", res.getString(R.string.my)));
		finish();
	}

	/**
	 * Adapter over one fetched list; it reads the Activity's deleteMode and deletelistarray to
	 * draw the check marks.
	 */
	private class StoreAdapter extends BaseAdapter {
		private Context context;

		private List<StoreParkData> list;
		private LayoutInflater inflater;

		public StoreAdapter(Context context, List<StoreParkData> list) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Returns the lot's park id string rather than the lot object; the item click passes it on
		 * as the parkid extra.
		 */
		@Override
		public String getItem(int position) {
			return list.get(position).parkid;
		}

		@Override
		public long getItemId(int position) {
			// Item ids are not used; clicks work from the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.store_list_item, null);
				holder = new ViewHolder();
				holder.parkname =
					(TextView) convertView.findViewById(R.id.parkname);
				holder.address =
					(TextView) convertView.findViewById(R.id.address);
				holder.remainspace =
					(TextView) convertView.findViewById(R.id.remainspace);
				holder.totalspace =
					(TextView) convertView.findViewById(R.id.totalspace);
				holder.imagecheck =
					(ImageView) convertView.findViewById(R.id.checkimage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The check image's drawable level shows the mark, 1 for marked and 0 for unmarked,
			// and the image is hidden outside delete mode.
			if (deleteMode) {
				if (deletelistarray.get(position)) {
					holder.imagecheck.getDrawable().setLevel(1);
				}
				else {
					holder.imagecheck.getDrawable().setLevel(0);
				}
				holder.imagecheck.setVisibility(View.VISIBLE);
			}
			else {
				holder.imagecheck.setVisibility(View.GONE);
			}
			holder.parkname.setText(list.get(position).getParkname());
			holder.address.setText("地址:"
				+ list.get(position).getAddress());
			// -1 stands for an unknown remaining count and is shown as fixed text instead of a
			// number.
			if (list.get(position).getRemainspace() == -1) {
				holder.remainspace.setText("未知");
			} else {
				holder.remainspace.setText(list.get(position).getRemainspace()
					+ "");
			}
			holder.totalspace
				.setText(list.get(position).getTotalspace() + "");
			return convertView;
		}

		/**
		 * Caches the row's child views in the row tag so recycled rows skip findViewById.
		 */
		public final class ViewHolder {
			TextView parkname;
			TextView address;
			TextView remainspace;
			TextView totalspace;
			ImageView imagecheck;

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking: onResume and onPause calls are made in pairs.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
