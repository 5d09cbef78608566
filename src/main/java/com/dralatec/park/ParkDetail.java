/*
 * Shows one car park's details. onCreate reads the caller code and the park id from the launching
 * Intent, then POSTs the id to the park-info endpoint, and the Handler named handler parses the
 * JSON reply into a fresh ParkDetailData, rebuilds the ExpandListAdapter and fills the header
 * views. Clicks on the list, the header buttons and the retry view branch into sharing, booking,
 * calling, favouriting, loading a neighbouring park or driving navigation. A one-shot AMap
 * location fix fills mStartPoints, each successful park load fills mEndPoints, and the navigation
 * button hands both lists to AMapNavi. Favourite state lives in the store button's drawable level,
 * which the favourite handlers and the park load both set.
 */
package com.dralatec.park;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviLatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.dralatec.home.BookParkSpace;
import com.dralatec.home.NaviActivity;
import com.dralatec.home.ShakeActivity;
import com.dralatec.itravel.HomeTabActivity;
import com.dralatec.itravel.R;
import com.dralatec.my.Login;
import com.dralatec.my.MyStore;
import com.dralatec.tools.BookData;
import com.dralatec.tools.Constant;
import com.dralatec.tools.CustomProgressDialog;
import com.dralatec.tools.FunctionSource;
import com.dralatec.tools.Para;
import com.dralatec.tools.ProductData;
import com.dralatec.tools.RoundPark;
import com.dralatec.tools.TTSController;
import com.dralatec.tools.iTravel_Share;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Of the location, navigation and navigation-view callbacks implemented here, only
 * onLocationChanged(AMapLocation) and onCalculateRouteSuccess do any work; all the others are
 * empty.
 */
public class ParkDetail extends Activity implements OnClickListener,
		AMapLocationListener, AMapNaviListener ,AMapNaviViewListener{
	private ExpandableListView parkdetailexpand;
	private ExpandListAdapter expandadapter;
	private ImageButton store;
	private ImageView telbtn;
	private ImageView navbtn;
	private TextView toptitle;
	private ImageLoader imageLoader;
	private TextView parkdetailline;
	private DisplayImageOptions options;
	private CustomProgressDialog progressdialog;
	private CustomProgressDialog progressdialog_two;
	private TextView address;
	private ImageView parkimage;
	private TextView nameandnum;
	/**
	 * True from initview until onStop or onDestroy; onResume skips its reload while it is true, so
	 * the first resume after onCreate does not fetch the park a second time.
	 */
	private boolean isincreate;
	private NaviLatLng mNaviStart;
	private NaviLatLng mNaviEnd;
	private Resources res;
	private RelativeLayout networkerror;
	/**
	 * Holds at most one point, the latest successful location fix; onLocationChanged clears and
	 * refills it.
	 */
	private ArrayList<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
	/**
	 * Holds at most one point, the coordinates of the park from the last successful load; empty
	 * until then.
	 */
	private ArrayList<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
	/**
	 * Replaced with a new instance on each successful load, so nothing from a previously shown
	 * park carries over.
	 */
	private ParkDetailData parkdata;
	/**
	 * Starts as the Intent's parkid extra and is overwritten when a neighbouring park is tapped,
	 * so reloads, favourites and the next parsed ParkDetailData all use the park currently
	 * requested.
	 */
	private String parkid;
	private LocationManagerProxy mLocationManagerProxy;
	// 当前页面由哪个Activity跳转而(即获取当前页面的Code值)
	private static int mCode = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parkdetail);
		res= this.getResources();
		Bundle bundle = this.getIntent().getExtras();
		processBundle(bundle);
		// 初始化语音配置对象
		TTSController.getInstance(this).startSpeaking();
		initview();
		 Log.v("code", "oncreate");
	}

	/**
	 * Sets up the image loader, views and listeners, then sends the first park-info request; the
	 * reply arrives later on handler, so every view the handler touches is bound before that
	 * request.
	 */
	private void initview() {
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration
				.createDefault(getApplicationContext()));
		// Every missing, empty or failed image falls back to the parkimage drawable; images are
		// cached on disk but not in memory.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.parkimage)
				.showImageForEmptyUri(R.drawable.parkimage)
				.showImageOnFail(R.drawable.parkimage).cacheInMemory(false)
				.cacheOnDisc(true).build();
		isincreate = true;

		// Starts a one-shot location request so a start point can be ready before the navigation
		// button is pressed.
		locationFunction();
	
		// Registers for route results; onDestroy removes this listener through removelistener.
		AMapNavi.getInstance(this).setAMapNaviListener(this);

		parkdata = new ParkDetailData();
		networkerror=(RelativeLayout)findViewById(R.id.networkerror);
		// 返回
		findViewById(R.id.back).setVisibility(View.VISIBLE);

		toptitle = (TextView) findViewById(R.id.toptitle);
		parkdetailline = (TextView) findViewById(R.id.parkdetailline);
		
		toptitle.setText(res.getString(R.string.parkdetail));
		// 收藏
		store = (ImageButton) findViewById(R.id.store);
		store.setVisibility(View.VISIBLE);
		store.setOnClickListener(this);

		navbtn = (ImageView) findViewById(R.id.navbtn);
		telbtn = (ImageView) findViewById(R.id.telbtn);

		parkimage = (ImageView) findViewById(R.id.parkimage);
		nameandnum = (TextView) findViewById(R.id.nameandnum);
		address = (TextView) findViewById(R.id.address);

		navbtn.setOnClickListener(this);
		telbtn.setOnClickListener(this);
		nameandnum.setOnClickListener(this);

		parkid = this.getIntent().getStringExtra("parkid");
		Log.v("parkdetail", "parkid:" + parkid);

		parkdetailexpand = (ExpandableListView) findViewById(R.id.detaillist);
		parkdetailexpand
				.setOnGroupExpandListener(new OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
						// Collapses every other group among positions 0 to 4, so at most one of
						// those five stays open; a group at position 5 or above is never collapsed
						// by this loop.
						for (int i = 0; i < 5; i++) {
							if (groupPosition != i) {
								parkdetailexpand.collapseGroup(i);
							}
						}
					}
				});
		parkdetailexpand.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {

				// Groups 4 and 5 act as buttons: 4 shares the park, 5 starts a space booking.
				// Returning false lets the list still run its default expand and collapse for
				// every group.
				switch (groupPosition) {
				case 4:
					// 分享
					Result_ListView_Adapter.drawableTofile(getResources()
							.getDrawable(R.drawable.itravellogo),
							Result_ListView_Adapter.getSdCacheDir(getApplicationContext())
									+ "itravel.jpg");
					iTravel_Share share = new iTravel_Share(ParkDetail.this);
					share.setTitle("i出行");
					share.setTitleUrl(parkdata.getApppublicurl());
					share.setContent(parkdata.getDescription());
					share.setImagepath(Result_ListView_Adapter.getSdCacheDir(getApplicationContext())
							+ "itravel.jpg");
					share.setSitename("网站名称");
					share.setWechatUrl(parkdata.getApppublicurl());
					share.setSiteUrl(parkdata.getApppublicurl());
					share.show();
					
					break;

				case 5:
					// Booking needs a logged-in user; otherwise a login prompt dialog is shown.
					if (Constant.user != null && Constant.user.isIslogin()) {
						// 直接跳转到办理界面
						if( !parkdata.getMaxremaintime().equals("")
								&&parkdata.getRemainspace()>0){
							Intent intent = new Intent(ParkDetail.this,
									BookParkSpace.class);

							// BookParkSpace is fed through the shared Constant.bookdata, so every
							// field is filled before startActivity; FunctionSource.createOrderid
							// is called again on each attempt.
							Constant.bookdata = BookData
									.getInstance();
							Constant.bookdata
									.setParkname(parkdata.getName());
							Constant.bookdata.setParkaddress(parkdata
									.getAddress());
							Constant.bookdata
									.setParkid(parkdata.getParkid());
							Constant.bookdata.setOrderid(FunctionSource
									.createOrderid());
							Constant.bookdata
									.setPrice(parkdata.getPrice());
							Constant.bookdata.setReservationid(parkdata.
									getReservationid());
							Constant.bookdata.setMaxremaintime(parkdata.getMaxremaintime());
							
							startActivity(intent);
						}else{
							Toast.makeText(getApplicationContext(), "该停车场尚未开通车位预定业务", Toast.LENGTH_SHORT).show();
						}
					} else {
						// 弹出未登录提示框
						final Dialog dialog = new Dialog(ParkDetail.this,
								R.style.mydialog);
						View view = LayoutInflater.from(getApplicationContext())
								.inflate(R.layout.notlogindialog, null);
						dialog.setContentView(view);
						dialog.show();
						TextView cancle = (TextView) view
								.findViewById(R.id.cancle);

						TextView login = (TextView) view
								.findViewById(R.id.gologin);
						OnClickListener ls = new OnClickListener() {

							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.cancle:
									dialog.cancel();
									break;
								case R.id.gologin:
									Intent intent = new Intent(ParkDetail.this,
											Login.class);
									// Passes SKIPINDEX 16 and the park id to Login; unlike the
									// favourite button's prompt, this path brings an existing
									// Login to the front and does not finish this screen.
									intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									intent.putExtra("SKIPINDEX", 16);
									intent.putExtra("parkid", parkdata.getParkid());
									startActivity(intent);
									dialog.cancel();
									break;
								}
							}
						};
						cancle.setOnClickListener(ls);
						login.setOnClickListener(ls);
					}
					break;
				}
				return false;
			}
		});

		// 点击子选项事件
		parkdetailexpand
				.setOnChildClickListener(new OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Which group lists neighbouring parks depends on isjoin: group 3 for
						// networked parks, group 1 otherwise; each child of that group is read as
						// a park id string.
						if (parkdata.isIsjoin() == true) {
							if(groupPosition==3){
							     // 相邻停车场点击事件
								String pid=(String)expandadapter.getChild(3, childPosition);//获取停车场id
								// parkid is switched before the request so handler stores the new
								// id in the reloaded ParkDetailData and later reloads or
								// favourites target the tapped park.
								parkid=pid;
								List<Para> paras = new ArrayList<Para>();
								Para pa = new Para();
								pa.setKey("parkid");
								pa.setValue(pid);
								paras.add(pa);
								progressdialog_two = CustomProgressDialog.createDialog(ParkDetail.this);
								progressdialog_two.show();
								Constant.VersionName = FunctionSource.getversionName(getApplicationContext());
								FunctionSource
								.PostData2("http://app.carpark.example:8000/android/getparkallinfo/",
										paras, handler);
							}
						} else {
							if(groupPosition==1){
								// 周边停车场点击事件
								String pid=(String)expandadapter.getChild(1, childPosition);
								parkid=pid;
								List<Para> paras = new ArrayList<Para>();
								Para pa = new Para();
								pa.setKey("parkid");
								pa.setValue(pid);
								paras.add(pa);
								progressdialog_two = CustomProgressDialog.createDialog(ParkDetail.this);
								progressdialog_two.show();
								FunctionSource
								.PostData2("http://app.carpark.example:8000/android/getparkallinfo/",
										paras, handler);
							}
						}
						// Consumes every child click, including those in groups that trigger
						// nothing.
						return true;
					}
				});

		// 获取该停车场所有信息
		List<Para> paras = new ArrayList<Para>();
		// The only parameter is parkid; the reply goes to handler, which either fills the screen
		// or shows the network error view.
		Para pa = new Para();
		pa.setKey("parkid");
		pa.setValue(parkid);
		paras.add(pa);
		progressdialog_two = CustomProgressDialog.createDialog(this);
		progressdialog_two.show();
		Constant.VersionName = FunctionSource.getversionName(getApplicationContext());
		FunctionSource.PostData2(
				"http://app.carpark.example:8000/android/getparkallinfo/", paras,
				handler);
		
		networkerror.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 获取该停车场所有信息
				List<Para> paras = new ArrayList<Para>();
				Para pa = new Para();
				pa.setKey("parkid");
				pa.setValue(parkid);
				paras.add(pa);
				// Retries only when a network is available; otherwise nothing is sent and the
				// error view stays visible.
				if(FunctionSource.isNetworkAvailable(ParkDetail.this)){
					progressdialog_two = CustomProgressDialog.createDialog(ParkDetail.this);
					progressdialog_two.show();
					Constant.VersionName = FunctionSource.getversionName(getApplicationContext());
					FunctionSource.PostData2(
							"http://app.carpark.example:8000/android/getparkallinfo/", paras,
							handler);
					networkerror.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Routes by mCode: 3 opens the home tabs on the park tab, 33 the park search, 0 the home tabs
	 * on the home tab with clear-top, 4 the shake screen, 21 the stored-parks list; any other
	 * value, such as the initial -1, only finishes. For example, a caller passing extras without
	 * activityindex leaves mCode 0, because Bundle.getInt defaults to 0, so back leads to the home
	 * tab.
	 */
	public void back(View v) {
		Log.v("TAG", "the mCode is " + mCode);
		if (mCode == 3) {
			Intent intent = new Intent(this, HomeTabActivity.class);
			intent.putExtra("tag", this.getResources().getString(R.string.park));
			startActivity(intent);
			
		}  else if (mCode == 33) {
			Intent intent = new Intent(this, ParkSearch.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			
		} else if (mCode == 0) {
			Intent intent = new Intent(this, HomeTabActivity.class);
			intent.putExtra("tag", this.getResources()
					.getString(R.string.home));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (mCode == 4) {
			Intent intent = new Intent(this, ShakeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		} else if (mCode == 21) {
			Intent intent = new Intent(this, MyStore.class);
			startActivity(intent);
		}
		Log.v("code", mCode + "");
		// Finishes in every case, so this screen is not kept below the one just started.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navbtn:
			// Asks for another fix, but the route below uses whatever start point is already in
			// mStartPoints; the new fix only arrives later through onLocationChanged.
			locationFunction();
			// On success AMapNavi calls onCalculateRouteSuccess, which opens NaviActivity.
			AMapNavi.getInstance(this).calculateDriveRoute(
					mStartPoints, mEndPoints, null,
					AMapNavi.DrivingDefault);
			break;

		case R.id.telbtn:
			// Reuses the login-prompt layout as a call confirmation: the picture is hidden, the
			// message shows the park's phone number and the confirm button is relabelled to dial.
			final Dialog dialog2 = new Dialog(ParkDetail.this, R.style.mydialog);
			View view2 = LayoutInflater.from(this).inflate(
					R.layout.notlogindialog, null);
			dialog2.setContentView(view2);
			dialog2.show();
			TextView cancle2 = (TextView) view2.findViewById(R.id.cancle);

			TextView login2 = (TextView) view2.findViewById(R.id.gologin);
			TextView alarmtext=(TextView)view2.findViewById(R.id.alarmtext);
			 alarmtext.setText("本停车场电话为："+this.parkdata.getTel());
			 ImageView image=(ImageView)view2.findViewById(R.id.image);
			 image.setVisibility(View.GONE);
			login2.setText("拨号");
			OnClickListener ls2 = new OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.cancle:
						dialog2.cancel();
						break;
					case R.id.gologin:
						dialog2.cancel();
						  new Thread() {

							@Override
							public void run() {
								super.run();
								// ACTION_CALL places the call directly instead of only opening the
								// dialer.
								Intent intent = new Intent(
										Intent.ACTION_CALL,
										Uri.parse("tel:" + parkdata.getTel()));
								startActivity(intent);
							}
						}.start();
						break;
					}
				}
			};
			cancle2.setOnClickListener(ls2);
			login2.setOnClickListener(ls2);
			break;

		case R.id.store:
			if (Constant.user != null && Constant.user.isIslogin()) {
				ArrayList<Para> paralist;
				// The drawable level doubles as favourite state: level 0 sends a store request,
				// any other level sends a delete request.
				if (store.getDrawable().getLevel() == 0) {
					// 发起收藏请求
				
					progressdialog = CustomProgressDialog.createDialog(this);
					progressdialog.show();

					paralist = new ArrayList<Para>();
					// The store request sends username, park id and password; myhandler handles
					// the reply.
					String[] keys = new String[] { "username", "parkid",
							"password" };
					String[] values = new String[] { Constant.user.getUsername(),
							parkid, Constant.user.getPasswd() };
					List<Para> paras = FunctionSource.setParas(keys, values);
					Constant.VersionName = FunctionSource.getversionName(getApplicationContext());
					FunctionSource.PostData2(
							"http://app.carpark.example:8000/android/storepark/",
							paras, myhandler);
				} else {

					paralist = new ArrayList<Para>();
					// The delete request sends only the current park id under the key parkids;
					// handler_delete handles the reply.
					String[] keys = new String[] { "parkids" };
					String[] values = new String[] { parkid };
				
					progressdialog = CustomProgressDialog.createDialog(this);
					progressdialog.show();
					List<Para> paras = FunctionSource.setParas(keys, values);
					FunctionSource
							.PostData2(
									"http://app.carpark.example:8000/android/deletestorepark/",
									paras, handler_delete);
				}
			} else {
				// 弹出未登录提示框
				final Dialog dialog = new Dialog(ParkDetail.this,
						R.style.mydialog);
				View view = LayoutInflater.from(this).inflate(
						R.layout.notlogindialog, null);
				dialog.setContentView(view);
				dialog.show();
				TextView cancle = (TextView) view.findViewById(R.id.cancle);

				TextView login = (TextView) view.findViewById(R.id.gologin);
				OnClickListener ls = new OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.cancle:
							dialog.cancel();
							break;
						case R.id.gologin:
							Intent intent = new Intent(ParkDetail.this,
									Login.class);
							intent.putExtra("SKIPINDEX", 16);
							intent.putExtra("parkid", parkid);
							startActivity(intent);
							dialog.cancel();
							// Unlike the booking prompt, this path finishes the screen after
							// opening Login.
							finish();
							break;
						}
					}
				};
				cancle.setOnClickListener(ls);
				login.setOnClickListener(ls);
			}
			break;
		}

	}

	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onLocationChanged(AMapLocation amaplocation) {
		// Only a fix with error code 0 replaces the start point; a null or failed fix leaves the
		// previous point, or an empty list, in place.
		if (amaplocation != null) {
			if (amaplocation.getAMapException().getErrorCode() == 0) {
				// 获取位置信息，作为导航起点
				mNaviStart = new NaviLatLng(
						amaplocation.getLatitude(),
						amaplocation.getLongitude());
				mStartPoints.clear();
				mStartPoints.add(mNaviStart);
			}
		}
	}
	
	

	/**
	 * Handles the store-favourite reply and cancels the progress dialog on both paths. Result "1"
	 * marks the button stored by setting level 1; results "0" and "2" only show the server's
	 * message; other results show nothing; a reply that is not valid JSON or lacks result or
	 * message shows a generic server-or-network error toast.
	 */
	Handler myhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == Constant.NETWORK_ERROR) {

				if (progressdialog != null) {
					progressdialog.cancel();
				}
				Toast.makeText(getApplicationContext(), "收藏失败",
						Toast.LENGTH_SHORT).show();
			} else {
				if (progressdialog != null) {
					progressdialog.cancel();
				}
				String ret_json = msg.obj.toString();
				JSONTokener jsonParser = new JSONTokener(ret_json);
				try {
					JSONObject response_data = (JSONObject) jsonParser
							.nextValue();
					String result = response_data.getString("result");
					String message = response_data.getString("message");
					Log.v("store", ret_json);
					if (result.equals("0")) {
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					} else if (result.equals("2")) {
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					} else if (result.equals("1")) {
						store.getDrawable().setLevel(1);
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Log.v("storepark", e.toString());
					Toast.makeText(getApplicationContext(), "服务器或网络异常",
							Toast.LENGTH_SHORT).show();

				}
			}
		}
	};

	// 删除收藏停车场
	Handler handler_delete = new Handler() {

		// Cancels the dialog before checking what, so it closes on every reply. Only messages
		// whose what is 0x00c8 are parsed; result "2" sets the button back to level 0 with a
		// success toast, while any other result or a parse failure changes nothing and shows
		// nothing.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.v("yuan", msg.obj.toString());
			if (progressdialog != null) {
				progressdialog.cancel();
			}
			if (msg.what == 0x00c8) {

				JSONTokener jsonParser = new JSONTokener(msg.obj.toString());
				try {
					JSONObject response_data = (JSONObject) jsonParser
							.nextValue();
					String result = response_data.getString("result");
					String message = response_data.getString("message");
					if (result.equals("2")) {
						Toast.makeText(ParkDetail.this, "取消收藏成功",
								Toast.LENGTH_SHORT).show();
						store.getDrawable().setLevel(0);
					}

				} catch (JSONException e) {
					e.printStackTrace();

				}
			}
		}
	};

	/**
	 * Handles every park-info reply, whether from the first load, a retry, a resume or a neighbour
	 * tap. A network error or result "0" shows the retry view; result "1" rebuilds the whole
	 * screen. Any exception while parsing, such as a missing key or a non-numeric count, also
	 * shows the retry view.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.v("yuan", msg.obj.toString());
			if (msg.what == Constant.NETWORK_ERROR) {
				if (progressdialog_two != null) {
					progressdialog_two.cancel();
				}
				networkerror.setVisibility(View.VISIBLE);
			} else if (msg.what == 0x00c8) {
				String ret_json = msg.obj.toString();
				JSONTokener jsonParser = new JSONTokener(ret_json);
				try {
					JSONObject response_data = (JSONObject) jsonParser
							.nextValue();
					String result = response_data.getString("result");
					Log.v("parkdetail", "ret_json:" + ret_json);
					Log.v("parkdetail", "result:" + result);
					if (result.equals("0")) {
						if (progressdialog_two != null) {
							progressdialog_two.cancel();
						}
						networkerror.setVisibility(View.VISIBLE);
					} else if (result.equals("1")) {

						// Starting from a new ParkDetailData means the cross, rent and neighbour
						// lists of a previous park do not survive when the new reply lacks them.
						if (parkdata != null) {
							parkdata = null;
							parkdata = new ParkDetailData();
						}
						Log.v("parkdetail", result);
						// 设置app推广的URL
						parkdata.setApppublicurl(response_data
								.getString("downloadurl"));
						parkdata.setDescription(response_data
								.getString("description"));
						// The id comes from the field parkid rather than the reply, so that field
						// must already hold the requested id.
						parkdata.setParkid(parkid);
						parkdata.setName(response_data.getString("park_name"));
						parkdata.setTotalspace(response_data.getInt("totalspace"));
						parkdata.setClassification(response_data
								.getString("park_classification"));
						parkdata.setType(response_data.getString("park_type"));
						parkdata.setReservationid(response_data.getString("reservationid"));
						parkdata.setMaxremaintime(response_data.getString("maxremaintime"));
						parkdata.setPrice(response_data.getString("price"));
						parkdata.setRemainspace(response_data
								.getInt("remainspace"));
						parkdata.setAddress(response_data
								.getString("park_address"));
						parkdata.setTel(response_data
								.getString("phone"));

						parkdata.setChargedescribe(response_data
								.getString("chargedescribe"));
						// setLonglatitude receives the longitude value; mNaviEnd below pairs it
						// with the latitude.
						parkdata.setLonglatitude(response_data
								.getDouble("longitude"));
						parkdata.setLatitude(response_data
								.getDouble("latitude"));
						parkdata.setImageurl(response_data
								.getString("imageurl"));
						
						parkdata.setIsstore(response_data
								.getInt("isstore"));
						
							parkdata.setOpentime(response_data
									.getString("opentime"));
						
						// isjoin 1 marks a networked park; any other value hides the phone button
						// and the divider line, and the adapter and header switch to their
						// non-networked form.
						int isjoin = response_data.getInt("isjoin");
						if (isjoin == 1) {
							parkdata.setIsjoin(true);
						} else {
							parkdata.setIsjoin(false);
							telbtn.setVisibility(View.GONE);
							parkdetailline.setVisibility(View.GONE);
						}
						// parkcross is read as text and parsed into an array; p_type "1" becomes
						// the night-card label, "2" the day-card label, and any other value is
						// kept as sent.
						if (response_data.getInt("crossnum") == 1) {
							// 存在错时停车信息
							List<ProductData> crosslist = new ArrayList<ProductData>();
							String crossdata = response_data
									.getString("parkcross");
							JSONArray crossarray = new JSONArray(crossdata);
							for (int i = 0; i < crossarray.length(); i++) {
								ProductData pd = new ProductData();
								pd.setName("错时停车");
								Log.v("yuanjc", pd.getName());
								String t = crossarray.getJSONObject(i).getString(
										"p_type");
								if (t.equals("1")) {
									t = "夜间卡";
								} else if (t.equals("2")) {
									t = "日间卡";
								}
								Log.v("parkdetail", "test2");
								pd.setType(t);
								pd.setPrice(crossarray.getJSONObject(i)
										.getString("p_price"));
								pd.setBegindate(crossarray.getJSONObject(i)
										.getString("begin_date"));
								pd.setEnddate(crossarray.getJSONObject(i)
										.getString("end_date"));
								pd.setBegintime(crossarray.getJSONObject(i)
										.getString("begin_time"));
								pd.setEndtime(crossarray.getJSONObject(i)
										.getString("end_time"));
								// total_num and pay_num go through Integer.parseInt, so a
								// non-numeric value throws and lands in the catch below.
								pd.setTotalnum(Integer.parseInt(crossarray
										.getJSONObject(i)
										.getString("total_num")));
								pd.setPaynum(Integer.parseInt(crossarray
										.getJSONObject(i).getString("pay_num")));
								pd.setProductid(crossarray.getJSONObject(i)
										.getString("productid"));
								Log.v("parkdetail,pid", pd.getProductid());
								crosslist.add(pd);
							}
							parkdata.setParkcrosslsit(crosslist);
						}
						// Same shape as the cross list; p_type "1" to "4" map to the month,
						// quarter, half-year and year card labels, and other values stay
						// unchanged.
						if (response_data.getInt("rentnum") == 1) {
							// 停车场有租金信息
							List<ProductData> rentlist = new ArrayList<ProductData>();
							String rentsdata = response_data
									.getString("parkrents");
							JSONArray rentarray = new JSONArray(rentsdata);
							for (int i = 0; i < rentarray.length(); i++) {
								ProductData pd = new ProductData();
								pd.setName(rentarray.getJSONObject(i)
										.getString("p_name"));
								Log.v("yuanjc", pd.getName());
								String t = rentarray.getJSONObject(i).getString(
										"p_type");
								if (t.equals("1")) {
									t = "月卡";
								} else if (t.equals("2")) {
									t = "季卡";
								} else if (t.equals("3")) {
									t = "半年卡";
								} else if (t.equals("4")) {
									t = "年卡";
								}

								pd.setType(t);
								pd.setPrice(rentarray.getJSONObject(i)
										.getString("p_price"));
								pd.setBegindate(rentarray.getJSONObject(i)
										.getString("begin_date"));
								pd.setEnddate(rentarray.getJSONObject(i)
										.getString("end_date"));
								pd.setBegintime(rentarray.getJSONObject(i)
										.getString("begin_time"));
								pd.setEndtime(rentarray.getJSONObject(i)
										.getString("end_time"));
								pd.setTotalnum(Integer.parseInt(rentarray
										.getJSONObject(i)
										.getString("total_num")));
								pd.setPaynum(Integer.parseInt(rentarray
										.getJSONObject(i).getString("pay_num")));
								pd.setProductid(rentarray.getJSONObject(i)
										.getString("productid"));

								rentlist.add(pd);
							}
							parkdata.setParkrentlist(rentlist);
						}
						
						// Neighbouring parks keep only id, name and remaining space count for each
						// entry.
						if(response_data.getInt("roundparknum")==1){
							List<RoundPark> roundparklist=new ArrayList<RoundPark>();
							String roundparks=response_data.getString("roundparks");
							JSONArray rparkarray=new JSONArray(roundparks);
							for (int i = 0; i < rparkarray.length(); i++) {
								RoundPark rpark=new RoundPark();
								rpark.setParkid(rparkarray.getJSONObject(i).getString("r_parkid"));
								rpark.setParkname(rparkarray.getJSONObject(i).getString("r_park_name"));
								rpark.setRemainspace(rparkarray.getJSONObject(i).getInt("r_remain_space"));
								roundparklist.add(rpark);
							}
							parkdata.setRoundparks(roundparklist);
						}
						Log.v("parkdetail", "test1");
						if (expandadapter != null) {
							expandadapter = null;
						}
						// The adapter is rebuilt on each load because its layout depends on isjoin
						// and the data object is new.
						expandadapter = new ExpandListAdapter(
								ParkDetail.this, parkdata.isIsjoin(), parkdata);
						parkdetailexpand.setAdapter(expandadapter);
						// Networked parks show total capacity in the header, for example a park
						// named A with totalspace 120 shows A(120 followed by the parkspace string
						// and a closing bracket); others show a not-networked marker.
						if (parkdata.isIsjoin() == true) {
							nameandnum.setText(parkdata.getName() + "("
									+ parkdata.getTotalspace()+res.getString(R.string.parkspace) + ")");
						} else {
							nameandnum.setText(parkdata.getName() + "("
									+ "未联网" + ")");
						}
						// Syncs the favourite state from isstore: 1 sets level 1, anything else
						// level 0.
						if (parkdata.isstore == 1) {
							store.getDrawable().setLevel(1);
						} else {
							store.getDrawable().setLevel(0);
						}
						address.setText("地址:" + parkdata.getAddress());
						// 加载停车场缩略图
						imageLoader.displayImage(parkdata.getImageurl(),
								parkimage, options);
						// The end point is replaced with this park's coordinates, so the
						// navigation button targets the park loaded last.
						mNaviEnd = new NaviLatLng(
								parkdata.getLatitude(),
								parkdata.getLonglatitude());
						mEndPoints.clear();
						mEndPoints.add(mNaviEnd);
						// The loading dialog closes only once the screen is filled.
						if (progressdialog_two != null) {
							progressdialog_two.cancel();
						}
					}
				} catch (Exception e) {
					Log.v("parkdetail", "e:"+e.toString());
					if (progressdialog_two != null) {
						progressdialog_two.cancel();
					}
					networkerror.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	@Override
	protected void onResume() {

		super.onResume();
		// Requests a fresh one-shot fix on every resume so the navigation start point follows the
		// device's current position.
		locationFunction();
		MobclickAgent.onResume(this);
		// Skips the reload on the resume right after onCreate, which already sent the request;
		// after onStop, coming back fetches the park again so favourite state and free spaces are
		// refreshed.
		if (isincreate == true) {

		} else {
			// 获取该停车场所有信息
			List<Para> paras = new ArrayList<Para>();
			Para pa = new Para();
			pa.setKey("parkid");
			pa.setValue(parkid);
			paras.add(pa);
			progressdialog_two = CustomProgressDialog.createDialog(this);
			progressdialog_two.show();
			Constant.VersionName = FunctionSource.getversionName(getApplicationContext());
			FunctionSource.PostData2(
					"http://app.carpark.example:8000/android/getparkallinfo/",
					paras, handler);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the location proxy, then detaches from AMapNavi so route callbacks no longer reach
		// this destroyed activity.
		mLocationManagerProxy.destroy();
		removelistener();
		isincreate = false;
	} 
	@Override
    public void onBackPressed() {
		// The system back key uses the same mCode routing as the on-screen back button.
		back(null);
    }
	
	/**
	 * Each call fetches the shared proxy and registers this activity for one more single update.
	 */
	private void locationFunction() {
	
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);

        //其中如果间隔时间为-1，则定位只定一次
        mLocationManagerProxy.requestLocationData(
                "lbs", -1, 10, this);
	}
	
	public void removelistener() {
		AMapNavi.getInstance(this)
				.removeAMapNaviListener(this);
	}
	

	/**
	 * Opens navigation with activityindex 1 after a route is found; route failures do nothing
	 * because onCalculateRouteFailure is empty.
	 */
	@Override
	public void onCalculateRouteSuccess() {
		
		// 跳转到导航页面
		Intent intent = new Intent(this, NaviActivity.class);
		Bundle bundle = new Bundle();
		// 停车场详情界面
		bundle.putInt("activityindex", 1);
		intent.putExtras(bundle);
		startActivity(intent);
		
	}


	@Override
	public void onArriveDestination() {
		
	}

	@Override
	public void onArrivedWayPoint(int arg0) {
		
	}

	@Override
	public void onCalculateRouteFailure(int arg0) {
		
	}

	@Override
	public void onEndEmulatorNavi() {
		
	}

	@Override
	public void onGetNavigationText(int arg0, String arg1) {
		
	}

	@Override
	public void onGpsOpenStatus(boolean arg0) {
		
	}

	@Override
	public void onInitNaviFailure() {
		
	}

	@Override
	public void onInitNaviSuccess() {
		
	}

	@Override
	public void onLocationChange(AMapNaviLocation arg0) {
		
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo arg0) {
		
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
		
	}

	@Override
	public void onReCalculateRouteForYaw() {
		
	}

	@Override
	public void onStartNavi(int arg0) {
		
	}

	@Override
	public void onTrafficStatusUpdate() {
		
	}
	@Override
	public void onNaviCancel() {
		
	}

	@Override
	public void onNaviMapMode(int arg0) {
		
	}

	@Override
	public void onNaviSetting() {
		
	}

	@Override
	public void onNaviTurnClick() {
		
	}

	@Override
	public void onNextRoadClick() {
		
	}

	@Override
	public void onScanViewButtonClick() {

	}
	
	private void processBundle(Bundle bundle) {
		// Leaves mCode untouched when the Intent has no extras; when extras exist but lack
		// activityindex, Bundle.getInt returns 0.
		if (bundle != null) {
			mCode = bundle.getInt("activityindex");
			Log.e("TAG", "mCode is" + mCode);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the flag here makes the next onResume reload the park.
		isincreate = false;
	}

	
}
