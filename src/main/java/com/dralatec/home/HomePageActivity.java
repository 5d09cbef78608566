/*
 * Runs the home map screen of a parking app. It tracks the device position through the AMap
 * location proxy, fetches nearby car parks for the area in view and draws each one as a marker
 * showing its free-space count. A keyword search fills three index-aligned collections
 * (search_result_park, searchResultmarkers and viewPagers), which feed the result list, the
 * swipeable pager and the enlarged highlight marker. Location fixes, marker taps and list buttons
 * write start and end points into mStartPoints and mEndPoints, and isnav decides whether a
 * finished route calculation draws the route or opens turn-by-turn navigation. Server replies for
 * parks, search results, traffic-limit rules and app updates arrive on Handlers that parse JSON
 * and update the views, while an orientation sensor turns the compass image.
 */
package com.dralatec.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.RouteSearch.OnRouteSearchListener;
import com.amap.api.services.route.WalkRouteResult;
import com.umeng.analytics.MobclickAgent;
import com.dralatec.itravel.HomeTabActivity;
import com.dralatec.itravel.R;
import com.dralatec.my.Login;
import com.dralatec.park.ParkDetail;
import com.dralatec.tools.BookData;
import com.dralatec.tools.Constant;
import com.dralatec.tools.CustomProgressDialog;
import com.dralatec.tools.FunctionSource;
import com.dralatec.tools.LigthPark;
import com.dralatec.tools.Para;
import com.dralatec.tools.TTSController;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Registers itself with the map, the location proxy, the navigator, the route search and the
 * sensor manager. Every callback below therefore runs on this one instance and works on the same
 * fields. The listener methods left empty are required by these interfaces.
 */
public class HomePageActivity extends Activity implements LocationSource,
		AMapLocationListener, OnClickListener, OnMarkerClickListener,
		OnInfoWindowClickListener, InfoWindowAdapter, AMapNaviListener,
		OnMapClickListener, OnCameraChangeListener, OnRouteSearchListener,
		SensorEventListener {
	private MapView mapView;
	private AMap aMap;
	private ImageButton location;
	private LocationManagerProxy mAMapLocationManager;
	private OnLocationChangedListener mListener;
	/**
	 * Zoom level used by the zoom buttons and by camera moves to a selected park. Only initmap and
	 * the two zoom buttons change it, so after a pinch gesture the next button press still steps
	 * from the last button value.
	 */
	private float currentzoomlevel;
	private NaviLatLng mNaviStart;
	private NaviLatLng mNaviEnd;
	/**
	 * Start and end lists each hold at most one point, because every writer clears the list before
	 * adding. The start point comes from a location fix or a list button, the end point from a
	 * marker tap or a list button, and both lists are passed to calculateDriveRoute.
	 */
	private ArrayList<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
	private ArrayList<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
	private RouteOverLay mRouteOverLay;
	private PopupWindow window;
	private Button return_to_map;
	/**
	 * Read in onCalculateRouteSuccess: true opens NaviActivity, false draws the calculated path on
	 * the map. Each button sets it before it starts a calculation.
	 */
	private boolean isnav = false;
	private AMapNavi mAMapNavi;
	private LigthPark currentpark;
	private Button trafficlimit;
	private ImageView traffic;
	private FrameLayout searchlayout;
	private EditText searchedit;
	private Marker currentmarker;
	private ImageView searchimage;
	/**
	 * Message code that parkHandler treats as a request to fetch parks again around the current
	 * camera centre.
	 */
	private int TAKETURNS = 0x111;
	/**
	 * Filled by addCustomMarker with marker options that are built but not added to the map.
	 */
	private ArrayList<MarkerOptions> markeroptions = new ArrayList<MarkerOptions>();
	/**
	 * Markers for nearby parks from the getpark replies. parkHandler rebuilds them on each
	 * successful reply, and they are hidden while search results or a driving route are shown.
	 */
	private ArrayList<Marker> markers = new ArrayList<Marker>();
	/**
	 * Index i of searchResultmarkers, search_result_park and viewPagers describe the same park.
	 * The page listener and onMarkerClick depend on this alignment to translate between pages and
	 * markers.
	 */
	private ArrayList<Marker> searchResultmarkers = new ArrayList<Marker>();
	private ArrayList<LigthPark> search_result_park = new ArrayList<LigthPark>();
	private ListView search_result_list;
	private SearchResultAdapter searchResultAdapter = new SearchResultAdapter();
	private FrameLayout search_result_frame;
	private ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter();
	/**
	 * The enlarged marker of the selected park. addHighLightMarker removes the previous one first,
	 * so at most one exists at a time.
	 */
	Marker highLightMarker;
	/**
	 * The plain search-result marker hidden beneath the highlight marker. It is made visible again
	 * when another park is selected, so no park appears twice.
	 */
	private Marker highLightBackHideMarker;
	private DriveRouteResult driveRouteResult;
	private DrivingRouteOverlay drivingRouteOverlay;
	private TextView search_result_input;
	private RouteSearch routeSearch;
	private LinearLayout trafficlayout;
	private InputMethodManager mInputMethodManager;
	private TextView searchtext;
	public TextView sorry;
	private ViewPager pager;
	private ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
	private CustomProgressDialog progressdialog;
	private Resources res;
	RotateAnimation compassAnimation;
	/**
	 * Latest orientation sensor readings. values[0] is the azimuth in degrees.
	 */
	float values[];
	SensorManager sensorManager;
	Sensor sensor;
	ImageView compass;
	private ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page);
		res = getResources();
		mapView = (MapView) findViewById(R.id.map);
		// The map view must be created here before initmap calls getMap on it.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		initmap();
		initview();

	}

	/**
	 * Runs its body only while aMap is null, so listeners and the voice module are set up once per
	 * activity instance.
	 */
	private void initmap() {
		currentzoomlevel = 15;
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setLocationSource(this);
			aMap.setOnMapClickListener(this);
			// With my-location enabled, the map calls activate on this class, which starts
			// location requests.
			aMap.setMyLocationEnabled(true);// 显示定位层并且可以触发定位,默认是flase
			aMap.setMyLocationType(2);// 具体参考选项说明
			aMap.setOnMarkerClickListener(this);
			aMap.setOnInfoWindowClickListener(this);
			aMap.setInfoWindowAdapter(this);
			aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
			aMap.setOnCameraChangeListener(this);
			aMap.getUiSettings().setZoomControlsEnabled(true);
			aMap.getUiSettings().setScaleControlsEnabled(true);
			// The voice controller is made the navigator's listener here. The route buttons later
			// register this activity as the listener.
			TTSController ttsManager = TTSController.getInstance(this);// 初始化语音模块
			ttsManager.init();
			TTSController.getInstance(this).startSpeaking();// 启动语音模块
			AMapNavi.getInstance(this).setAMapNaviListener(ttsManager);// 设置语音模块播报
			mRouteOverLay = new RouteOverLay(aMap, null);// 初始化一个路线覆盖物
			// The camera opens on this fixed point at zoom 13, overriding the zoomTo(15) above,
			// while currentzoomlevel stays 15. The first zoom-in press therefore jumps the view
			// from 13 to 16.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					36.04637257, 103.857748), 13));
		}
	}

	private FrameLayout introducelayout;
	private TextView know;

	private void initview() {

		trafficlayout = (LinearLayout) findViewById(R.id.trafficlayout);
		trafficlayout.setOnClickListener(this);

		// On the first start an introduction overlay covers the screen and the tab bar is hidden.
		// Tapping the "know" view hides the overlay, shows the bar again and stores the flag as
		// false, so the overlay appears only once.
		introducelayout = (FrameLayout) findViewById(R.id.knowlayout);
		if (FunctionSource.getFristStart(getApplicationContext())) {
			HomeTabActivity.bottom.setVisibility(View.GONE);
			introducelayout.setVisibility(View.VISIBLE);
			know = (TextView) findViewById(R.id.know);
			know.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					introducelayout.setVisibility(View.GONE);
					HomeTabActivity.bottom.setVisibility(View.VISIBLE);
					FunctionSource.setFristStart(getApplicationContext(), false);

				}
			});
		}

		compass = (ImageView) findViewById(R.id.compass);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// The orientation sensor is only looked up here. onResume registers it and onPause
		// unregisters it, so the compass stops updating while the screen is paused.
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		// Three default marker icons with hues 240, 0 and 60 on the standard colour wheel.
		giflist.add(BitmapDescriptorFactory.defaultMarker(240f));
		giflist.add(BitmapDescriptorFactory.defaultMarker(0f));
		giflist.add(BitmapDescriptorFactory.defaultMarker(60f));
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.pager);
		sorry = (TextView) findViewById(R.id.sorry);
		location = (ImageButton) findViewById(R.id.location);
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		traffic = (ImageView) findViewById(R.id.traffic);

		trafficlimit = (Button) findViewById(R.id.trafficlimit);
		trafficlimit.setOnClickListener(this);

		searchlayout = (FrameLayout) findViewById(R.id.searchlayout);
		searchedit = (EditText) findViewById(R.id.searchedit);
		searchimage = (ImageView) findViewById(R.id.searchimage);
		searchimage.setOnClickListener(this);
		searchtext = (TextView) findViewById(R.id.search_btn_two);
		// The soft keyboard follows the search box focus: it is shown when the box gains focus and
		// hidden when the box loses it.
		searchedit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					mInputMethodManager.showSoftInput(view, 0);
				} else {
					mInputMethodManager.hideSoftInputFromWindow(
							view.getWindowToken(), 0);
				}
			}
		});
		// The search button label acts as state. An empty box shows the cancel text and drawable
		// level 0, any text shows the search text and level 1. The search_btn_two click compares
		// this label to choose between closing the panel and sending a query, and the searchimage
		// click clears the box only at level 1.
		searchedit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {						
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().equals("")) {
					searchtext.setText(res.getString(R.string.cancle));
					searchimage.getDrawable().setLevel(0);
				} else {
					searchimage.getDrawable().setLevel(1);
					searchtext.setText(res.getString(R.string.search));
				}
			}
		});

		location.setOnClickListener(this);
		findViewById(R.id.zoomplus).setOnClickListener(this);
		findViewById(R.id.zoomadd).setOnClickListener(this);
		findViewById(R.id.shake_btn).setOnClickListener(this);
		findViewById(R.id.search_btn).setOnClickListener(this);
		search_result_list = (ListView) findViewById(R.id.search_result_list);
		search_result_frame = (FrameLayout) findViewById(R.id.search_result_frame);
		search_result_input = (TextView) findViewById(R.id.search_result_input);
		search_result_input.setOnClickListener(this);
		return_to_map = (Button) findViewById(R.id.return_to_map);
		return_to_map.setOnClickListener(this);
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
		searchtext.setOnClickListener(this);
		pager.setAdapter(viewPagerAdapter);
		// Swiping the pager moves the highlight to the park on the new page. It shows the
		// previously hidden result marker, hides the marker at the same index and centres on the
		// park. An out-of-range index would throw, so the pager must never hold more pages than
		// there are results.
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int i) {
				final LigthPark park = search_result_park.get(i);
				final LatLng latng = new LatLng(park.latitude, park.longitude);
				if (highLightBackHideMarker != null) {
					highLightBackHideMarker.setVisible(true);
				}
				highLightBackHideMarker = searchResultmarkers.get(i);
				highLightBackHideMarker.setVisible(false);
				addHighLightMarker(park);
				currentpark = park;
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latng,
						currentzoomlevel));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Replaces the adapter created at field initialisation. The list is bound to this new
		// instance, so every notifyDataSetChanged call goes through the field as reassigned here.
		searchResultAdapter = new SearchResultAdapter();
		search_result_list.setAdapter(searchResultAdapter);
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Forwards the bundle so the map view can restore its own state when onCreate receives it.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("onResume", "onResume");
		mapView.onResume();
		MobclickAgent.onResume(this);
		// Location is requested again on every resume with the map's listener kept from the last
		// activate call. This listener is null only after onDestroy has called deactivate.
		activate(mListener);
		sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		// With a network, the limit rule is fetched on every resume. The update check runs only
		// while the "cancleUpdate" preference is true, which is its default, and tapping the
		// postpone button in the update dialog stores false. Without a network, the limit button
		// shows a no-network label and neither request is sent.
		if (FunctionSource.isNetworkAvailable(this)) {
			FunctionSource.PostData("http://api.parking.example:8000/get_limit_rule/", null,
					limithandler);
			SharedPreferences sp = getSharedPreferences("cancleUpdate", MODE_PRIVATE);
			boolean checkUpdate = sp.getBoolean("cancleUpdate", true);
			if(checkUpdate){
			List<Para> paras = new ArrayList<Para>();
			paras.add(new Para("version_num", FunctionSource.getversionName(this.getApplicationContext())));
			FunctionSource.PostData("http://api.parking.example:8000/get_update_version/"
					,paras , updateHandler);
			}
			
		} else {
			trafficlimit.setText("无网络");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("onPause", "onPause");
		// Cancelling does not store the date that limithandler checks, so an unacknowledged limit
		// reminder appears again on the next resume.
		if (limit_dialog != null) {
			if (limit_dialog.isShowing())
				limit_dialog.cancel();
		}
		mapView.onPause();
		MobclickAgent.onPause(this);
		sensorManager.unregisterListener(this);
		// Closes the search panel and removes the navigation route overlay, but leaves the driving
		// route overlay and any search results on the map.
		if (searchlayout.getVisibility() == View.VISIBLE) {
			searchlayout.setVisibility(View.GONE);
		}
		if (mRouteOverLay != null) {
			mRouteOverLay.removeFromMap();
		}

	}
	/**
	 * Angle last applied to the compass. The next animation starts from it, so successive
	 * rotations continue without a jump.
	 */
	private float lastDegree=0;
	/**
	 * Rotates the compass image about its own centre from lastDegree to degree in 300 ms.
	 * fillAfter keeps the final angle after the animation ends. For example, with lastDegree 10
	 * and degree -30 the image turns from 10 to -30 degrees, and lastDegree becomes -30.
	 */
	private void rotateCompass(float degree)
	{  
	    compassAnimation = new RotateAnimation(lastDegree, degree, 
	      Animation.RELATIVE_TO_SELF, 0.5f, 
	      Animation.RELATIVE_TO_SELF, 0.5f);
	    compassAnimation.setDuration(300);
	    compassAnimation.setFillAfter(true);
	    compass.startAnimation(compassAnimation);
	    lastDegree=degree;	    
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		if (mAMapNavi != null) {
			mAMapNavi.removeAMapNaviListener(this);
		}
		// Clears the map's listener and releases the location proxy, so fixes that arrive later
		// are ignored by the mListener check in onLocationChanged.
		deactivate();
		AMapNavi.getInstance(this).removeAMapNaviListener(this);
		if (currentmarker != null) {
			currentmarker = null;
		}
	}

	/**
	 * Kept as a field so onPause can cancel it and its own button listener can close it.
	 */
	private Dialog limit_dialog;

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationData(
					"lbs", -1, 10, this);
			location.getDrawable().setLevel(0);
		} else {
			mAMapLocationManager.requestLocationData(
					"lbs", -1, 10, this);
			location.getDrawable().setLevel(0);
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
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
	public void onLocationChanged(AMapLocation amapLocation) {

		if (mListener != null && amapLocation != null) {
			// The repeated null test cannot fail here, because the outer condition already
			// requires a non-null fix.
			if (amapLocation != null
					&& amapLocation.getAMapException().getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				mNaviStart = new NaviLatLng(amapLocation.getLatitude(),
						amapLocation.getLongitude());
				mStartPoints.clear();
				mStartPoints.add(mNaviStart);
				Constant.currentlat = amapLocation.getLatitude();
				Constant.currentlng = amapLocation.getLongitude();
				location.getDrawable().setLevel(1);
			} else {
				Log.e("AmapErr", "Location ERR:"
						+ amapLocation.getAMapException().getErrorCode());
				location.getDrawable().setLevel(0);
			}
		}
	}

	/**
	 * One dispatcher for every button registered with this activity, including the popup buttons
	 * wired up in showupwindow. Cases that open another screen only set intent, which is started
	 * once after the switch.
	 */
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// Both views leave the result views and reopen the search panel. They clear the result
		// list and the pages, but the plain result markers stay on the map until the next search
		// removes them.
		case R.id.back:
		case R.id.search_result_input:
			if (highLightMarker != null)
				highLightMarker.remove();
			if (highLightBackHideMarker != null) {
				highLightBackHideMarker.remove();
				highLightBackHideMarker = null;
			}
			search_result_park.clear();
			search_result_frame.setVisibility(View.GONE);
			pager.setVisibility(View.GONE);
			viewPagers.clear();
			searchlayout.setVisibility(View.VISIBLE);

			break;
		// Closes the park popup, removes both route overlays and the highlight. It returns early
		// while the pager is showing, so the result list is only brought back when the user came
		// from the list.
		case R.id.cancle:
			if (window != null) {
				window.dismiss();
				mRouteOverLay.removeFromMap();
				if (drivingRouteOverlay != null)
					drivingRouteOverlay.removeFromMap();
			}
			if (currentmarker != null)
				currentmarker.hideInfoWindow();
			if (highLightMarker != null) {
				highLightMarker.remove();
			}
			if (pager.getVisibility() == View.VISIBLE) {
				return;
			}
			if (search_result_park.size() > 0) {
				search_result_frame.setVisibility(View.VISIBLE);
				search_result_list.setVisibility(View.VISIBLE);
			}
			break;
		// Opens an empty search panel focused for typing. It clears the previous results and any
		// drawn routes before anything new is fetched.
		case R.id.search_btn:
			if (highLightMarker != null)
				highLightMarker.remove();
			searchlayout.setVisibility(View.VISIBLE);
			sorry.setVisibility(View.GONE);
			searchtext.setText(res.getString(R.string.cancle));
			searchedit.setText("");
			searchedit.setFocusable(true);
			searchedit.requestFocus();
			searchedit.setFocusableInTouchMode(true);
			search_result_park.clear();
			searchResultAdapter.notifyDataSetChanged();
			if (mRouteOverLay != null)
				mRouteOverLay.removeFromMap();
			if (drivingRouteOverlay != null)
				drivingRouteOverlay.removeFromMap();

			break;
		case R.id.shake_btn:
			intent = new Intent(getApplicationContext(), ShakeActivity.class);
			break;

		// Drawable level 0 or 1 of the traffic icon is the on or off state of the live-traffic
		// layer, and each tap flips it.
		case R.id.trafficlayout:
			if (traffic.getDrawable().getLevel() == 0) {
				aMap.setTrafficEnabled(true);
				traffic.getDrawable().setLevel(1);
				Toast.makeText(this, "开启实时路况", Toast.LENGTH_SHORT).show();
			} else {
				aMap.setTrafficEnabled(false);
				traffic.getDrawable().setLevel(0);
				Toast.makeText(this, "关闭实时路况", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.trafficlimit:
			intent = new Intent(getApplicationContext(),
					TrafficLimitActivity.class);
			break;
		// zoomadd steps in by one level and zoomplus steps out by one, each clamped to the map's
		// limits. For example, at 15 a zoomadd tap moves to 16 unless 15 is already the maximum.
		case R.id.zoomadd:
			if (aMap != null) {
				if (currentzoomlevel < aMap.getMaxZoomLevel()) {
					currentzoomlevel++;
				}
				setZoomLevel(currentzoomlevel);
			}
			break;
		case R.id.zoomplus:
			if (aMap != null) {
				if (currentzoomlevel > aMap.getMinZoomLevel()) {
					currentzoomlevel--;
				}
				setZoomLevel(currentzoomlevel);
			}
			break;
		// Returns to zoom 15 and asks for a fresh fix. The camera then follows the map's location
		// layer.
		case R.id.location:
			aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
			activate(mListener);
			break;
		// Level 1 means the box holds text. Clearing the box runs the text watcher, which sets
		// level 0 again.
		case R.id.searchimage:
			if (searchimage.getDrawable().getLevel() == 1) {
				searchedit.setText("");
				sorry.setVisibility(View.GONE);
			}
			break;
		// The old results, pages, result markers and highlight are always discarded first. The
		// label then decides the action: with the cancel text it closes the panel and shows the
		// nearby markers again; otherwise it needs a known device position and posts keyword,
		// longitude and latitude, with the reply going to searchResultHandler.
		case R.id.search_btn_two:
			pager.setVisibility(View.GONE);
			if (sorry.getVisibility() == View.VISIBLE) {
				sorry.setVisibility(View.GONE);
			}
			viewPagers.clear();
			search_result_park.clear();
			for (Marker marker : searchResultmarkers) {
				marker.remove();
			}
			searchResultmarkers.clear();
			if (highLightMarker != null) {
				highLightMarker.remove();
			}
			if (highLightBackHideMarker != null) {
				highLightBackHideMarker = null;
			}
			if (searchtext.getText().toString()
					.equals(res.getString(R.string.cancle))) {
				searchlayout.setVisibility(View.GONE);
				for (Marker marker : markers) {
					marker.setVisible(true);
				}
				viewPagerAdapter.notifyDataSetChanged();
			} else {
				// Without a position from the map there is no origin for the search, so a message
				// is shown and no request is sent.
				if (aMap.getMyLocation() == null) {
					sorry.setVisibility(View.VISIBLE);
					sorry.setText("获取您的当前位置失败，无法搜索您附近的停车场");
					return;
				}
				for (Marker marker : markers) {
					marker.setVisible(false);
				}
				progressdialog = CustomProgressDialog.createDialog(this);
				progressdialog.show();
				List<Para> paras = new ArrayList<Para>();
				String[] keys = {"keyword","longitude","latitude"};
				String[] values = {searchedit.getText().toString(),""+aMap.getMyLocation().getLongitude(),""+aMap.getMyLocation().getLatitude() };
				paras = FunctionSource.setParas(keys,values);
				Constant.VersionName = FunctionSource.getversionName(this.getApplicationContext());
				FunctionSource.PostData2("http://api.parking.example:8000/android/homequerypark/", paras,
						searchResultHandler);
			}
			break;
		// The button's own text is the toggle state. With the map label showing, the list is
		// visible, so a tap switches to the pager and changes the label to the list label. With
		// the list label, a tap returns to the list and restores the result marker hidden under
		// the highlight.
		case R.id.return_to_map:
			searchlayout.setVisibility(View.GONE);
			if (return_to_map.getText().toString().equals("地图")) {
				return_to_map.setText("列表");
				Drawable drawable = getResources().getDrawable(R.drawable.list);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				return_to_map.setCompoundDrawables(drawable, null, null, null);
				search_result_list.setVisibility(View.GONE);
				pager.setVisibility(View.VISIBLE);
				break;
			} else {
				return_to_map.setText("地图");
				Drawable drawable = getResources()
						.getDrawable(R.drawable.mapicon);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				return_to_map.setCompoundDrawables(drawable, null, null, null);
				search_result_list.setVisibility(View.VISIBLE);
				pager.setVisibility(View.GONE);
				if (highLightBackHideMarker != null) {
					highLightBackHideMarker.setVisible(true);
					highLightBackHideMarker = null;
					Log.e("return_to_map.setText(地图)",
							"highLightBackHideMarker=null");
				}
			}
			break;
		// Sets isnav before the calculation, so onCalculateRouteSuccess opens NaviActivity for the
		// stored start and end points instead of drawing the route.
		case R.id.navbtn:
			if (highLightMarker != null) {
				highLightMarker.remove();
			}
			isnav = true;
			AMapNavi.getInstance(this).setAMapNaviListener(this);
			AMapNavi.getInstance(this).calculateDriveRoute(mStartPoints,
					mEndPoints, null, AMapNavi.DrivingDefault);
			if (window != null)
				window.dismiss();
			if (currentmarker != null)
				currentmarker.hideInfoWindow();
			break;
		// Opens the detail screen for currentpark, the park last chosen by a marker tap or a list
		// selection.
		case R.id.detialbtn:
			intent = new Intent(this, ParkDetail.class);
			intent.putExtra("parkid", currentpark.getParkid());
			if (window != null)
				window.dismiss();
			if (currentmarker != null)
				currentmarker.hideInfoWindow();
			break;
		// isnav false makes onCalculateRouteSuccess draw the path. mAMapNavi must be assigned here
		// because that callback reads the path from it.
		case R.id.routebtn:
			if (highLightMarker != null) {
				highLightMarker.remove();
			}
			isnav = false;
			mAMapNavi = AMapNavi.getInstance(this);
			mAMapNavi.setAMapNaviListener(this);
			if (drivingRouteOverlay != null) {
				drivingRouteOverlay.removeFromMap();

			}
			isnav = false;
			calculateDriveRoute();
			break;
		// Booking needs a logged-in user and a park with a non-empty remaining time and at least
		// one free space. A logged-out user instead gets a dialog whose login choice opens Login
		// and finishes this activity.
		case R.id.predillbtn:
			if (Constant.user != null && Constant.user.isIslogin()) {
				if (currentpark.getRemaintime() != null
						&& !currentpark.getRemaintime().equals("")&&currentpark.getRemainspace()>0) {
					intent = new Intent(this, BookParkSpace.class);
					setBookData(currentpark);
					if (window != null)
						window.dismiss();
					if (currentmarker != null)
						currentmarker.hideInfoWindow();
				} else {
					Toast.makeText(getApplicationContext(), "该停车场尚未开通车位预定业务",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				final Dialog dialog = new Dialog(this, R.style.mydialog);
				final View view = LayoutInflater.from(this).inflate(
						R.layout.notlogindialog, null);
				dialog.setContentView(view);
				dialog.show();
				TextView cancle = (TextView) view.findViewById(R.id.cancle);
				TextView login = (TextView) view.findViewById(R.id.gologin);
				View.OnClickListener ls = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.cancle:
							dialog.cancel();
							break;
						case R.id.gologin:
							Intent intent = new Intent(HomePageActivity.this,
									Login.class);
							intent.putExtra("SKIPINDEX", 0);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
							dialog.cancel();
							HomePageActivity.this.finish();
							break;
						}
					}
				};
				cancle.setOnClickListener(ls);
				login.setOnClickListener(ls);
			}
			break;
		}
		// A single start point for the screens chosen by the cases above. Cases that leave intent
		// null open nothing.
		if (intent != null)
			startActivity(intent);
	}

	/**
	 * Draws the enlarged marker for park, with the free count capped at 99 shown in orange text:
	 * 150 free shows "99" and -3 shows "0". Every branch uses the same background image. The
	 * method also makes park the current park, bounces the marker and centres the camera on it at
	 * currentzoomlevel.
	 */
	private void addHighLightMarker(LigthPark park) {
		if (highLightMarker != null)
			highLightMarker.remove();
		View icon = getLayoutInflater().inflate(
				R.layout.left_park_place_icon_big, null);
		TextView num = (TextView) icon.findViewById(R.id.left_num);
		num.setTextColor(getResources().getColor(R.color.orange_font));
		int n = park.remainspace;
		if (n > 99) {
			num.setText("" + 99);
			icon.setBackgroundResource(R.drawable.parkiconyellow_big);
		} else {
			if (n > 0) {
				num.setText("" + n);
				icon.setBackgroundResource(R.drawable.parkiconyellow_big);
			} else {
				num.setText("0");
				icon.setBackgroundResource(R.drawable.parkiconyellow_big);
			}

		}
		highLightMarker = aMap.addMarker(new MarkerOptions().icon(
				BitmapDescriptorFactory.fromView(icon)).position(
				new LatLng(park.latitude, park.longitude)));
		highLightMarker.setObject(park);
		currentpark = park;
		jumpPoint(highLightMarker);
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
				park.latitude, park.longitude), currentzoomlevel));
	}

	/**
	 * Caches the child views of one result row, so a recycled row does not search its layout
	 * again.
	 */
	class ViewHolder {
		public View topline;
		public LinearLayout linear_place_space;
		public TextView parkname;
		public TextView distance;
		public TextView place;
		public TextView space;
		public TextView way;
		public TextView bill;
		public View line;
		public LinearLayout btns;
		public LinearLayout jump_to_map;

		ViewHolder(View view) {
			topline = view.findViewById(R.id.topline);
			linear_place_space = (LinearLayout) view
					.findViewById(R.id.linear_place_space);
			line = view.findViewById(R.id.line);
			btns = (LinearLayout) view.findViewById(R.id.btns);
			jump_to_map = (LinearLayout) view.findViewById(R.id.jump_to_map);
			parkname = (TextView) view.findViewById(R.id.parkname);
			distance = (TextView) view.findViewById(R.id.distance);
			place = (TextView) view.findViewById(R.id.place);
			way = (TextView) view.findViewById(R.id.way);
			bill = (TextView) view.findViewById(R.id.bill);
		}
	}

	/**
	 * List adapter backed directly by search_result_park. Whoever changes that list must call
	 * notifyDataSetChanged before the list draws again.
	 */
	class SearchResultAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return search_result_park.size();
		}

		@Override
		public Object getItem(int position) {
			return search_result_park.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when possible. All click listeners are created again on each bind and
		 * capture the park at this position, so a recycled row always acts on the park it
		 * currently shows.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout itemView = (LinearLayout) convertView;
			ViewHolder holder;
			if (itemView == null) {
				itemView = (LinearLayout) getLayoutInflater().inflate(
						R.layout.homepage_search_result_item, null);
				holder = new ViewHolder(itemView);
				itemView.setTag(holder);
			} else {
				holder = (ViewHolder) itemView.getTag();
			}
			final LigthPark park = search_result_park.get(position);

			holder.parkname.setText(park.parkname);
			// Selects this park from the list: nearby markers are hidden, it is highlighted and
			// becomes the route end, and the device position becomes the start. The list and
			// search panel are hidden and the toggle gets the list label, so the next toggle press
			// brings the list back. This needs a known device position.
			holder.linear_place_space.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (Marker marker : markers) {
						marker.setVisible(false);
					}
					addHighLightMarker(park);

					mAMapNavi = AMapNavi
							.getInstance(HomePageActivity.this);
					mAMapNavi.setAMapNaviListener(HomePageActivity.this);
					mStartPoints.clear();
					mNaviStart = new NaviLatLng(aMap.getMyLocation()
							.getLatitude(), aMap.getMyLocation()
							.getLongitude());
					mStartPoints.add(mNaviStart);
					mEndPoints.clear();
					mNaviEnd = new NaviLatLng(park.latitude,
							park.longitude);
					mEndPoints.add(mNaviEnd);
					search_result_list.setVisibility(View.GONE);
					searchlayout.setVisibility(View.GONE);
					return_to_map.setText("列表");
					Drawable drawable = getResources().getDrawable(
							R.drawable.list);
					drawable.setBounds(0, 0,
							drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					return_to_map.setCompoundDrawables(drawable, null,
							null, null);
					currentpark = park;
					aMap.moveCamera(CameraUpdateFactory
							.newLatLngZoom(new LatLng(park.latitude,
									park.longitude), currentzoomlevel));
				}
			});
			holder.jump_to_map.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e("click", "jump_to_map clicked");
					Intent i = new Intent(HomePageActivity.this,
							ParkDetail.class);
					i.putExtra("parkid", park.parkid);
					Bundle bundle = new Bundle();
					bundle.putInt("activityindex", 0);
					i.putExtras(bundle);
					startActivity(i);

				}
			});
			holder.line.setVisibility(View.GONE);
			// The distance in metres is truncated to an int; more than 1000 is shown in km with
			// two decimals. For example, 850.7 becomes "850" plus the metre unit, 1000 stays in
			// metres because the test is strictly greater, and 1534 becomes 1.534 and is shown as
			// "1.53km".
			int dis = Double.valueOf(park.currentdistance).intValue();
			if (dis > 1000) {
				holder.distance.setText(df.format(dis / 1000f) + "km");
			} else {
				holder.distance.setText("" + dis + "米");
			}
			holder.btns.setVisibility(View.GONE);
			holder.place.setText(park.address);
			
			// Starts an asynchronous driving search from the device position to the park, whose
			// result arrives in onDriveRouteSearched. It also stores the same start and end for
			// later navigation and frames both points with a 15 px padding.
			holder.way.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
									new LatLonPoint(aMap.getMyLocation()
											.getLatitude(), aMap.getMyLocation()
											.getLongitude()),
									new LatLonPoint(park.latitude, park.longitude));
							RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
									fromAndTo, RouteSearch.DrivingDefault, null,
									null, "");
							routeSearch.calculateDriveRouteAsyn(query);

							isnav = false;
							mAMapNavi = AMapNavi
									.getInstance(HomePageActivity.this);
							mAMapNavi.setAMapNaviListener(HomePageActivity.this);
							mStartPoints.clear();
							mNaviStart = new NaviLatLng(aMap.getMyLocation()
									.getLatitude(), aMap.getMyLocation()
									.getLongitude());
							mStartPoints.add(mNaviStart);
							mEndPoints.clear();
							mNaviEnd = new NaviLatLng(park.latitude,
									park.longitude);
							mEndPoints.add(mNaviEnd);
							LatLngBounds latlngBounds = LatLngBounds
									.builder()
									.include(new LatLng(aMap.getMyLocation()
											.getLatitude(), aMap.getMyLocation()
											.getLongitude()))
									.include(new LatLng(park.latitude,
											park.longitude)).build();
							search_result_frame.setVisibility(View.GONE);
							searchlayout.setVisibility(View.GONE);

							aMap.animateCamera(CameraUpdateFactory
									.newLatLngBounds(latlngBounds, 15));
							currentpark = park;

						}
					});
			// Booking from the list row. It applies the same login and availability rules as
			// predillbtn and passes the park fields both as intent extras and through
			// Constant.bookdata.
			holder.bill.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Constant.user != null && Constant.user.isIslogin()) {
						if (park.getRemaintime() != null
								&& !park.getRemaintime().equals("")&&park.getRemainspace()>0) {
							Intent intent = new Intent(HomePageActivity.this,
									BookParkSpace.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.putExtra("parkname",
									park.getParkname());
							intent.putExtra("parkid", park.getParkid());
							intent.putExtra("address", park.getAddress());
							intent.putExtra("remaintime",
									park.getRemaintime());
							intent.putExtra("price", park.getBookprice());
							intent.putExtra("reservationid",park.getReservationid());
							setBookData(park);
							if (window != null)
								window.dismiss();
							if (currentmarker != null)
								currentmarker.hideInfoWindow();
							startActivity(intent);
						} else {
							Toast.makeText(getApplicationContext(), "该停车场尚未开通车位预定业务",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						final Dialog dialog = new Dialog(HomePageActivity.this,
								R.style.mydialog);
						View view = LayoutInflater.from(HomePageActivity.this)
								.inflate(R.layout.notlogindialog, null);
						dialog.setContentView(view);
						dialog.show();
						TextView cancle = (TextView) view
								.findViewById(R.id.cancle);
						TextView login = (TextView) view
								.findViewById(R.id.gologin);
						View.OnClickListener ls = new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.cancle:
									dialog.cancel();
									break;
								case R.id.gologin:
									Intent intent = new Intent(
											HomePageActivity.this, Login.class);
									intent.putExtra("SKIPINDEX", 0);
									intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									startActivity(intent);
									dialog.cancel();
									HomePageActivity.this.finish();
									break;
								}
							}
						};
						cancle.setOnClickListener(ls);
						login.setOnClickListener(ls);
					}

				}
			});
			return itemView;
		}
	}

	/**
	 * Builds a count icon the same way as the other marker builders, with a red background at zero
	 * or below and green otherwise. The options are stored in markeroptions and not added to the
	 * map here.
	 */
	private void addCustomMarker(LigthPark park) {
		View icon = getLayoutInflater().inflate(R.layout.left_park_place_icon,
				null);
		TextView num = (TextView) icon.findViewById(R.id.left_num);
		int n = park.remainspace;
		if (n > 99) {
			num.setText("" + 99);
			icon.setBackgroundResource(R.drawable.parkicongreen);
		} else {
			if (n > 0) {
				num.setText("" + n);
				icon.setBackgroundResource(R.drawable.parkicongreen);
			} else {
				num.setText("0");
				icon.setBackgroundResource(R.drawable.parkiconred);
			}
		}

		MarkerOptions marker = new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromView(icon)).position(
						new LatLng(park.latitude, park.longitude));
		markeroptions.add(marker);

	}

	/**
	 * Moves the camera without animation to the given zoom, keeping the current centre.
	 */
	private void setZoomLevel(float zoomlevel) {
		if (aMap != null) {
			aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomlevel));
		}
	}

	/**
	 * Set by a marker tap. The next camera settle in onCameraChangeFinish that would send a park
	 * request skips it and clears this flag, so the camera moving toward a tapped marker does not
	 * rebuild the markers.
	 */
	private boolean markerClicked = false;

	@Override
	public boolean onMarkerClick(Marker marker) {
		currentmarker = marker;
		markerClicked = true;
		jumpPoint(marker);
		if (search_result_frame.getVisibility() == View.VISIBLE) {
			pager.setVisibility(View.VISIBLE);
			if (!highLightMarker.equals(marker)) {
				if (highLightBackHideMarker != null)
					highLightBackHideMarker.setVisible(true);
				highLightBackHideMarker = marker;
				highLightBackHideMarker.setVisible(false);
			}
			if (!highLightMarker.equals(marker)) {
				// indexOf turns the marker into a page number, which is valid only because result
				// markers and pages share indices. A marker outside the result list gives -1.
				pager.setCurrentItem(searchResultmarkers.indexOf(marker), true);
			}
			currentpark = (LigthPark) marker.getObject();
		} else {
			currentpark = (LigthPark) (marker.getObject());
		}
		mEndPoints.clear();
		mNaviEnd = new NaviLatLng(marker.getPosition().latitude, marker
				.getPosition().longitude);
		mEndPoints.add(mNaviEnd);
		return false;
	}

	/**
	 * Drops the marker from 60 px above its position. Each frame, BounceInterpolator maps the
	 * elapsed time, on a 1000 ms scale, to a fraction t. The marker is placed at t times its real
	 * position plus (1 - t) times the raised point, and the frame is reposted every 16 ms while t
	 * is below 1.
	 */
	public void jumpPoint(final Marker marker) {
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = aMap.getProjection();
		Point startPoint = proj.toScreenLocation(marker.getPosition());
		startPoint.offset(0, -60);
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final double latitude = marker.getPosition().latitude;
		final double longitude = marker.getPosition().longitude;
		final Interpolator interpolator = new BounceInterpolator();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				// Elapsed milliseconds divided by 1000 give the input fraction; for example, 250
				// ms gives 0.25 before interpolation.
				float t = interpolator.getInterpolation((float) elapsed / 1000);
				double lng = t * longitude + (1 - t) * startLatLng.longitude;
				double lat = t * latitude + (1 - t) * startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				if (t < 1.0) {
					handler.postDelayed(this, 16);
				}
			}
		});
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		Log.v("currentpark.address", currentpark.address);
		if (search_result_frame.getVisibility() == View.GONE) {
			showupwindow(marker);
		}
	}

	/**
	 * Two decimals with at least one integer digit, for example 2.5 shows as "2.50".
	 */
	DecimalFormat df = new DecimalFormat("######0.00");

	/**
	 * Shows the park popup across the bottom of the map for currentpark. Its buttons all go
	 * through onClick, and the booking button is hidden for parks that are not joined. Any touch
	 * on the popup also hides the marker's info window; the touch interceptor returns false, so
	 * the popup still handles the touch.
	 */
	private void showupwindow(Marker marker) {
		View view = getLayoutInflater().inflate(R.layout.popupwindow, null);
		window = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setTouchable(true);
		window.showAtLocation((View) findViewById(R.id.map), Gravity.BOTTOM, 0, 0);
		window.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (currentmarker != null) {
					currentmarker.hideInfoWindow();
				}
				return false;
			}
		});
		TextView title = (TextView) view.findViewById(R.id.parkname);
		title.setText(currentpark.parkname);
		TextView place = (TextView) view.findViewById(R.id.place);
		Log.v("distance", currentpark.currentdistance + "");
		place.setText(currentpark.address);
		TextView distance = (TextView) view.findViewById(R.id.distance);
		// Same distance formatting as the result rows: over 1000 m is shown in km with two
		// decimals, otherwise whole metres.
		int dis = Double.valueOf(currentpark.currentdistance).intValue();
		Log.v("distance", dis + "");
		if (dis > 1000) {
			distance.setText(df.format(dis / 1000f) + "km");
		} else {
			distance.setText("" + dis + "米");
		}
		if (!((LigthPark) marker.getObject()).isIsjoin())
			view.findViewById(R.id.predillbtn).setVisibility(View.GONE);
		view.findViewById(R.id.navbtn).setOnClickListener(this);
		view.findViewById(R.id.detialbtn).setOnClickListener(this);
		view.findViewById(R.id.predillbtn).setOnClickListener(this);
		view.findViewById(R.id.routebtn).setOnClickListener(this);
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = getLayoutInflater().inflate(R.layout.info_window,
				null);
		render(marker, infoWindow);
		return infoWindow;
	}

	/**
	 * A marker with no park object keeps the layout's default texts. Parks that are not joined
	 * show a not-networked label instead of a free-space count.
	 */
	public void render(Marker marker, View view) {
		if (marker.getObject() != null) {
			LigthPark park = (LigthPark) marker.getObject();
			String title = park.getParkname();
			TextView parkname = (TextView) view.findViewById(R.id.parkname);
			TextView remainspace = (TextView) view
					.findViewById(R.id.remianspace);
			if (title != null) {
				parkname.setTextSize(15);
				parkname.setText(title);
			} else {
				parkname.setText("");
			}
			if (!park.isIsjoin()) {
				remainspace.setText("未联网");
			} else {
				remainspace.setText("剩余车位数:" + park.getRemainspace());
			}
		}
	}

	@Override
	public void onArriveDestination() {
	}

	@Override
	public void onArrivedWayPoint(int wayID) {
	}

	@Override
	public void onCalculateRouteFailure(int errorInfo) {
		Toast.makeText(
				getApplicationContext(),
				res.getString(R.string.planroutefailure) + errorInfo,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCalculateRouteSuccess() {
		Log.v("isnav", isnav + "");
		if (isnav) {
			Intent intent = new Intent(HomePageActivity.this, NaviActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle bundle = new Bundle();
			bundle.putInt("activityindex", 0);
			intent.putExtras(bundle);
			startActivity(intent);
			removelistener();
		} else {
			AMapNaviPath naviPath = mAMapNavi.getNaviPath();
			if (naviPath == null) {
				return;
			}
			mRouteOverLay.setRouteInfo(naviPath);
			mRouteOverLay.addToMap();
		}
	}

	@Override
	public void onEndEmulatorNavi() {
	}

	@Override
	public void onGetNavigationText(int type, String text) {
	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo naviinfo) {
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onStartNavi(int type) {
	}

	@Override
	public void onTrafficStatusUpdate() {
	}

	/** Fills Constant.bookdata, which BookParkSpace reads, with the park to book and a new order id. */
	private void setBookData(LigthPark park) {
		Constant.bookdata = BookData.getInstance();
		Constant.bookdata.setParkname(park.getParkname());
		Constant.bookdata.setParkaddress(park.getAddress());
		Constant.bookdata.setParkid(park.getParkid());
		Constant.bookdata.setOrderid(FunctionSource.createOrderid());
		Constant.bookdata.setPrice(park.getBookprice());
		Constant.bookdata.setReservationid(park.getReservationid());
		Constant.bookdata.setMaxremaintime(park.getRemaintime());
	}

	/**
	 * The result of the calculation arrives later in onCalculateRouteSuccess or
	 * onCalculateRouteFailure; isSuccess only reports whether the request started. mEndPoints must
	 * already hold an end point, because get(0) is read when framing the camera.
	 */
	private void calculateDriveRoute() {
		boolean isSuccess = mAMapNavi.calculateDriveRoute(mStartPoints,
				mEndPoints, null, AMapNavi.DrivingDefault);
		if (aMap.getMyLocation() != null) {
			LatLngBounds latlngBounds = LatLngBounds
					.builder()
					.include(new LatLng(aMap.getMyLocation().getLatitude(), aMap
							.getMyLocation().getLongitude()))
					.include(new LatLng(mEndPoints.get(0).getLatitude(), mEndPoints
							.get(0).getLongitude())).build();
			aMap.animateCamera(
					CameraUpdateFactory.newLatLngBounds(latlngBounds, 15));
		}
		if (!isSuccess) {
			Toast.makeText(getApplicationContext(),
					res.getString(R.string.calculateroutefailure),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onMapClick(LatLng latLng) {
		if (currentmarker != null)
			currentmarker.hideInfoWindow();
		if (mRouteOverLay != null) {
			mRouteOverLay.removeFromMap();

		}
		if (drivingRouteOverlay != null) {
			drivingRouteOverlay.removeFromMap();
		}
	}

	@Override
	public void onBackPressed() {
		Log.v("pressed", searchlayout.getVisibility() + "");
		if (searchlayout.getVisibility() == View.VISIBLE) {
			searchlayout.setVisibility(View.GONE);
		} else {
			if (drivingRouteOverlay != null) {
				drivingRouteOverlay.removeFromMap();
			}
			if (mRouteOverLay != null) {
				mRouteOverLay.removeFromMap();
			}
			if (drivingRouteOverlay != null) {
				drivingRouteOverlay.removeFromMap();
			}
			if (search_result_frame.getVisibility() == View.VISIBLE) {
				if (search_result_list.getVisibility() == View.VISIBLE) {
					search_result_frame.setVisibility(View.GONE);
					searchlayout.setVisibility(View.GONE);
					if (highLightMarker != null)
						highLightMarker.remove();
					search_result_park.clear();
					float currentzoom = aMap.getCameraPosition().zoom;
					int radius = 0;
					// Search radius in metres from the zoom level, as in onCameraChangeFinish.
					// This request centres on the device position rather than the camera, and it
					// needs a known position.
					if (4f <= currentzoom && currentzoom <= 8f) {
						radius = 50000;
					} else if (8f < currentzoom && currentzoom <= 10f) {
						radius = 20000;
					} else if (10f < currentzoom && currentzoom <= 12f) {
						radius = 10000;
					} else if (12f < currentzoom && currentzoom <= 14f) {
						radius = 5000;
					} else if (14f < currentzoom && currentzoom <= 16f) {
						radius = 4000;
					} else if (16f < currentzoom && currentzoom <= 20f) {
						radius = 2000;
					}
					List<Para> paras = new ArrayList<Para>();
					paras.add(new Para("longitude", ""
							+ aMap.getMyLocation().getLongitude()));
					paras.add(new Para("latitude", ""
							+ aMap.getMyLocation().getLatitude()));
					paras.add(new Para("radius", "" + radius));
					Constant.VersionName = FunctionSource.getversionName(this
							.getApplicationContext());
					FunctionSource.PostData("http://api.parking.example:8000/android/getpark/", paras,
							parkHandler);
				} else {
					search_result_list.setVisibility(View.VISIBLE);
					pager.setVisibility(View.GONE);
					viewPagers.clear();
				}
			} else {
				final Dialog dialog = new Dialog(this, R.style.mydialog);
				View view = LayoutInflater.from(this).inflate(
						R.layout.notlogindialog, null);
				dialog.setContentView(view);
				dialog.show();
				TextView alarm = (TextView) view.findViewById(R.id.alarmtext);
				TextView cancle = (TextView) view.findViewById(R.id.cancle);
				TextView login = (TextView) view.findViewById(R.id.gologin);
				ImageView image = (ImageView) view.findViewById(R.id.image);
				image.setVisibility(View.GONE);
				alarm.setText("确定退出系统?");
				login.setText("确定");
				View.OnClickListener ls = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.cancle:
							dialog.cancel();
							break;
						case R.id.gologin:
							dialog.cancel();
							// setFlags replaces every flag set before it, so the home intent ends
							// up with NEW_TASK plus the CLEAR_TOP added afterwards.
							Intent i = new Intent(Intent.ACTION_MAIN);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.addCategory(Intent.CATEGORY_HOME);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
							HomePageActivity.this.finish();
							break;
						}
					}
				};
				cancle.setOnClickListener(ls);
				login.setOnClickListener(ls);
			}

		}
	}

	private String s_todaylimt;
	/**
	 * Handles the traffic-limit reply. Network errors are ignored, a result of "0" changes
	 * nothing, and otherwise only the first rule is used. A two-character rule is shown with a
	 * joining character between its parts. If the user's plate ends in either part and the
	 * reminder for that date has not been acknowledged, the limit dialog opens.
	 */
	Handler limithandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == Constant.NETWORK_ERROR) {

			} else {
				JSONTokener jsonParser = new JSONTokener(msg.obj.toString());
				try {
					JSONObject response_data = (JSONObject) jsonParser
							.nextValue();
					String result = response_data.getString("result");
					if (!result.equals("0")) {
						JSONArray rules = new JSONArray(
								response_data.getString("limit_rule"));
						s_todaylimt = rules.getJSONObject(0).getString("rule");
						final String date = rules.getJSONObject(0).getString(
								"date");
						// For example, a rule "38" becomes a three-character text with "3" at
						// index 0 and "8" at index 2. Those are the two characters compared with
						// the last character of the plate below.
						if (s_todaylimt.length() == 2) {
							s_todaylimt = s_todaylimt.substring(0, 1) + "和"
									+ s_todaylimt.substring(1, 2);
							trafficlimit.setText(s_todaylimt);
							if (Constant.usercar != null) {
								if (Constant.usercar.getPlatenumber() != null
										&& !Constant.usercar.getPlatenumber()
												.equals("")) {

									SharedPreferences sp_ = getSharedPreferences(
											"limitalarn", MODE_PRIVATE);
									String limitdate = sp_.getString("date",
											"1900-12-01");
									Log.v("limit", limitdate);
									// A stored date equal to the rule's date means the user
									// already acknowledged today's reminder.
									if (limitdate.equals(date)) {

									} else {
										Log.v("limit", "no");
										int len = Constant.usercar
												.getPlatenumber().length();
										String lastdigit = Constant.usercar
												.getPlatenumber().substring(
														len - 1, len);
										Log.v("limit", lastdigit);
										Log.v("limit", s_todaylimt);
										if (lastdigit
												.equals(s_todaylimt.substring(
														2, 3))
												|| lastdigit.equals(s_todaylimt
														.substring(0, 1))) {

											limit_dialog = new Dialog(
													HomePageActivity.this,
													R.style.mydialog);
											final View view = LayoutInflater
													.from(HomePageActivity.this)
													.inflate(
															R.layout.notlogindialog,
															null);
											limit_dialog.setContentView(view);
											limit_dialog.show();
											ImageView image = (ImageView) view
													.findViewById(R.id.image);
											image.setVisibility(View.GONE);
											TextView cancle = (TextView) view
													.findViewById(R.id.cancle);
											TextView login = (TextView) view
													.findViewById(R.id.gologin);
											TextView alarmtext = (TextView) view
													.findViewById(R.id.alarmtext);
											alarmtext
													.setText("友情提示:您的车牌号为"
															+ Constant.usercar.platenumber
															+ "的车辆,今日限行");
											login.setText("我知道了");
											View.OnClickListener ls = new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													switch (v.getId()) {
													case R.id.cancle:
														limit_dialog.cancel();
														break;
													// Only the acknowledge button stores the rule date.
													// After it is stored, the date check above
													// suppresses the dialog until the server sends
													// another date.
													case R.id.gologin:
														limit_dialog.cancel();
														SharedPreferences sp = getSharedPreferences(
																"limitalarn",
																MODE_PRIVATE);
														SharedPreferences.Editor editor = sp
																.edit();
														editor.putString(
																"date", date);
														editor.commit();
														break;
													}
												}
											};
											cancle.setOnClickListener(ls);
											login.setOnClickListener(ls);
										}
									}
								}
							}
						} else {
							trafficlimit.setText(s_todaylimt);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
	};
	/**
	 * Handles the update-check reply. A network error shows a toast; a reply with code 200 and a
	 * result other than "0" builds an update dialog, which is shown only when the update URL is
	 * non-empty. The local String res here hides the Resources field of the activity.
	 */
	Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.v("update", msg.obj.toString());
			if (msg.what == Constant.NETWORK_ERROR) {
				if (progressdialog != null)
					progressdialog.cancel();
				Toast.makeText(getApplicationContext(), "网络错误",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 200) {
				if (progressdialog != null)
					progressdialog.cancel();
				Log.v("update", msg.obj.toString());
				JSONTokener jsonParser = new JSONTokener(msg.obj.toString());
				try {
					JSONObject response_data = (JSONObject) jsonParser
							.nextValue();
					String res = response_data.getString("result");
					if(!res.equals("0")){
						final String update_url = response_data.getString("update_url");
						final Dialog dialog = new Dialog(HomePageActivity.this, R.style.mydialog);
						final View view = LayoutInflater.from(HomePageActivity.this).inflate(
								R.layout.notlogindialog, null);
						dialog.setContentView(view);
						ImageView image = (ImageView)view.findViewById(R.id.image);
						image.setVisibility(View.GONE);
						TextView alarmtext = (TextView)view.findViewById(R.id.alarmtext);
						TextView cancle = (TextView)view.findViewById(R.id.cancle);
						final TextView ok = (TextView)view.findViewById(R.id.gologin);
						alarmtext.setText("有最新版本");
						cancle.setText("以后再说");
						ok.setText("下载更新");
						if(!TextUtils.isEmpty(update_url))
						dialog.show();
						OnClickListener ls = new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								// Postponing stores false under "cancleUpdate", and onResume then
								// stops checking for updates.
								case R.id.cancle:
									SharedPreferences sp = getSharedPreferences("cancleUpdate",MODE_PRIVATE);
									sp.edit().putBoolean("cancleUpdate", false).commit();
									dialog.cancel();
									break;
								case R.id.gologin:
									if(ok.getText().toString().equals("下载更新")){
										Uri uri= Uri.parse(update_url);
										Intent i  = new Intent(Intent.ACTION_VIEW);
										i.setData(uri);
										i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(i);
									}
									dialog.cancel();
									break;
								}
							}
						};
						ok.setOnClickListener(ls);
						cancle.setOnClickListener(ls);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
	/**
	 * Keeps at most one camera-triggered park request in flight. onCameraChangeFinish clears it
	 * before posting, and parkHandler sets it back on network error, on a "0" result, after a
	 * handled reply and on a parse failure.
	 */
	private boolean refreshFinished = true;
	/**
	 * Receives getpark replies and TAKETURNS requests. The TAKETURNS branch posts a new request
	 * for the camera centre that comes back to this same handler; every other message is parsed as
	 * a park list.
	 */
	Handler parkHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == Constant.NETWORK_ERROR) {
				refreshFinished = true;
			} else if (msg.what == TAKETURNS) {

				if (msg.obj != null)
					Log.e("msg.what == TAKETURNS", "msg.obj" + msg.obj.toString());
				int radius = 0;
				float currentzoom = aMap.getCameraPosition().zoom;
				if (4f <= currentzoom && currentzoom <= 8f) {
					radius = 50000;
				} else if (8f < currentzoom && currentzoom <= 10f) {
					radius = 20000;
				} else if (10f < currentzoom && currentzoom <= 12f) {
					radius = 10000;
				} else if (12f < currentzoom && currentzoom <= 14f) {
					radius = 5000;
				} else if (14f < currentzoom && currentzoom <= 16f) {
					radius = 4000;
				} else if (16f < currentzoom && currentzoom <= 20f) {
					radius = 2000;
				}
				LatLng center = aMap.getCameraPosition().target;
				List<Para> paras = new ArrayList<Para>();
				paras.add(new Para("longitude", "" + center.longitude));
				paras.add(new Para("latitude", "" + center.latitude));
				paras.add(new Para("radius", "" + radius));
				Log.e("msg.what == TAKETURNS", "in handler ");
				Constant.VersionName = FunctionSource.getversionName(HomePageActivity.this
						.getApplicationContext());
				FunctionSource.PostData("http://api.parking.example:8000/android/getpark/",
						paras, parkHandler);
			} else {
				String res = msg.obj.toString();
				JSONTokener jsonParser = new JSONTokener(res);
				JSONObject response_data;
				try {
					response_data = (JSONObject) jsonParser.nextValue();
					String result = response_data.getString("result");
					if (result.equals("0")) {
						refreshFinished = true;
					} else {
						// Old nearby markers are always removed, but new ones are built only while
						// the pager is hidden. A reply that arrives during pager browsing
						// therefore leaves the map with no nearby markers.
						for (Marker marker : markers) {
							marker.remove();
						}
						markers.clear();
						JSONArray array = response_data
								.getJSONArray("parksinfo");
						if (pager.getVisibility() == View.GONE) {
							Log.e("array.length()", array.length() + "");
							for (int i = 0; i < array.length(); i++) {
								LigthPark park = new LigthPark();
								JSONObject jsonObj = array.getJSONObject(i);
								park.setParkid(jsonObj.getString("parkid"));
								park.setLongitude(Double.valueOf(jsonObj
										.getString("longitude")));
								park.setLatitude(Double.valueOf(jsonObj
										.getString("latitude")));
								park.setParkname(jsonObj.getString("parkname"));
								park.setRemainspace(Integer.parseInt(jsonObj
										.getString("remain_space")));
								park.setTotalspace(Integer.parseInt(jsonObj
										.getString("total_space")));
								park.setAddress(jsonObj.getString("address"));
								park.currentdistance = jsonObj
										.getDouble("distance");
								park.setRemaintime(jsonObj
										.getString("maxremaintime"));
								park.setBookprice(jsonObj.getString("price"));
								park.setReservationid(jsonObj.getString("reservationid"));
								MarkerOptions markeropt = new MarkerOptions();
								markeropt.position(new LatLng(Double
										.valueOf(jsonObj.getString("latitude")),
										Double.valueOf(jsonObj
												.getString("longitude"))));
								// Joined parks get a count icon: 1 to 99 free shows the count in
								// green, above 99 shows 99 in green, and 0 or fewer shows 0 in
								// red. Parks that are not joined get a blue icon with no count.
								if (jsonObj.getString("isjoin").equals("1")) {
									park.setIsjoin(true);
									int space = Integer.parseInt(jsonObj.getString("remain_space"));
									if (space > 0 && space <= 99) {
										addMarker(markeropt,
												R.drawable.parkicongreen, space, R.color.green);
									} else if (space > 99) {
										addMarker(markeropt,
												R.drawable.parkicongreen, 99, R.color.green);
									} else {
										addMarker(markeropt,
												R.drawable.parkiconred, 0, R.color.red_font);
									}
								} else {
									park.setIsjoin(false);
									markeropt
											.icon(BitmapDescriptorFactory
													.fromResource(R.drawable.parkiconblue));
								}
								markeropt.perspective(true);
								// The title is the park's index in this reply, for example "0" for
								// the first park.
								markeropt.title(i + "");
								Marker marker = aMap.addMarker(markeropt);
								marker.setObject(park);
								markers.add(marker);
								jumpPoint(marker);
							}
							Log.e("markers", markers.size() + "");
						}
						refreshFinished = true;
						Log.e("refreshFinished", refreshFinished + "");
					}

				} catch (Exception e) {
					refreshFinished = true;
				}

			}
		};

		// Turns the count icon layout into the marker's bitmap, with the given background, number
		// and text colour.
		private void addMarker(MarkerOptions marker, int picId, int number, int colorId) {
			View icon = getLayoutInflater().inflate(
					R.layout.left_park_place_icon, null);
			icon.setBackgroundResource(picId);
			((TextView) (icon.findViewById(R.id.left_num))).setText(""+number);
			((TextView) (icon.findViewById(R.id.left_num))).setTextColor(getResources().getColor(
					colorId));
			marker.icon(BitmapDescriptorFactory.fromView(icon));
		};
	};

	private Handler searchResultHandler = new Handler() {
		// Handles the keyword search reply. The query text is copied into the result header and
		// the previous results are discarded before the reply is checked. Only result 1 with a
		// non-empty list builds markers, list rows and pager pages; every other outcome leaves an
		// explanatory message in the sorry view.
		public void handleMessage(android.os.Message msg) {
			search_result_input.setText(searchedit.getText().toString());
			search_result_park.clear();
			if (progressdialog != null)
				progressdialog.cancel();
			if (msg.what == Constant.NETWORK_ERROR) {
				sorry.setVisibility(View.VISIBLE);
				sorry.setText("网络异常，请检查您的无线网络设置");
			} else {
				Log.v("searchResult", msg.obj.toString());
				String ret_json = msg.obj.toString();
				JSONTokener jsonParser = new JSONTokener(ret_json);
				JSONObject response_data;
				try {
					response_data = (JSONObject) jsonParser.nextValue();
					Log.v("searchResult", "result:" + response_data);
					int result = response_data.getInt("result");
					if (result == 1) {
						for (Marker marker : markers) {
							marker.setVisible(false);
						}
						for (Marker marker : searchResultmarkers) {
							marker.remove();
						}
						searchResultmarkers.clear();

						if (highLightBackHideMarker != null) {
							highLightBackHideMarker.remove();
							highLightBackHideMarker = null;
						}
						search_result_list.setVisibility(View.VISIBLE);
						pager.setVisibility(View.GONE);
						String querypark = response_data.getString("querypark");
						// An empty array is recognised by the exact text "[]" and ends with the
						// empty-result message.
						if (querypark.equals("[]")) {
							sorry.setVisibility(View.VISIBLE);
							sorry.setText("返回结果为空，请换一个关键字查询");
							return;
						} else {
							JSONArray jquerypark = new JSONArray(
									querypark);
							// Each item adds one park, one result marker and one pager page in the
							// same order. Pages are appended to viewPagers, which search_btn_two
							// emptied before sending the request, so page i shows result i.
							for (int i = 0; i < jquerypark.length(); i++) {
								View icon = getLayoutInflater().inflate(
										R.layout.left_park_place_icon, null);
								TextView num = (TextView) icon
										.findViewById(R.id.left_num);
								View view = getLayoutInflater().inflate(
										R.layout.homepage_search_result_item,
										null);
								TextView tv_parkname = (TextView) view
										.findViewById(R.id.parkname);
								JSONObject jqueryparkitem = jquerypark
										.getJSONObject(i);
								final LigthPark park = new LigthPark(jqueryparkitem
										.getString("parkid"), jqueryparkitem
										.getString("parkname"), jqueryparkitem
										.getDouble("longitude"), jqueryparkitem
										.getDouble("latitude"), jqueryparkitem
										.getInt("total_space"), jqueryparkitem
										.getInt("remain_space"),
										jqueryparkitem.getInt("isjoin") == 1, jqueryparkitem
												.getDouble("distance"),
										jqueryparkitem.getString("parkaddress"),
										jqueryparkitem.getString("price"),
										jqueryparkitem.getString("maxremaintime"),
										jqueryparkitem.getString("reservationid"));
								search_result_park.add(park);
								// Same icon rules as the nearby markers: the count is capped at
								// 99, and at zero or below the icon turns red with red text.
								if (park.remainspace > 99) {
									num.setText(99 + "");
									icon.setBackgroundResource(R.drawable.parkicongreen);
								} else {
									if (park.remainspace > 0) {
										num.setText(park.remainspace + "");
										icon.setBackgroundResource(R.drawable.parkicongreen);
									} else {
										num.setText("" + 0);
										icon.setBackgroundResource(R.drawable.parkiconred);
										num.setTextColor(getResources().getColor(R.color.red));
									}
								}
								Marker marker = aMap
										.addMarker(new MarkerOptions()
												.icon(BitmapDescriptorFactory
														.fromView(icon))
												.position(
														new LatLng(
																park.latitude,
																park.longitude)));
								marker.setObject(park);
								searchResultmarkers.add(marker);

								tv_parkname.setText(park.parkname);
								int dis = Double.valueOf(park.currentdistance)
										.intValue();
								if (dis > 1000) {
									((TextView) view
											.findViewById(R.id.distance))
											.setText(df.format(dis / 1000f)
													+ "km");
								} else {
									((TextView) view
											.findViewById(R.id.distance))
											.setText("" + dis + "米");
								}
								LinearLayout jump_to_map = (LinearLayout) view
										.findViewById(R.id.jump_to_map);
								jump_to_map
										.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent i = new Intent(
														HomePageActivity.this,
														ParkDetail.class);
												i.putExtra("parkid",
														park.parkid);
												startActivity(i);
											}
										});
								((TextView) view.findViewById(R.id.place))
										.setText(park.address);
								((TextView) view.findViewById(R.id.space))
										.setText(park.remainspace + "");
								// Route button on a page: stores the device position as start and
								// this park as end, frames both points and calculates with isnav
								// false, so the route is drawn on the map.
								view.findViewById(R.id.way)
										.setOnClickListener(new android.view.View.OnClickListener() {
													@Override
													public void onClick(View v) {
														isnav = false;
														mAMapNavi = AMapNavi
																.getInstance(HomePageActivity.this);
														mAMapNavi
																.setAMapNaviListener(HomePageActivity.this);
														mStartPoints.clear();
														mNaviStart = new NaviLatLng(
																aMap.getMyLocation()
																		.getLatitude(),
																aMap.getMyLocation()
																		.getLongitude());
														Log.v("mNaviStart Latitude",
																aMap.getMyLocation()
																		.getLatitude()
																		+ "");
														mStartPoints
																.add(mNaviStart);
														mEndPoints.clear();
														mNaviEnd = new NaviLatLng(
																park.latitude,
																park.longitude);
														mEndPoints
																.add(mNaviEnd);

														LatLngBounds latlngBounds = LatLngBounds
																.builder()
																.include(
																		new LatLng(
																				aMap.getMyLocation()
																						.getLatitude(),
																				aMap.getMyLocation()
																						.getLongitude()))
																.include(
																		new LatLng(
																				park.latitude,
																				park.longitude))
																.build();
														aMap.animateCamera(
																CameraUpdateFactory
																		.newLatLngBounds(
																				latlngBounds,
																				15));
														calculateDriveRoute();
													}
												});

								// Only joined parks keep the booking button. Booking here requires
								// a non-empty remaining time and a free count other than zero.
								if (park.isjoin) {
									view.findViewById(R.id.bill)
											.setOnClickListener(new android.view.View.OnClickListener() {
														@Override
														public void onClick(View v) {
															if (Constant.user != null
																	&& Constant.user
																			.isIslogin()) {
																System.err
																		.println(park.remaintime+"   "+park.remainspace);
																if (!TextUtils.isEmpty(park.remaintime)&&park.remainspace!=0) {
																	Intent intent = new Intent(
																			HomePageActivity.this,
																			BookParkSpace.class);
																	setBookData(park);
																	if (window != null)
																		window.dismiss();
																	if (currentmarker != null)
																		currentmarker
																				.hideInfoWindow();
																	startActivity(intent);
																} else {
																	Toast.makeText(
																			getApplicationContext(),
																			"该停车场尚未开通车位预定业务",
																			Toast.LENGTH_SHORT).show();
																}
															} else {
																final Dialog dialog = new Dialog(
																		HomePageActivity.this,
																		R.style.mydialog);
																View view = LayoutInflater
																		.from(HomePageActivity.this)
																		.inflate(
																				R.layout.notlogindialog,
																				null);
																dialog.setContentView(view);
																dialog.show();
																TextView cancle = (TextView) view
																		.findViewById(R.id.cancle);
																TextView login = (TextView) view
																		.findViewById(R.id.gologin);
																View.OnClickListener ls = new View.OnClickListener() {

																	@Override
																	public void onClick(
																			View v) {
																		switch (v.getId()) {
																		case R.id.cancle:
																			dialog.cancel();
																			break;
																		case R.id.gologin:
																			Intent intent = new Intent(
																					HomePageActivity.this,
																					Login.class);
																			intent.putExtra(
																					"SKIPINDEX",
																					0);
																			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
																			startActivity(intent);
																			dialog.cancel();
																			HomePageActivity.this
																					.finish();
																			break;
																		}
																	}
																};
																cancle.setOnClickListener(ls);
																login.setOnClickListener(ls);
															}

														}
													});
								} else {
									view.findViewById(R.id.bill)
											.setVisibility(View.GONE);
								}
								// Navigation button on a page: sets the same start and end points
								// with isnav true, so a successful calculation opens NaviActivity.
								view.findViewById(R.id.navi)
										.setVisibility(View.VISIBLE);
								view.findViewById(R.id.navi)
										.setOnClickListener(new android.view.View.OnClickListener() {
													@Override
													public void onClick(View v) {
														mStartPoints.clear();
														mNaviStart = new NaviLatLng(
																aMap.getMyLocation()
																		.getLatitude(),
																aMap.getMyLocation()
																		.getLongitude());
														mStartPoints
																.add(mNaviStart);
														mEndPoints.clear();
														mEndPoints
																.add(new NaviLatLng(
																		park.latitude,
																		park.longitude));
														isnav = true;
														AMapNavi.getInstance(
																HomePageActivity.this)
																.setAMapNaviListener(
																		HomePageActivity.this);
														AMapNavi.getInstance(
																HomePageActivity.this)
																.calculateDriveRoute(
																		mStartPoints,
																		mEndPoints,
																		null,
																		AMapNavi.DrivingDefault);
													}
												});
								viewPagers.add(view);
							}

							viewPagerAdapter.notifyDataSetChanged();
							// The first result is highlighted at once and its plain marker is
							// hidden beneath the highlight, which matches the pager's first page.
							addHighLightMarker(search_result_park
									.get(0));
							highLightBackHideMarker = searchResultmarkers.get(0);
							highLightBackHideMarker.setVisible(false);
							searchResultAdapter.notifyDataSetChanged();
							pager.setVisibility(View.GONE);
							if (search_result_park.size() > 0) {
								search_result_frame.setVisibility(View.VISIBLE);
								search_result_list.setVisibility(View.VISIBLE);
								return_to_map.setText("地图");
							} else {
								search_result_frame.setVisibility(View.GONE);
							}
						}
					} else {
						sorry.setVisibility(View.VISIBLE);
						sorry.setText("返回搜索数据失败，请换一个关键字搜索");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (progressdialog != null)
						progressdialog.cancel();
					Log.v("searchResult", "e,printstack" + e.toString());
					sorry.setVisibility(View.VISIBLE);
					sorry.setText("数据解析失败，请重试");
					return;
				}

			}
		};
	};

	/**
	 * Pager adapter whose pages are the prebuilt views in viewPagers. Each view is also its own
	 * key, which is why isViewFromObject compares identity.
	 */
	class ViewPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewGroup) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
			super.finishUpdate(container);
		}

		@Override
		public int getCount() {
			return viewPagers.size();
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(viewPagers.get(position));
			return viewPagers.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager discard and recreate every page on
			// notifyDataSetChanged, so clearing or rebuilding viewPagers shows up at once.
			return PagerAdapter.POSITION_NONE;
		}
	}

	/**
	 * One page view per search result, in the same order as search_result_park.
	 */
	private ArrayList<View> viewPagers = new ArrayList<View>();

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		
		// No fix has arrived yet while mStartPoints is empty, so there is nothing to compare
		// against.
		if(mStartPoints.size()>0){
		double currentlongitude = mStartPoints.get(0).getLongitude();
		double currentlatitude = mStartPoints.get(0).getLatitude();
		double longsub = currentlongitude - cameraPosition.target.longitude;
		double latisub = currentlatitude - cameraPosition.target.latitude;
		if (Math.abs(longsub) < 0.0005 && Math.abs(latisub) < 0.0005) {
			location.getDrawable().setLevel(1);
		} else {
			location.getDrawable().setLevel(0);
		}
		}
		
		if (pager.getVisibility() == View.GONE
				&& search_result_frame.getVisibility() == View.GONE) {
			int radius = 0;
			float currentzoom = cameraPosition.zoom;
			// Radius in metres from zoom: 4 to 8 gives 50000, up to 10 gives 20000, up to 12 gives
			// 10000, up to 14 gives 5000, up to 16 gives 4000 and up to 20 gives 2000. For
			// example, zoom 15 sends 4000; a zoom below 4 or above 20 sends 0.
			if (4f <= currentzoom && currentzoom <= 8f) {
				radius = 50000;
			} else if (8f < currentzoom && currentzoom <= 10f) {
				radius = 20000;
			} else if (10f < currentzoom && currentzoom <= 12f) {
				radius = 10000;
			} else if (12f < currentzoom && currentzoom <= 14f) {
				radius = 5000;
			} else if (14f < currentzoom && currentzoom <= 16f) {
				radius = 4000;
			} else if (16f < currentzoom && currentzoom <= 20f) {
				radius = 2000;
			}

			SharedPreferences sp2 = getSharedPreferences("camera", MODE_PRIVATE);
			String longitude = sp2.getString("longitude", "no");
			String latitude = sp2.getString("latitude", "no");
			String zoom = sp2.getString("zoom", "no");
			// The first settle with nothing stored only records the camera and sends no request.
			if (latitude.equals("no") || longitude.equals("no")
					|| zoom.equals("no")) {
				SharedPreferences.Editor edit = sp2.edit();
				edit.putString("longitude",
						cameraPosition.target.longitude + "");
				edit.putString("latitude", cameraPosition.target.latitude + "");
				edit.putString("zoom", cameraPosition.zoom + "");
				edit.commit();
			} else {
				double lonsub = Double.parseDouble(longitude)
						- cameraPosition.target.longitude;
				double latsub = Double.parseDouble(latitude)
						- cameraPosition.target.latitude;
				// The zoom was stored with Float's toString and read back with parseFloat, which
				// gives back the same float, so an unchanged zoom compares equal. Together with
				// moves under 0.0001 degrees, this counts as the same view.
				if (Float.parseFloat(zoom) == cameraPosition.zoom
						&& Math.abs(lonsub) < 0.0001
						&& Math.abs(latsub) < 0.0001) {
					Log.v("camera", "equal");
				} else {
					SharedPreferences sp3 = getSharedPreferences("camera",MODE_PRIVATE);
					SharedPreferences.Editor edit = sp3.edit();
					edit.putString("longitude", cameraPosition.target.longitude+ "");
					edit.putString("latitude", cameraPosition.target.latitude+ "");
					edit.putString("zoom", cameraPosition.zoom + "");
					edit.commit();
					List<Para> paras = new ArrayList<Para>();
					paras.add(new Para("longitude", ""+ cameraPosition.target.longitude));
					paras.add(new Para("latitude", ""+ cameraPosition.target.latitude));
					paras.add(new Para("radius", "" + radius));
					Log.e("onCameraChangeFinish","onCameraChangeFinish PostData getpark/");
					// The new position is stored even when the request is skipped, so skipping for
					// a marker tap also makes that position the baseline for the next comparison.
					if (refreshFinished && !markerClicked) {
						refreshFinished = false;
						Log.e("refreshFinished", refreshFinished + "");
						Constant.VersionName = FunctionSource.getversionName(this.getApplicationContext());
						FunctionSource.PostData("http://api.parking.example:8000/android/getpark/", paras, parkHandler);
					} else {
						markerClicked = false;
					}
				}

			}
		}
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				driveRouteResult = result;
				DrivePath drivePath = driveRouteResult.getPaths().get(0);
				for (Marker marker : markers) {
					marker.setVisible(false);
				}
				if (drivingRouteOverlay != null) {
					drivingRouteOverlay.removeFromMap();
				}
				drivingRouteOverlay = new DrivingRouteOverlay(this, aMap,
						drivePath, driveRouteResult.getStartPos(),
						driveRouteResult.getTargetPos());
				drivingRouteOverlay.addToMap();
				drivingRouteOverlay.zoomToSpan();
			} else {
				Toast.makeText(this, "对不起，路径规划失败！", Toast.LENGTH_SHORT)
						.show();
			}
		} else if (rCode == 27) {
			Toast.makeText(this, "搜索失败,请检查网络连接！", Toast.LENGTH_SHORT)
					.show();
		} else if (rCode == 32) {
			Toast.makeText(this, "key验证无效！", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "未知错误，请稍后重试!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		values = event.values;
		synchronized (this) {
			if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
				if (Math.abs(values[0] - lastDegree) < 1) {

				} else if (lastDegree == -values[0]) {

				} else {
					rotateCompass(-values[0]);
				}
			}
		}
	}
	
	/**
	 * Detaches this activity from the shared navigator once NaviActivity has been started.
	 */
	public void removelistener(){
		AMapNavi.getInstance(this).removeAMapNaviListener(this);
	}
}
