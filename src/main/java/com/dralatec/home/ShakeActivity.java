/*
 * Runs a shake-to-find-parking screen. A shake detected by ShakeListener starts a split up/down
 * animation, and when the upper half's animation ends, a location fix is requested. The location
 * callback posts the coordinates to the server. myhandler then parses the JSON reply into the
 * shared parks list that ShakeAdapter displays, and reveals the result panel. parks is emptied at
 * each new shake and at each reply, so the list holds one search's results, and tapping a row
 * opens ParkDetail for that park; shakes are sensed only between onResume and onPause.
 */
package com.dralatec.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.umeng.analytics.MobclickAgent;
import com.dralatec.home.ShakeListener.OnShakeListener;
import com.dralatec.itravel.HomeTabActivity;
import com.dralatec.itravel.R;
import com.dralatec.park.ParkDetail;
import com.dralatec.tools.Constant;
import com.dralatec.tools.FunctionSource;
import com.dralatec.tools.Para;
import com.dralatec.tools.Park;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ShakeActivity extends Activity implements AMapLocationListener {
	private ShakeListener shakeListener;
	private RelativeLayout shake_relativeLayout;
	private LinearLayout down;
	private LinearLayout up;
	private SoundManager mSoundManager; 
	private Animation downAnimation;
	private Animation upAnimation;
	private Animation after_shakeAnimation;
	private LinearLayout shake_after_relativelayout;
	private RelativeLayout shaking_relativelayout;
	private LocationManagerProxy mLocationManagerProxy;
	private List<Park> parks;
	private ListView after_shaked;
	private ShakeAdapter sAdapter;
	private ImageView full;
	private AnimationDrawable animationDrawable;
	private ImageView pBar;
	/**
	 * Holds the user's last fixed position, which stays -1.0 until the first successful fix and is
	 * copied into each parsed Park.
	 */
	private double latitude=-1.0;
	private double longitude=-1.0;
	private TextView shakingfind;
	private RelativeLayout shaking;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shake_before2);
		
		initview();
		addlistener();
	}
	private void addlistener() {
		// The upper half's animation drives the search: its start resets the screen and its end
		// triggers the location request, so no search begins before the animation finishes.
		upAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mSoundManager.playSound(1);
				shake_after_relativelayout.setVisibility(View.GONE);
				pBar.setVisibility(View.GONE);
				// Emptying parks and notifying the adapter together keeps the ListView in step
				// with the shared list before new results arrive.
				parks.clear();
				sAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				shake_relativeLayout.setVisibility(View.VISIBLE);
				shaking_relativelayout.setVisibility(View.GONE);
				pBar.setVisibility(View.VISIBLE);
				// The waiting indicator's frame animation keeps running until myhandler handles a
				// message, which stops it.
				animationDrawable.start();
				shakingfind.setText("正在查找当前离你最近的停车场");
				
				locationFunction();
			}
		});
		shakeListener.setOnShakeListener(new OnShakeListener(){
					@Override
					public void onShake() {
						// Both halves animate at once, but only upAnimation has a listener, so the
						// search is tied solely to its end.
						up.startAnimation(upAnimation);
						down.startAnimation(downAnimation);
						shake_relativeLayout.setVisibility(View.GONE);
						shaking_relativelayout.setVisibility(View.VISIBLE);
						shake_after_relativelayout.setVisibility(View.GONE);
					}
		});
		after_shaked.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(ShakeActivity.this,ParkDetail.class);
				Bundle bundle=new Bundle();
				bundle.putInt("activityindex", 4);
				intent.putExtras(bundle);
				
				// position indexes parks directly because the adapter was built on this same list
				// object.
				intent.putExtra("parkid",  parks.get(position).getParkid());
				startActivity(intent);
				sAdapter.removelistener();
			}
		});
	}
	private void initview() {
		full=(ImageView)findViewById(R.id.full_after_shake);
		shake_relativeLayout=(RelativeLayout)findViewById(R.id.shake_relativelayout);
		shaking_relativelayout=(RelativeLayout)findViewById(R.id.shaking_relativelayout);
		shake_after_relativelayout=(LinearLayout)findViewById(R.id.shake_after_relativelayout);
		up=(LinearLayout)findViewById(R.id.up_layout);
		down=(LinearLayout)findViewById(R.id.down_layout);
		after_shaked=(ListView)findViewById(R.id.after_shaked);
		
		shaking=(RelativeLayout)findViewById(R.id.shaking);
		shakingfind=(TextView)findViewById(R.id.shaking_find);
		pBar=(ImageView)findViewById(R.id.shaking_progress);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.toptitle)).setText("摇一摇");
		
		// The listener is created here but only starts sensing in onResume.
		shakeListener = new ShakeListener(this);
		mSoundManager=new SoundManager();
		mSoundManager.initSounds(getBaseContext());
		// Sound id 1 is the key that onAnimationStart later passes to playSound.
		mSoundManager.addSound(1, R.raw.beep);
		
		downAnimation = AnimationUtils.loadAnimation(this, R.anim.mytranslate);
		upAnimation=AnimationUtils.loadAnimation(this, R.anim.myup);
		after_shakeAnimation=AnimationUtils.loadAnimation(this, R.anim.after_shake);
		
		pBar.setBackgroundResource(R.drawable.waitedrawable);
		animationDrawable=(AnimationDrawable)pBar.getBackground();
		pBar.setVisibility(View.GONE);
		
		full.setBackgroundResource(R.drawable.shake_full);
		full.setScaleX(0.5f);
		full.setScaleY(0.8f);
		full.setAnimation(after_shakeAnimation);
		shaking.setVisibility(View.VISIBLE);
		shakingfind.setVisibility(View.VISIBLE);
		SpannableString ss=new SpannableString("手机摇一摇即可智能搜索到当前\n离你最近的停车场(有车位)");
		// Characters 23 to 28 are the trailing "(有车位)" of this 28-character string, so only that
		// part is drawn in the register colour.
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.register)), 23, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		shakingfind.setText(ss);
		shakingfind.setTypeface(null, Typeface.ITALIC);
		
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		parks=new ArrayList<Park>();
		// The adapter and myhandler share this list object, so the handler's edits appear after
		// notifyDataSetChanged.
		sAdapter=new ShakeAdapter(ShakeActivity.this,parks);
		after_shaked.setAdapter(sAdapter);
	}
	
	public void back(View view){
		Intent intent=new Intent(ShakeActivity.this,HomeTabActivity.class);
		intent.putExtra("tag",this.getResources().getString(R.string.home));
		// CLEAR_TOP returns to an existing HomeTabActivity and drops the activities above it; the
		// home string rides along as the "tag" extra.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		this.finish();
		sAdapter.removelistener();
	}
	
	@Override
	public void onBackPressed() {
		Intent intent=new Intent(ShakeActivity.this,HomeTabActivity.class);
		intent.putExtra("tag",this.getResources().getString(R.string.home));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		this.finish();
		sAdapter.removelistener();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stopping the sensor listener here means shakes are ignored while the screen is not in
		// front.
		shakeListener.stop();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		shakeListener.start();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		shakeListener.stop();
	}
	/**
	 * Only the AMapLocation overload below does work; these platform callbacks are required by the
	 * interface and left empty.
	 */
	@Override
	public void onLocationChanged(Location location) {}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	@Override
	public void onProviderEnabled(String provider) {}
	@Override
	public void onProviderDisabled(String provider) {}
	@Override
	public void onLocationChanged(AMapLocation amaplocation) {
		// A fix counts only when it is non-null with error code 0; otherwise the spinner is
		// hidden, "定位失败" is shown, and no request is sent.
		if (amaplocation!=null&&amaplocation.getAMapException().getErrorCode()==0) {
			latitude=amaplocation.getLatitude();
			longitude=amaplocation.getLongitude();
			List<Para> paras=new ArrayList<Para>();
			paras.add(new Para("latitude",  Double.toString(amaplocation.getLatitude())));
			paras.add(new Para("longitude", Double.toString(amaplocation.getLongitude())));
			
			Constant.VersionName=FunctionSource.getversionName(getApplicationContext());
			// Coordinates go as latitude and longitude parameters, and the reply comes back to
			// myhandler.
			FunctionSource.PostData2("http://app.service.example:8000/android/getshakepark/", paras, myhandler);
		}else{
			pBar.clearAnimation();
			pBar.setVisibility(View.GONE);
			shakingfind.setText("定位失败");
		}
	}
	/**
	 * Handles only NETWORK_ERROR and 200, but every message, whatever its code, stops the waiting
	 * animation at the end.
	 */
	Handler myhandler=new Handler(){
		@Override  
		public void handleMessage(Message msg) {  
			if(msg.what==Constant.NETWORK_ERROR){
				pBar.setVisibility(View.GONE);
				shakingfind.setText("网络异常");
			}
			if(msg.what==200){
				String responseText=(String)msg.obj;
				parks.clear();
				sAdapter.notifyDataSetChanged();
				
				JSONTokener jsonParser = new JSONTokener(responseText);
				JSONObject response_data;
				int parknum=0;
				try {
					response_data = (JSONObject) jsonParser.nextValue();
					// parknum, result and parklist must all be present, or getString throws before
					// any park is added and the catch leaves the list empty.
					parknum=Integer.parseInt(response_data.getString("parknum"));
					String result=response_data.getString("result");
					String parklist=response_data.getString("parklist");
					// A result of "0" means a server error and "2" means no park with free spaces;
					// any other value is parsed as a park list.
					if (result.equals("0")) {
						Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
					}else if (result.equals("2")) {
						Toast.makeText(getApplicationContext(), "没有找到有空闲车位的停车场", Toast.LENGTH_SHORT).show();
					}else {
						JSONArray array=new JSONArray(parklist);
						for (int i = 0; i < array.length(); i++) {
							Park park=new Park();
							park.setParkname(array.getJSONObject(i).getString("parkname"));
							park.setParkid(array.getJSONObject(i).getString("parkid"));
							park.setParkaddress(array.getJSONObject(i).getString("address"));
							// Numeric fields are read as strings and parsed, so one non-numeric
							// value throws and stops the loop.
							park.setLatitude(Double.parseDouble(array.getJSONObject(i).getString("latitude")));
							park.setLongitude(Double.parseDouble(array.getJSONObject(i).getString("longitude")));
							park.setRemainspace(Integer.parseInt(array.getJSONObject(i).getString("remianspace")));
							park.setCurrentdistance(Double.parseDouble(array.getJSONObject(i).getString("distance")));
							// region/tradecircle carry the user's own position
							park.setRegion(Double.toString(latitude));
							park.setTradecircle(Double.toString(longitude));
							// Values other than "1" or "0" leave isjoin at whatever Park starts
							// with.
							if (array.getJSONObject(i).getString("isjoin").equals("1")) {
								park.setIsjoin(true);
							}else if(array.getJSONObject(i).getString("isjoin").equals("0")){
								park.setIsjoin(false);
							}
							parks.add(park);
						}
						// parknum from the header, not the array length, picks the branch; for
						// example, parknum 0 with three entries still shows the not-found text.
						if (parknum==0) {
							pBar.setVisibility(View.GONE);
							shakingfind.setText("没有找到离你最近的停车场");
						}else {
							shake_after_relativelayout.setVisibility(View.VISIBLE);
							sAdapter.notifyDataSetChanged();
							shaking_relativelayout.setVisibility(View.GONE);
							// Shows the filled list in place of the shaking panel and replays the
							// after-shake animation on the full image.
							full.startAnimation(after_shakeAnimation);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			animationDrawable.stop();
		}
	};
	private void locationFunction() {
		// Requests a fix from the "lbs" provider with this activity as listener, so the result
		// lands in onLocationChanged(AMapLocation).
		mLocationManagerProxy.requestLocationData("lbs", -1, 10, this);
	}
}
