/*
 * Shows one province's offline map packages in an expandable list, with a province row first and
 * then one row per city, and drives downloads through the map SDK's OfflineMapManager. Row states
 * are small integer codes that map to labels, colours and progress visibility. Adapter clicks
 * arrive as Handler messages that start, stop or remove downloads. SDK progress comes back through
 * onDownload, which then chains the next waiting city. States are saved to SharedPreferences keyed
 * by row name, and getstatues reloads them whenever a group expands.
 */
package com.dralatec.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.dralatec.itravel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 下载离线地图
 */
public class SettingDownMapActivity extends Activity implements OfflineMapManager.OfflineMapDownloadListener {

	private OfflineMapManager offlineMapManager;// 离线地图管理器

	private ExpandableListView lv;// 城市列表
	private iTravelOffLineAdapter iAdapter;
	private TextView tvTitle;
	private Resources res;
	/**
	 * City entries taken from the manager's province list at index 2; their order matches rows
	 * 1..n of city_list.
	 */
	private List<OfflineMapCity> provinceCities;
	/**
	 * Row model handed to the adapter: index 0 is the province parent row and index i (i ≥ 1)
	 * mirrors provinceCities.get(i - 1).
	 */
	private List<iTravelOffLineItemData> city_list;
	/**
	 * Last SDK status handled by onDownload; starting at -100 means the first callback always
	 * counts as a status change.
	 */
	private int memory_statues = -100;
	/**
	 * Row in city_list that the most recent onDownload callback resolved to; progress updates keep
	 * using it until the city name changes.
	 */
	private int index = 0;
	/**
	 * Count of city rows already finished, reset when the province download starts and raised on
	 * each state-4 callback; reaching 14 marks the province row done.
	 */
	private int success_number = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline_map);
		// Any exception during setup or listener wiring is only printed, so the activity stays
		// open with whatever views were already bound.
		try {
			init();
			addlistener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 初始化数据 */
	private void init() {
		res = getResources();
		lv = (ExpandableListView) findViewById(R.id.offline_list);
		tvTitle = (TextView)findViewById(R.id.toptitle);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		tvTitle.setText(res.getString(R.string.str_my_setting_downLoadMap_title));
		offlineMapManager = new OfflineMapManager(getApplicationContext(), this);
		city_list = new ArrayList<iTravelOffLineItemData>();
		// Province index 2 is read again for the parent size and in message 7, so all three uses
		// must point at the same province.
		provinceCities = offlineMapManager.getOfflineMapProvinceList().get(2).getCityList();
		// The parent row gets no state here, so it keeps the item's default until getstatues reads
		// the saved value.
		iTravelOffLineItemData parent = new iTravelOffLineItemData();
		parent.setName("甘肃省");
		parent.setSize(offlineMapManager.getOfflineMapProvinceList().get(2).getSize());
		city_list.add(parent);
		//add the sub item
		for(int i=0;i< provinceCities.size();i++){
			iTravelOffLineItemData iData = new iTravelOffLineItemData();
			iData.setName(provinceCities.get(i).getCity());
			iData.setCompletecode(provinceCities.get(i).getcompleteCode());
			iData.setSize(provinceCities.get(i).getSize());
			iData.setState(provinceCities.get(i).getState());
			Log.e("TAG", "the statues is "+ iData.getState() +"    :    "+ iData.getCompletecode());
			city_list.add(iData);
		}
		// The adapter gets this activity's handler and manager, so row actions come back as the
		// messages handled below.
		iAdapter = new iTravelOffLineAdapter(SettingDownMapActivity.this,offlineMapManager,city_list,handler);
		lv.setAdapter(iAdapter);
	}

	
	private void addlistener() {
		
		// Expanding the group reloads saved states into every row before the cities are shown.
		lv.setOnGroupExpandListener(new OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				getstatues();
			}
		});
		
		// Collapsing the group writes every row's state to preferences, so the next expand
		// restores it.
		lv.setOnGroupCollapseListener(new OnGroupCollapseListener() {
			
			@Override
			public void onGroupCollapse(int groupPosition) {
				savestatues();
			}
		});
	
	}
	
	/**
	 * Dispatches adapter actions by msg.what: 1 relabels a row, 2 starts the whole province, 3
	 * pauses it, 4 and 5 open confirm dialogs for stopping the province or deleting a city, and 7
	 * removes a waiting city.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// arg1 is the row index, arg2 the new state and obj the label text; no list refresh is
			// requested here.
			if(msg.what==1){  //the item diaplayed
				city_list.get(msg.arg1).setState(msg.arg2);
				city_list.get(msg.arg1).setStatues((String)msg.obj);
			}
			if(msg.what==2){ //download the one of the province ,all of city could be downloaded
				// Finished cities are counted again below, so success_number restarts from zero on
				// every province start.
				success_number = 0;
				String cityname = "null";
				city_list.get(0).setStatues("暂停");
				city_list.get(0).setState(7);
				// Each city not yet in state 4 is queued as 7, and the first such name becomes the
				// one to start. For rows 1..3 with states 0, 4, 0, row 1 is started, row 3 waits
				// and success_number ends at 1.
				for(int i=1;i<city_list.size();i++){
					if(city_list.get(i).getState()!=4){
						city_list.get(i).setStatues("等待下载");
						city_list.get(i).setState(7);
						if("null".equals(cityname))
							cityname = city_list.get(i).getName();
					}
					else if(city_list.get(i).getState()==4){
						city_list.get(i).setStatues("已下载");
						city_list.get(i).setState(4);
						success_number++;
					}
					else if(city_list.get(i).getState()==-1){
						city_list.get(i).setState(-1);
						city_list.get(i).setStatues("等待下载");
						offlineMapManager.remove(city_list.get(i).getName());
					}
				}
				// Only one city is started here; later waiting rows start through
				// startNextWaitingDownload when a callback reports done, failed or paused.
				try {
					offlineMapManager.downloadByCityName(cityname);
				} catch (AMapException e) {
					e.printStackTrace();
				}
				iAdapter.notifyDataSetChanged();
			}
			// Pausing the province stops the manager and turns every waiting row (7) into paused
			// (3) with its own label.
			if(msg.what==3){//stop ,when the province is downloadinging
				city_list.get(0).setState(3);
				city_list.get(0).setStatues("继续");
				offlineMapManager.stop();
				for(int i=1;i<city_list.size();i++){
					if(city_list.get(i).getState()==7){
						city_list.get(i).setStatues("继续下载");
						city_list.get(i).setState(3);
					}
					else if(city_list.get(i).getState()==4){
						city_list.get(i).setStatues("已下载");
						city_list.get(i).setState(4);
					}
					else if(city_list.get(i).getState()==-1){
						city_list.get(i).setState(-1);
						city_list.get(i).setStatues("下载失败");
						offlineMapManager.remove(city_list.get(i).getName());
					}
				}
				iAdapter.notifyDataSetChanged();
			}
			// Asks before stopping the province; on confirm the province row and every waiting or
			// paused city return to state 0.
			if(msg.what==4){//the dialog is the item of the province
				
				final Dialog dialog = new Dialog(SettingDownMapActivity.this, R.style.mydialog);
				LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
				View view = inflater.inflate(R.layout.notlogindialog, null);
				dialog.setContentView(view);
				dialog.show();
				TextView cancle = (TextView) view.findViewById(R.id.cancle);
				TextView login = (TextView) view.findViewById(R.id.gologin);
				TextView alarmtext = (TextView) view.findViewById(R.id.alarmtext);
				ImageView image = (ImageView)view.findViewById(R.id.image);
				image.setVisibility(View.GONE);
				login.setText("确定");
				alarmtext.setText("是否要停止下载甘肃省?");
				OnClickListener ls = new OnClickListener() {
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.cancle:
							dialog.cancel();
							break;
						case R.id.gologin:
							offlineMapManager.stop();
							city_list.get(0).setState(0);
							city_list.get(0).setStatues("下载");
							for(int i=1;i<city_list.size();i++){
								if(city_list.get(i).getState() == 7 || city_list.get(i).getState() == 3){
									city_list.get(i).setState(0);
								}
							}
							// Saving and then reloading pushes the reset states through
							// getstatues, which also refreshes labels and colours.
							savestatues();
							getstatues();
							Log.v("TAG", "the button is clicked");
							dialog.cancel();
							break;
						}
					}
				};
				cancle.setOnClickListener(ls);
				login.setOnClickListener(ls);
				Log.v("TAG", "the item is clicked when the province downing ");
			}
			// Asks before removing a downloaded city package; obj holds the city name and arg2 the
			// row.
			if(msg.what==5){//the dialog the item download success and delete the file for the map
				final String name = (String)msg.obj;
				final int row = msg.arg2 ;
				final Dialog dialog = new Dialog(SettingDownMapActivity.this, R.style.mydialog);
				LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
				View view = inflater.inflate(R.layout.notlogindialog, null);
				dialog.setContentView(view);
				dialog.show();
				TextView cancle = (TextView) view.findViewById(R.id.cancle);
				TextView login = (TextView) view.findViewById(R.id.gologin);
				TextView alarmtext = (TextView) view.findViewById(R.id.alarmtext);
				ImageView image = (ImageView)view.findViewById(R.id.image);
				image.setVisibility(View.GONE);
				login.setText("确定");
				alarmtext.setText("是否要删除"+name+"的离线地图包?");
				OnClickListener ls = new OnClickListener() {
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.cancle:
							dialog.cancel();
							break;
						case R.id.gologin:
							// The confirm branch clears the package, resets the row to 0 with no
							// progress, and drops the province row out of done if it was.
							offlineMapManager.remove(name);
							city_list.get(row).setState(0);
							city_list.get(row).setCompletecode(0);
							city_list.get(row).setStatues("下载");
							city_list.get(row).setTextcolor(R.color.register);
							city_list.get(row).setBackgroundcolor(R.drawable.offlinemap_statues_backgroud_pause);
							if(city_list.get(0).getState() == 4){
								city_list.get(0).setState(0);
							}
							savestatues();
							getstatues();
							dialog.cancel();
							break;
						}
					}
				};
				cancle.setOnClickListener(ls);
				login.setOnClickListener(ls);
				Log.v("TAG", "the item is clicked when the province downing ");
			}
			// Removes a city that was still waiting and sets it to 0 both in the SDK list and in
			// the row model.
			if(msg.what==7){//the item this watting to download is deleted
				final String name = (String)msg.obj;
				final int row = msg.arg1 ;
				offlineMapManager.remove(name);
				// SDK index is row - 1 because row 0 is the province; row 3 maps to city 2 of the
				// same province list used in init.
				offlineMapManager.getOfflineMapProvinceList().get(2).getCityList().get(row - 1).setState(0);
				city_list.get(row).setStatues("下载");
				city_list.get(row).setState(0);
			}
		}
	};
	/**
	 * 得到保存的数据转换为状态
	 */
	private void getstatues(){
		// Reads back the values written by savestatues, keyed by each row's name, defaulting to 0
		// for unknown names.
		SharedPreferences mySharedPreferences = getSharedPreferences("statues", Activity.MODE_PRIVATE);
		// The province row's saved state picks its label and colours; its values 7 and 3 also
		// change how waiting and paused cities are labelled below.
		city_list.get(0).setState(mySharedPreferences.getInt(city_list.get(0).getName(), 0));
		switch(city_list.get(0).getState()){
		case 4 :
			city_list.get(0).setStatues("已下载");
			city_list.get(0).setProgressbar_visible(false);
			city_list.get(0).setBackgroundcolor(R.drawable.offlinemap_statues_backgroud_done);
			city_list.get(0).setTextcolor(R.color.downloardsuccess);
			break;
		case 7 :
			city_list.get(0).setStatues("暂停");
			city_list.get(0).setBackgroundcolor(R.drawable.offlinemap_statues_backgroud_pause);
			city_list.get(0).setTextcolor(R.color.register);
			city_list.get(0).setProgressbar_visible(true);
			break;
		case 0 :
			city_list.get(0).setStatues("下载");
			city_list.get(0).setBackgroundcolor(R.drawable.offlinemap_statues_backgroud_pause);
			city_list.get(0).setTextcolor(R.color.register);
			city_list.get(0).setProgressbar_visible(true);
			break;
		case 3 :
			city_list.get(0).setStatues("继续");
			city_list.get(0).setBackgroundcolor(R.drawable.offlinemap_statues_backgroud_pause);
			city_list.get(0).setTextcolor(R.color.register);
			city_list.get(0).setProgressbar_visible(true);
			break;
		}
		// Rows not in state 4 take the saved value; rows in state 4 stay done only while their
		// progress is nonzero, so a package cleared by delete drops to 0.
		for(int i=1;i<city_list.size();i++){
			if(city_list.get(i).getState()!=4){
				city_list.get(i).setState(mySharedPreferences.getInt(city_list.get(i).getName(), 0));
			}
			else{
				if(city_list.get(i).getCompletecode()==0)
					city_list.get(i).setState(0);
				else
					city_list.get(i).setState(4);
			}
			// States 0, -1, 7, 1, 4 and 3 each set a label, background, text colour and progress
			// bar; any other value leaves the row's current display as it is.
			switch (city_list.get(i).getState()){
			case 0:
				city_list.get(i).setStatues("下载");
				city_list.get(i).setBackgroundcolor(R.drawable.offlinemap_statues_backgroud_pause);
				city_list.get(i).setTextcolor(R.color.register);
				city_list.get(i).setProgressbar_visible(true);
				break;
			case -1:
				city_list.get(i).setStatues("下载失败");
				city_list.get(i).setBackgroundcolor(R.drawable.offlinemap_statues_backgroud_failed);
				city_list.get(i).setTextcolor(R.color.appred);
				city_list.get(i).setProgressbar_visible(true);
				break;
			// A state-7 city reads as waiting while the whole province is running (province row
			// also 7), otherwise as a single paused download.
			case 7:
				if(city_list.get(0).getState()==7){
					city_list.get(i).setStatues("等待下载");
					city_list.get(i).setBackgroundcolor(R.drawable.offlinemap_statues_backgroud_pause);
					city_list.get(i).setTextcolor(R.color.register);
					city_list.get(i).setProgressbar_visible(true);
				}
				else{
					city_list.get(i).setStatues("暂停");
					city_list.get(i).setBackgroundcolor(R.drawable.offlinemap_statues_backgroud_pause);
					city_list.get(i).setTextcolor(R.color.register);
					city_list.get(i).setProgressbar_visible(true);
				}
				break;
			case 1:
				city_list.get(i).setStatues("正在解压");
				city_list.get(i).setBackgroundcolor(R.drawable.offlinemap_statues_backgroud_pause);
				city_list.get(i).setTextcolor(R.color.register);
				city_list.get(i).setProgressbar_visible(true);
				break;
			case 4:
				city_list.get(i).setStatues("已下载");
				city_list.get(i).setProgressbar_visible(false);
				city_list.get(i).setBackgroundcolor(R.drawable.offlinemap_statues_backgroud_done);
				city_list.get(i).setTextcolor(R.color.downloardsuccess);
				break;
			case 3:
				if(city_list.get(0).getState()==3){
					city_list.get(i).setStatues("继续下载");
					city_list.get(i).setBackgroundcolor(R.drawable.offlinemap_statues_backgroud_pause);
					city_list.get(i).setTextcolor(R.color.register);
					city_list.get(i).setProgressbar_visible(true);
				}
				else{
					city_list.get(i).setStatues("继续");
					city_list.get(i).setBackgroundcolor(R.drawable.offlinemap_statues_backgroud_pause);
					city_list.get(i).setTextcolor(R.color.register);
					city_list.get(i).setProgressbar_visible(true);
				}
				break;
			}
		
		}
		iAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 保存所有item的状态
	 */
	private void savestatues(){
		// 保存数据.
		SharedPreferences mySharedPreferences = getSharedPreferences("statues", Activity.MODE_PRIVATE );
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		// Stores every row, the province row included, as name → state; the reads in getstatues
		// use the same keys.
		for(int i=0;i<city_list.size();i++){
			editor.putInt(city_list.get(i).getName(), city_list.get(i).getState());
		}
		editor.commit();
	}
	
	
	
	
	/**
	 * The back key is routed through back() so leaving can be confirmed while downloads run; other
	 * keys keep their default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// back() takes a View but never reads it, so a new TextView only fills the parameter.
			TextView tv = new TextView(this);
			back(tv);
			ret = true;
			break;

		default:
			
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	
	public void back(View v){
		// States are saved before the dialog is built, so they persist even if the user leaves
		// without confirming.
		savestatues();
		final Dialog dialog = new Dialog(SettingDownMapActivity.this, R.style.mydialog);
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View view = inflater.inflate(R.layout.notlogindialog, null);
		dialog.setContentView(view);
		TextView cancle = (TextView) view.findViewById(R.id.cancle);
		TextView login = (TextView) view.findViewById(R.id.gologin);
		TextView alarmtext = (TextView) view.findViewById(R.id.alarmtext);
		ImageView image = (ImageView)view.findViewById(R.id.image);
		image.setVisibility(View.GONE);
		login.setText("确定");
		alarmtext.setText("是否要停止下载甘肃省?");
		OnClickListener ls = new OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.cancle:
					dialog.cancel();
					break;
				case R.id.gologin:
					offlineMapManager.stop();
					// On confirm, waiting cities become paused (3) before saving, so the next
					// visit shows them as resumable.
					for(int i=1;i<city_list.size();i++){
						if(city_list.get(i).getState()==7){
							city_list.get(i).setState(3);
						}
					}
					savestatues();
					Intent intent = new Intent(SettingDownMapActivity.this, SetUp.class);
					startActivity(intent);
					finish();
					dialog.cancel();
					break;
				}
			}
		};
		cancle.setOnClickListener(ls);
		login.setOnClickListener(ls);
		// With nothing downloading the screen closes right away; otherwise the built dialog is
		// shown and the user decides.
		if(offlineMapManager.getDownloadingCityList().isEmpty()){
			Intent intent = new Intent(SettingDownMapActivity.this, SetUp.class);
			startActivity(intent);
			finish();
		}else{
			dialog.show();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// Pause-all menu item: stops the manager and turns every waiting row, the province row
		// included, into paused, then saves and redraws.
		if (id == R.id.item1) {

			offlineMapManager.stop();
			for(int i=0;i<city_list.size();i++){
				if(city_list.get(i).getState()==7){
					city_list.get(i).setState(3);
				}
			}
			savestatues();
			getstatues();
		}
		// Resume-all menu item: turns every paused row back to waiting and restarts the first
		// paused city.
		if(id == R.id.item2){
			// The literal "null" marks that no city has been chosen yet; the i > 0 check keeps the
			// province row's name from being picked.
			String cityname = "null";
			for(int i=0;i<city_list.size();i++){
				if(city_list.get(i).getState()==3){
					city_list.get(i).setState(7);
					if(i > 0 && cityname.equals("null"))
						cityname = city_list.get(i).getName();
				}
			}
			savestatues();
			getstatues();
			try {
				offlineMapManager.downloadByCityName(cityname);
			} catch (AMapException e) {
				e.printStackTrace();
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onDownload(int statues, int completeCode, String cityname) {
		Log.v("TAG", "the state is    "+ statues +"    the complete is "+completeCode);
		// Full handling runs only when the status or the city differs from the last one; repeated
		// progress ticks skip to the progress update below. For example, two calls with status 0
		// for the same city go straight to the progress update on the second call.
		if(statues-memory_statues!=0 || !cityname.equals(city_list.get(index).getName())){
			// If cityname matches no row, index keeps its old value and that row is updated.
			memory_statues = statues;
			for(int i=0;i<city_list.size();i++){
				if(cityname.equals(city_list.get(i).getName())){
					index = i ;
					break;
				}
			}
			if(statues==0)// state 0 from the map SDK is kept as 7 in the list
				statues = 7;
			// Each state change is saved at once, so a restart or a group expand sees the newest
			// value.
			city_list.get(index).setState(statues);
			savestatues();
			switch (city_list.get(index).getState()){
			case -1:
				city_list.get(index).setStatues("下载失败");
				city_list.get(index).setBackgroundcolor(R.drawable.offlinemap_statues_backgroud_failed);
				city_list.get(index).setTextcolor(R.color.appred);
				city_list.get(index).setProgressbar_visible(true);
				iAdapter.notifyDataSetChanged();
				startNextWaitingDownload();
				break;
			case 1:
				city_list.get(index).setStatues("正在解压");
				city_list.get(index).setBackgroundcolor(R.drawable.offlinemap_statues_backgroud_pause);
				city_list.get(index).setTextcolor(R.color.register);
				city_list.get(index).setProgressbar_visible(true);
				break;
			case 7:
				if(city_list.get(0).getState()==7){
					city_list.get(index).setStatues("正在下载");
					city_list.get(index).setBackgroundcolor(R.drawable.offlinemap_statues_backgroud_pause);
					city_list.get(index).setTextcolor(R.color.register);
					city_list.get(index).setProgressbar_visible(true);
				}
				else{
					city_list.get(index).setStatues("暂停");
					city_list.get(index).setBackgroundcolor(R.drawable.offlinemap_statues_backgroud_pause);
					city_list.get(index).setTextcolor(R.color.register);
					city_list.get(index).setProgressbar_visible(true);
				}
				break;
			case 4:
				city_list.get(index).setProgressbar_visible(false);
				city_list.get(index).setStatues("已下载");
				city_list.get(index).setBackgroundcolor(R.drawable.offlinemap_statues_backgroud_done);
				city_list.get(index).setTextcolor(R.color.downloardsuccess);
				iAdapter.notifyDataSetChanged();
				// Each completed city adds one; when the count hits 14 the province row is shown
				// as downloaded too.
				success_number++;
				if(success_number==14){
					city_list.get(0).setState(4);
					city_list.get(0).setStatues("已下载");
					city_list.get(0).setBackgroundcolor(R.drawable.offlinemap_statues_backgroud_done);
					city_list.get(0).setTextcolor(R.color.downloardsuccess);
					iAdapter.notifyDataSetChanged();
				}
				// Done, failed and paused all hand over to the next waiting row, which keeps a
				// queued province download moving one city at a time.
				startNextWaitingDownload();
				break;
			case 3:
				if(city_list.get(0).getState()==3){
					city_list.get(index).setStatues("继续下载");
					city_list.get(index).setBackgroundcolor(R.drawable.offlinemap_statues_backgroud_pause);
					city_list.get(index).setTextcolor(R.color.register);
					city_list.get(index).setProgressbar_visible(false);
				}
				else{
				city_list.get(index).setStatues("继续");
				city_list.get(index).setBackgroundcolor(R.drawable.offlinemap_statues_backgroud_pause);
				city_list.get(index).setTextcolor(R.color.register);
				city_list.get(index).setProgressbar_visible(false);
				}
				iAdapter.notifyDataSetChanged();
				startNextWaitingDownload();
				break;
			}
		}
		// Unzip progress (status 1) is stored as completeCode + 100, so 40 becomes 140 and stays
		// apart from the 0–100 download range.
		int progress ;
		if(statues==1){
			progress = completeCode + 100;
		}
		else{
			progress = completeCode;
		}
		city_list.get(index).setCompletecode(progress);
		iAdapter.notifyDataSetChanged();
	}

	
	/**
	 * Starts the first city row in state 7, scanning from row 1; the break means one city at a
	 * time, and nothing happens when no row waits.
	 */
	private void startNextWaitingDownload(){
		for(int i=1;i<city_list.size();i++){
			if(city_list.get(i).getState()==7){
				try {
					Log.v("TAG", "the city name" + city_list.get(i).getName());
					// The manager is stopped before the next city is started, so only that city is
					// sent to download.
					offlineMapManager.stop();
					offlineMapManager.downloadByCityName(city_list.get(i).getName());
				} catch (AMapException e) {
					Log.e("TAG", "error");
					e.printStackTrace();
				}
				break;
			}
		}
	}
}
