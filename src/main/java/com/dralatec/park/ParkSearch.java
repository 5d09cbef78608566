/*
 * Searches parking lots by keyword near a coordinate and lists them, returning to the home tab on
 * cancel or back. The search button's label doubles as a mode switch: the text watcher sets it to
 * search while the field has text and to cancel when empty, and the click handler branches on that
 * label. A search posts the keyword and current coordinates, and the reply arrives in handler,
 * which parses it into Park objects in myList, a list shared with the result adapter. Editing the
 * text while results are shown clears them and requests a fresh location fix, whose callback
 * overwrites the coordinates used by the next search.
 */
package com.dralatec.park;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.dralatec.itravel.HomeTabActivity;
import com.dralatec.itravel.R;
import com.dralatec.tools.Constant;
import com.dralatec.tools.CustomProgressDialog;
import com.dralatec.tools.FunctionSource;
import com.dralatec.tools.Para;
import com.dralatec.tools.Park;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ParkSearch extends Activity implements AMapLocationListener{
    private TextView cancle;
    private EditText editText;
    private ImageView delete;
    private TextView hint;
    private ListView lotsList;
    private LocationManagerProxy mLocationManagerProxy;
	private CustomProgressDialog mydialog;
    private ParkSearch_Result_ListView_Adapter rAdapter;
    /**
     * Start at -1 but are overwritten in onCreate from the intent, and later by each location fix.
     */
    private double latitude=-1;
    private double longlatitude=-1;
    /**
     * Same list instance the adapter renders; change it only on the main thread and follow with
     * notifyDataSetChanged so the ListView sees the new size.
     */
    private	List<Park> myList;
    private int currenttotal;
    private String keywords;
    private final int TOTAL = 5;
    private int totalnum = 0;
    
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.parksearch);
		// Requires the starting intent to carry extras; the longitude key is read as
		// "longititude", so the sender must use that exact spelling.
		latitude = getIntent().getExtras().getDouble("latitude");
		longlatitude = getIntent().getExtras().getDouble("longititude");
    	init();
    }
    
    /**
     * 初始化
     */
    private void init(){
		cancle = (TextView) findViewById(R.id.search_btn_two);
		hint = (TextView) findViewById(R.id.park_search_hint);
		lotsList = (ListView) findViewById(R.id.park_search_result);
		editText = (EditText) findViewById(R.id.searchedit);
		delete = (ImageView) findViewById(R.id.searchimage);
		myList = new ArrayList<Park>();
		rAdapter = new ParkSearch_Result_ListView_Adapter(myList, this);
		lotsList.setAdapter(rAdapter);
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
	    keywords = new String();
		mydialog = CustomProgressDialog.createDialog(this);
		cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The branch is chosen by the label text: the literal cancel label leaves for the
				// home tab, any other label runs a search.
				if(cancle.getText().toString().equals("取消")){
					Intent toMain = new Intent(ParkSearch.this, HomeTabActivity.class);
					toMain.putExtra("tag", getResources().getString(R.string.park));
					startActivity(toMain);
		    		finish();
				}
				else{
					// Old results are cleared before the request so the list is empty while the
					// progress dialog shows; the handler refills it.
					mydialog.show();
					myList.clear();
					rAdapter.notifyDataSetChanged();
					// keywords holds the last non-empty text typed, and the coordinates go out as
					// decimal strings, so 31.2 becomes "31.2".
					List<Para> paras = new ArrayList<Para>();
					paras.add(new Para("keyword", keywords));
					paras.add(new Para("latitude", Double.toString(latitude)));
					paras.add(new Para("longitude", Double.toString(longlatitude)));
					// Without a network the request is skipped and the dialog is closed here,
					// since handler will not be called to close it.
					if(FunctionSource.isNetworkAvailable(ParkSearch.this))
					{
				    	Constant.VersionName = FunctionSource.getversionName(getApplicationContext());
				    	// Posts asynchronously; the response or a NETWORK_ERROR message is
				    	// delivered to handler below.
				    	FunctionSource.PostData2("http://api.carpark.example:8000/android/homequerypark/", paras, handler);
					}
					else{
						if(mydialog != null && mydialog.isShowing())
							mydialog.cancel();
						hint.setText("网络异常，请检查网络");
						hint.setTextColor(getResources().getColor(R.color.register));
						hint.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Non-empty text switches the button to search mode, shows the clear icon and
				// records the text as the keyword; empty text switches back to cancel mode and
				// hides the icon, leaving keywords at its last value.
				if(!TextUtils.isEmpty(s.toString())){
					cancle.setText(getResources().getString(R.string.search));
					delete.setVisibility(View.VISIBLE);
					delete.getDrawable().setLevel(1);
					keywords = s.toString();
				}else{
					delete.getDrawable().setLevel(0);
					cancle.setText(getResources().getString(R.string.cancle));
					delete.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after){
				// Acts only when results are showing, so the first keystroke after a search clears
				// the list and asks for a new location before the next search.
				if(myList != null && myList.size() > 0){
					myList.clear();
					rAdapter.notifyDataSetChanged();
					gps();
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rAdapter.notifyDataSetChanged();
                // Clearing the field fires the text watcher, which resets the button to cancel
                // mode, hides this icon and clears any shown results.
                editText.setText("");
                hint.setVisibility(View.GONE);
			}
		});
		lotsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try{
					Intent intent = new Intent(ParkSearch.this, ParkDetail.class);
					// position indexes myList directly, so the list must match what the adapter
					// drew; the catch absorbs an out-of-range position.
					intent.putExtra("parkid", myList.get(position).getParkid());
					// The detail screen receives the park id and an activityindex of 33.
					intent.putExtra("activityindex", 33);
					startActivity(intent);
				}catch(Exception e){
					e.printStackTrace();
				}
			}}
		);
    }
    
    /**
     * 接收停车场搜索结果
     */
    Handler handler = new Handler(){
    	String str;
    	
		// Runs on the main thread; every path except the network error ends in the finally block
		// that closes the dialog and refreshes the list.
		public void handleMessage(Message msg) {
			if(msg.what == Constant.NETWORK_ERROR){
				if(mydialog != null && mydialog.isShowing())
					mydialog.cancel();
				hint.setText("网络异常，请检查网络");
				hint.setTextColor(getResources().getColor(R.color.register));
				hint.setVisibility(View.VISIBLE);
				return;
			}
			else{
				str = (String)msg.obj;
				try {
					JSONTokener jsonParser = new JSONTokener(str);
					JSONObject response_data = (JSONObject) jsonParser
							.nextValue();
					String result = response_data.getString("result");
					// Both result and querypark must exist in the reply even when result is "0"; a
					// missing key throws JSONException and nothing is added.
					String parksinfo = response_data.getString("querypark");
					// A result of "0" adds nothing, so the finally block shows the no-data hint.
					if (result.equals("0")) {
						
					} else {
						// Numeric fields are read as strings and converted, so "121.5" becomes
						// 121.5; a JSONException part way through keeps the parks already added.
						JSONArray array = new JSONArray(parksinfo);
						for (int i = 0; i < array.length(); i++) {
							Park park = new Park();
							park.parkname = array.getJSONObject(i).getString(
									"parkname");
							park.longitude = Double.valueOf(array
									.getJSONObject(i).getString("longitude"));
							park.latitude = Double.valueOf(array
									.getJSONObject(i).getString("latitude"));
							park.totalspace = array.getJSONObject(i)
									.getInt("total_space");
							park.remainspace = array.getJSONObject(i)
									.getInt("remain_space");
							park.classification = array.getJSONObject(i)
									.getString("classification");
							park.currentdistance = Double.parseDouble(array
									.getJSONObject(i).getString("distance"));
							// Only the string "1" marks a park as joined; any other value gives
							// false.
							if(array.getJSONObject(i).getString("isjoin").equals("1")){
								park.isjoin = true;
							}
							else{
								park.isjoin = false;
							}
							park.parkaddress = array.getJSONObject(i)
									.getString("parkaddress");
							park.parkid = array.getJSONObject(i)
									.getString("parkid");
							park.parkimageurl = array.getJSONObject(i)
									.getString("parkimageurl");
							park.parktype = array.getJSONObject(i).getString(
									"parktype");
							myList.add(park);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				finally{
					if(mydialog != null && mydialog.isShowing())
						mydialog.cancel();
					rAdapter.setIsrunning(true);
					rAdapter.notifyDataSetChanged();
					// An empty list after parsing, whether from a "0" result, an empty array or a
					// parse failure, shows the no-data hint; otherwise the hint is hidden.
					if(myList.isEmpty())
						{
						hint.setText("暂时没有数据");
						hint.setTextColor(getResources().getColor(R.color.register));
						hint.setVisibility(View.VISIBLE);
						}
                    else{
					hint.setVisibility(View.GONE);
                    }
				}
			}
		}

	};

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
    
	/**
	 * Only fixes from this AMap callback update the coordinates, and a null fix keeps the previous
	 * ones; the Location callbacks above are empty.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			latitude = amapLocation.getLatitude();
			longlatitude = amapLocation.getLongitude();
		}
	}
	
	private void gps(){
        // Registers this activity as listener, so the fix arrives in
        // onLocationChanged(AMapLocation) and only affects the next search.
        mLocationManagerProxy.requestLocationData("lbs", -1, 10, this);
	}
	
	/**
	 * Returns to the home tab on the park tag, reordering an existing home activity to the front,
	 * then closes this screen.
	 */
	public void onBackPressed(){
		Intent toMain = new Intent(this, HomeTabActivity.class);
		toMain.putExtra("tag", getResources().getString(R.string.park));
		toMain.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(toMain);
		finish();
	}
	
	/**
	 * The back key is consumed here and sent to the home tab without the reorder flag; other keys
	 * get default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent toMain = new Intent(this, HomeTabActivity.class);
			toMain.putExtra("tag", getResources().getString(R.string.park));
			startActivity(toMain);
    		finish();
    		ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
