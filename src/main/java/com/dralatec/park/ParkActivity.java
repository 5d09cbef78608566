/*
 * Shows a list of parking lots near the user's position, or within a chosen region or trade
 * circle, filtered by whether the lots are networked. A spinner change, a pick in the region
 * popup, a pull-to-refresh or a tap on the footer sets the shared fields flag, isjion, str_block,
 * str_tradecircle and isall, and then calls gps(). gps() asks for a location. onLocationChanged
 * then uses flag to pick one of three post overloads, and handle_data parses the JSON reply into
 * ordered and updates the footer. Region and trade-circle lists come from a local database; when
 * it holds too few regions a sync is started, and myhandler reloads the lists once it finishes.
 */
package com.dralatec.park;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.umeng.analytics.MobclickAgent;
import com.dralatec.itravel.HomeTabActivity;
import com.dralatec.itravel.R;
import com.dralatec.my.iTravelOffLine;
import com.dralatec.tools.Constant;
import com.dralatec.tools.CustomProgressDialog;
import com.dralatec.tools.DataBase;
import com.dralatec.tools.FunctionSource;
import com.dralatec.tools.Para;
import com.dralatec.tools.Park;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Only the AMapLocation overload of onLocationChanged does any work; the platform Location
 * callbacks further down are empty.
 */
public class ParkActivity extends Activity implements
                    AMapLocationListener{

	private Spinner isjoinSpinner;//是否联网停车场选择器

	private ImageView imageView;
	/**
	 * Backing list for rAdapter. It is cleared before every non-paged load and appended to by
	 * handle_data. List positions are offset by one from it in the item click handler.
	 */
	private List<Park> ordered;// 请求返回的停车场数据
	private Result_ListView_Adapter rAdapter;
	private LotsList lotsList;
	
	/**
	 * Index into group of the region picked in the popup. Index 0 is the "current location" group.
	 * Its value decides whether a spinner change reloads with flag 0 or flag 1.
	 */
	private int group_position=0;//原始分类
	/**
	 * Restored by the popup's onDismiss when the user tapped only a first-level item and no trade
	 * circle.
	 */
	private int memory_group_postion;//memory 原始区域
	/**
	 * Sent as the "isall" parameter: 1 asks for the whole region in str_block, 0 asks for the
	 * single trade circle in str_tradecircle.
	 */
	private int isall=1;//1表示选择的区域为整个区域


	private ArrayAdapter<String> isjoinAdapter;// 是否停车场选择器

	private LinearLayout footerParent;// page尾布局
	private CustomProgressDialog mydialog;

	private TextView footer;
	/**
	 * Read in onLocationChanged to choose the request, and in handle_data to decide paging. Only
	 * flags 0 and 2 get a "load more" footer.
	 */
	private int flag=-1;//标识请求来源 0表示来自当前位置，1表示来自商圈，2表示分页加载
	/**
	 * Set to the spinner position plus one, so position 0 gives 1 and position 1 gives 2.
	 */
	private int isjion=1;//标识停车场类型  默认为联网停车场
	private TextView block;//区域
	
	private String str_block;//记录当前选中的商圈或区域内码


	private TextView toptitle;
	/**
	 * One NETWORK_ERROR triggers one automatic retry through gps(). A second error in a row shows
	 * the failure text. A successful reply and back_start reset the count.
	 */
	private int work_net_error_count=0;//网络异常次数

	// 区域和商圈数据同步完成后重新读取数据库
	@SuppressLint("HandlerLeak")
	Handler myhandler = new Handler() {
		// Reloads the region picker data when message 127 arrives. This handler is passed to the
		// Region_TradeCircle sync.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 127) {
				try {
					get_group_child_list_from_database1();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Caps how many syncs get_group_child_list_from_database may start, at two.
	 */
	private int count_post=0;
	private String hint_of_net_error;//加载失败
	private String hint_of_load_over;//加载完成
	private String hint_of_loading;//数据加载中
	private String hint_of_load_more;//加载更多
	/**
	 * Lets the first onItemSelected call pass without loading, so the selection applied at
	 * start-up does not add a second location request to the one from onCreate.
	 */
	private boolean isfirst=true;//判断停车场类型输入器是否第一次使用
	/**
	 * Pull-to-refresh mode. It suppresses the progress dialog and makes onLocationChanged clear
	 * the list for every flag. handle_data resets it.
	 */
	private boolean isrefresh=false;//判断是否该用刷新重新定位
	private Resources res;
	
	/**
	 * When false, handle_data stores -1 as each park's distance instead of reading the server
	 * value.
	 */
	private boolean isredirectiont=false;//是否重定位成功
	/**
	 * Stays -1 until the first location arrives. Passed as-is to ParkSearch.
	 */
	private double latitude=-1;
	private double longititude=-1;
	private String str_tradecircle;//记录当前选中的商圈
	private LocationManagerProxy mLocationManagerProxy;//高德地图定位
	
	/**
	 * True once the database returned more than one region.
	 */
	private boolean isok;
	/**
	 * Indexed in parallel with group; the popup handlers read names and ids from here.
	 */
	private List<List<TradeCircleData>> child;//商圈数据
	private List<RegionData> group;//区域数据
	/**
	 * Keyed by the group index as a string ("0", "1", …). It feeds the ThreeList popup.
	 */
	private Map<String, List<TradeCircleData>> third;//商圈数据 用于三级列表
	private int[] memory_third;//记录三级表中每组二级表的选项

	/**
	 * init() must run before addlistener() and back_start() because both use its views. The
	 * database read must come before back_start(), which reads group and child.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park);
		res = getResources();
		toptitle=(TextView) this.findViewById(R.id.toptitle);
		toptitle.setText(res.getString(R.string.cooperatepark));
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		init();
		get_group_child_list_from_database();//从DB 获取区域和商圈信息
		addlistener();
		back_start();

		// Only sets the footer text here. gps() below repeats the check and stops the refresh
		// indicator.
		if(!FunctionSource.isNetworkAvailable(this)){
			addfooter(this.getResources().getString(R.string.hint_of_net_error), R.color.register);
		}
		// The second read may start another sync, since count_post is still under two. The counter
		// is then zeroed so later reads can sync again.
		if (!isok) {
			get_group_child_list_from_database();// 从DB 获取区域和商圈信息
			count_post = 0;
		}
		// Start-up loads lots near the current position.
		this.flag=0;
		gps();
	}

	/**
	 * The footer is added before setAdapter is called.
	 */
	private void init() {
		block=(TextView) this.findViewById(R.id.block);
		lotsList = (LotsList) this.findViewById(R.id.my_lv);
		isjoinSpinner=(Spinner) this.findViewById(R.id.isjoin);
		imageView = (ImageView) this.findViewById(R.id.searchbtn);
		imageView.setVisibility(View.VISIBLE);
		ordered = new ArrayList<Park>();// 初始化data_list
		// Spinner order must match isjion: entry 0 becomes 1 (networked), entry 1 becomes 2.
		String[] isjoinData= new String[]{"联网停车场","非联网停车场"};
		isjoinAdapter = new ArrayAdapter<String>(this.getApplicationContext(),R.layout.product_spinner_item,R.id.tv,isjoinData);
		isjoinAdapter.setDropDownViewResource(R.layout.parkactivity_spinner);
		rAdapter = new Result_ListView_Adapter(this.ordered,this.getApplicationContext());
		isjoinSpinner.setAdapter(isjoinAdapter);
		mydialog = CustomProgressDialog.createDialog(this);

		footerParent = (LinearLayout) LayoutInflater.from(
				this.getApplicationContext()).inflate(R.layout.footer, null);
		footer = (TextView) footerParent.findViewById(R.id.footercontent);
		lotsList.addFooterView(footerParent);
		lotsList.setAdapter(rAdapter);
		try {
			hint_of_net_error = this.getResources().getString(
					R.string.hint_of_net_error);
			hint_of_load_over = this.getResources().getString(
					R.string.hint_of_load_over);
			hint_of_loading = this.getResources()
					.getString(R.string.hint_of_loading);
			hint_of_load_more = this.getResources().getString(
					R.string.hint_of_load_more);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// One slot per first-level group index, holding the last third-level position chosen in
		// that group.
		memory_third=new int[6];
	}

	private void addlistener() {
		block.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				block(v);
			}
		});
		isjoinSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Example: picking "非联网停车场" (position 1) sends isjoin=2.
				isjion=position+1;
				if (!isfirst) {
					// Reloads with the current area: nearby for group 0, otherwise the chosen
					// region or trade circle.
					if (group_position == 0) {
						flag=0;
					} else{
						flag=1;
					}
					gps();
				}
				isfirst=false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		lotsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows sit one position after their ordered index, so the footer is at size()+1.
				// Example: with 10 parks, position 11 is the footer, and tapping position 3 opens
				// ordered.get(2).
				if (position == ordered.size() + 1) {// 如果点击尾布局，实现分页功能
					// Only pages while fewer rows are loaded than the total the server reported
					// last.
					if (ordered.size()< totalnum) {
						flag=2;
						gps();
					}
				} else {
					Intent intent = new Intent(ParkActivity.this,
							ParkDetail.class);
					intent.putExtra("parkid", ordered.get(position - 1)
							.getParkid());
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);// 已存在的页面移到前台
					intent.putExtra("activityindex", 3);
					startActivity(intent);
					// This screen is finished after the detail screen starts, so going back
					// creates a new instance.
					ParkActivity.this.finish();
				}
			}
		});

		lotsList
				.setonRefreshListener(new LotsList.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A refresh re-locates first, then reloads using whatever flag is current.
						isrefresh=true;
						gps();
					}
				});
		
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ParkActivity.this, ParkSearch.class);
				intent.putExtra("latitude", latitude);
				intent.putExtra("longititude", longititude);
				startActivity(intent);
				ParkActivity.this.finish();
			}
		});
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent(ParkActivity.this, iTravelOffLine.class);
				ParkActivity.this.startActivity(intent);
				// Opens the offline screen on a long press.
				return false;
			}
		});
	}

	/**
	 * 通过区域(region) 查询 商圈(tradecircle)
	 */

	@SuppressWarnings("unused")
	private void get_group_child_list_from_database1() throws Exception{
		// Rebuilds group and third for the popup. Key "0" holds region 1's trade circles with the
		// first entry relabelled as the current-location choice, and each later key holds that
		// region's circles. With fewer than two regions, group.get(1) throws, and block() catches
		// this to start a sync.
		group=null;
		third=null;
		group=new ArrayList<RegionData>();
		third=new HashMap<String, List<TradeCircleData>>();
		group=DataBase.find_region(this.getApplicationContext());//区域
		List<TradeCircleData> temp=DataBase.find_trade_circle(this.getApplicationContext(), group.get(1));
		temp.get(0).setTradecircle_name("当前位置");
		third.put(Integer.toString(0), temp);
		for(int i=1;i<group.size();i++){
			third.put(Integer.toString(i),DataBase.find_trade_circle(
					this.getApplicationContext(), group.get(i)));
		}
	}
	
	
	/**
	 * 通过区域(region) 查询 商圈(tradecircle)
	 * 
	 */
	private void get_group_child_list_from_database() {
		// Builds group and child for the popup handlers. child[0] and child[1] both hold region
		// 1's circles, the first with its opening entry relabelled, so child stays aligned with
		// group indices.
		group=new ArrayList<RegionData>();
		child=new ArrayList<List<TradeCircleData>>();
		group=DataBase.find_region(this.getApplicationContext());//区域
		// Index 0 is the parent entry, so one row or none means the regions are not synced yet.
		if (group.size()> 1){//第一个是父类
			List<TradeCircleData> temp=DataBase.find_trade_circle(this.getApplicationContext(), group.get(1));
			temp.get(0).setTradecircle_name("当前位置");
			child.add(0, temp);
			for(int i=1;i<group.size();i++){
				child.add(DataBase.find_trade_circle(this.getApplicationContext(), group.get(i)));
			}
			isok=true;
		} else {
			Toast.makeText(this, " 正在数据库同", Toast.LENGTH_SHORT).show();
			// myhandler reloads with get_group_child_list_from_database1 when the sync it is given
			// finishes.
			if (count_post < 2) {
				Region_TradeCircle rTradeCircle = new Region_TradeCircle(this, myhandler);
				rTradeCircle.doget();
				count_post++;
			}
			isok = false;
		}
	}

	/**
	 * Reloads the popup data every time it opens. If reading fails, it starts a sync instead of
	 * showing the popup.
	 */
	private void block(View view) {
		try {
			get_group_child_list_from_database1();
			ThreeList tList = new ThreeList(this, group, third, view,memory_third,group_position);
			tList.memory_first=group_position;
			tList.setOnThreeListListener(new ThreeList.ThreeListListener() {
				
				@Override
				public void onThirdItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					// Saved so onDismiss can restore this group later.
					memory_group_postion=group_position;//记住最后的位置 group_position 监听器使用
					memory_third[group_position]=position;
					// Marks that a third-level item was chosen, so onDismiss keeps the new label.
					ischildclicked=true;
					if(group_position==0){//第一个组是当前位置
						// In group 0, entry 0 is the nearby search: flag 0, whole area.
						if(position==0){//当前位置
							block.setText("位置");
							flag=0;
							str_block=group.get(1).getCode();//待选参数
							isall=1;
							ParkActivity.this.gps();
						}else{
							try {
								isall=0;
								block.setText(child.get(group_position).get(position).getTradecircle_name());
								str_block=group.get(1).getCode();//定位得到的区域编码
								str_tradecircle=child.get(group_position).get(position).getTradecircle_id();
							} catch (Exception e) {
								e.printStackTrace();
							}
							flag=1;
							ParkActivity.this.gps();
						}
					}else{
						// In the other groups, entry 0 means the whole region. str_tradecircle
						// keeps the id set by onFirstItemClick.
						if(position==0){//选中的是区域
							try {
								block.setText(group.get(group_position).getName());
								str_block=group.get(group_position).getCode();
								isall=1;
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}else{//选中的是商圈
							try {
								isall=0;
								block.setText(child.get(group_position).get(position).getTradecircle_name());
								str_tradecircle=child.get(group_position).get(position).getTradecircle_id();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						flag=1;
						ParkActivity.this.gps();
					}
				}
				
				@Override
				public void onFirstItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Picking a region only updates state and the label; nothing loads until a
					// third-level item is chosen. If the region has no circles, the label falls
					// back to "区域".
					group_position=position;
					ischildclicked=false;
					try {
						//父亲节点点击获得地区编码
						str_block=group.get(position).getCode();
						str_tradecircle=child.get(position).get(0).getTradecircle_id();
						block.setText(""+group.get(position).getName());
					} catch (Exception e) {
						block.setText("区域");
						e.printStackTrace();
					}
				}
				
				@Override
				public void onDismiss() {
					// Tapping only a first-level item and closing the popup restores the previous
					// label and group_position.
					if(!ischildclicked){//点击的是非商圈 恢复选择
						block.setText(group.get(memory_group_postion).getName());
						group_position=memory_group_postion;
					}
				}
			});
		} catch (Exception e1) {
			Region_TradeCircle rTradeCircle = new Region_TradeCircle(this, myhandler);
			rTradeCircle.doget();
		}
	}
	
	/**
	 * Resets the list, footer and selection to the defaults: current location, networked lots and
	 * no errors.
	 */
	private void back_start(){
		ordered.clear();
		rAdapter.notifyDataSetChanged();
		removefooter();
		try {
			this.str_block = group.get(1).getCode();
			this.str_tradecircle = child.get(1).get(1).getTradecircle_id();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.str_tradecircle = "0";
		group_position=0;
		memory_group_postion=0;
		block.setText("当前位置");
		work_net_error_count=0;
		// Puts the spinner back on the entry that matches isjion = 1.
		isjoinSpinner.setSelection(0);
		flag=0;
		isjion=1;
		lotsList.onRefreshComplete();
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A null location falls back to fixed coordinates and clears isredirectiont, so the rows
		// show distance -1.
		if (amapLocation != null) {
			latitude = amapLocation.getLatitude();
			longititude = amapLocation.getLongitude();
			isredirectiont=true;
		} else {
			isredirectiont=false;
			latitude=36.049337;
			longititude=103.858267;
			Toast.makeText(this, "定位失败", Toast.LENGTH_SHORT).show();
		}
		// Refresh clears the list for every flag. For paging it reloads from offset 0 with length
		// startindex. Example: after 20 rows, refresh asks for rows 0 to 19 again.
		if(isrefresh){//如果是下拉刷新模式 开启另一次定位，重新加载数据
			ordered.clear();
			rAdapter.notifyDataSetChanged();//先清除后调用刷新
			if(flag==0){
				post(latitude,longititude,isjion);//定位后请求数据
			}else if(flag==1){//当前商圈定位
				post(str_block,str_tradecircle,latitude,longititude,isall,isjion);
			}else if(flag==2){
				post(latitude,longititude,isjion,0,startindex);
			}
			removefooter();
		}else{//正常的流程
			// Flags 0 and 1 replace the list; flag 2 appends.
			if(flag==0){
				ordered.clear();//清除数据
				rAdapter.notifyDataSetChanged();//先清除后调用刷新
				post(latitude,longititude,isjion);//定位后请求数据
			}else if(flag==1){//当前商圈定位
				ordered.clear();//清除数据
				rAdapter.notifyDataSetChanged();//先清除后调用刷新
				post(str_block,str_tradecircle,latitude,longititude,isall,isjion);
			}else if(flag==2){
				// Next page starts at the number of rows already loaded. Example: 10 loaded, so it
				// asks for 10 rows from offset 10.
				post(latitude,longititude,isjion,ordered.size(),10);
			}
		}
	}
	
	/**
	 * Nearby request. The reply arrives asynchronously at handle_data.
	 */
	private void post(double latitude,double longlatitude,int isjoin){
		List<Para> paras = new ArrayList<Para>();
		paras.add(new Para("latitude", Double.toString(latitude)));
		paras.add(new Para("longitude", Double.toString(longlatitude)));
		paras.add(new Para("isjoin", Integer.toString(isjoin)));
		if (FunctionSource.isNetworkAvailable(this)){
			FunctionSource.PostData2("http://api.service.example:8000/android/getjoinparkinfo/", paras, handle_data);
			addfooter("加载中...",R.color.normalfontcolor);
			// No dialog during a pull refresh.
			if(!isrefresh){
				if (mydialog!=null) {
					mydialog.show();
				} else {
					mydialog = CustomProgressDialog.createDialog(this);
					mydialog.show();
				}
			}
		} else {
			if (mydialog != null && mydialog.isShowing()) {
				mydialog.cancel();
			}
			lotsList.onRefreshComplete();
			addfooter("网络异常，请检查网络",R.color.register);
		}
	}
	
	/**
	 * Region or trade-circle request; isall chooses which of the two codes the server should
	 * apply.
	 */
	private void post(String regioncode,String tradecircle,double latitude,double longlatitude,int isall,int isjoin){
		List<Para> paras = new ArrayList<Para>();
		paras.add(new Para("regionnum",regioncode));
		paras.add(new Para("circlenum",tradecircle));
		paras.add(new Para("isall",Integer.toString(isall)));
		paras.add(new Para("latitude", Double.toString(latitude)));
		paras.add(new Para("longitude", Double.toString(longlatitude)));
		paras.add(new Para("isjoin", Integer.toString(isjoin)));
		if (FunctionSource.isNetworkAvailable(this)){
			FunctionSource.PostData2("http://api.service.example:8000/android/getjoinparkinfo/", paras, handle_data);
			addfooter("加载中...",R.color.normalfontcolor);
			if(!isrefresh){
				if (mydialog!=null) {
					mydialog.show();
				} else {
					mydialog = CustomProgressDialog.createDialog(this);
					mydialog.show();
				}
			}
		} else {
			if (mydialog != null && mydialog.isShowing()) {
				mydialog.cancel();
			}
			lotsList.onRefreshComplete();
			addfooter("网络异常，请检查网络",R.color.register);
		}
	}
	
	/**
	 * Page request. It is sent only while isnextarrive is true, so one request is in flight at a
	 * time; handle_data sets it true again.
	 */
	private void post(double latitude,double longlatitude,int isjoin,int startindex,int length){
		List<Para> paras = new ArrayList<Para>();
		paras.add(new Para("latitude", Double.toString(latitude)));
		paras.add(new Para("longitude", Double.toString(longlatitude)));
		paras.add(new Para("startindex", Integer.toString(startindex)));
		paras.add(new Para("partlength", Integer.toString(length)));
		paras.add(new Para("isjoin", Integer.toString(isjoin)));
		if (FunctionSource.isNetworkAvailable(this)&&isnextarrive){
			FunctionSource.PostData2("http://api.service.example:8000/android/getjoinparkinfo/", paras, handle_data);
			addfooter("加载中...",R.color.normalfontcolor);
			isnextarrive=false;
			if(!isrefresh){
				if (mydialog!=null) {
					mydialog.show();
				} else {
					mydialog = CustomProgressDialog.createDialog(this);
					mydialog.show();
				}
			}
		} else {
			if (mydialog != null && mydialog.isShowing()) {
				mydialog.cancel();
			}
			lotsList.onRefreshComplete();
			// If a request is still in flight, the footer keeps showing the loading text instead
			// of the error.
			if(!isnextarrive){
				addfooter("加载中...",R.color.register);
			}else{
				addfooter("网络异常，请检查网络",R.color.register);
			}
		}
	}
	
	/**
	 * Requests a location; the result arrives at onLocationChanged. Without a network, it shows
	 * the footer error and stops the refresh indicator.
	 */
	private void gps(){
		if(FunctionSource.isNetworkAvailable(this)){
			mLocationManagerProxy.requestLocationData("lbs", -1L, 10.0F, this);//开始请求定位
		}else{
			addfooter("网络异常，请检查网络设置",R.color.register);
			lotsList.onRefreshComplete();
		}
	}

	/**
	 * Fewer loaded rows than this hides the footer altogether.
	 */
	private final int TOTAL = 5;
	/**
	 * Server total from the last reply whose result was not "0"; other replies leave it unchanged.
	 */
	private int totalnum=0;
	/**
	 * Offset for the next page; handle_data sets it to ordered.size() after flag 0 and flag 2
	 * replies.
	 */
	private int startindex = 0;// 默认第一次从0开始获取数据

	@SuppressLint("HandlerLeak")
	Handler handle_data = new Handler() {
		String str;
		@Override
		public void handleMessage(Message msg) {
			// On what 200, obj carries the reply body as a string.
			if(msg.what==200){
				str = (String) msg.obj;
				try {
					JSONTokener jsonParser = new JSONTokener(str);
					JSONObject response_data = (JSONObject) jsonParser.nextValue();// 获得最外层object
					String result = response_data.getString("result");
					String parksinfo = response_data.getString("parksinfo");
					// With result "0", no rows are added, but parksinfo must still be present, or
					// getString throws and the catch below runs.
					if (!result.equals("0")) {
						totalnum= response_data.getInt("total");//数据总条数
						JSONArray array= new JSONArray(parksinfo);
						for(int i = 0; i < array.length(); i++){
							Park park = new Park();
							park.parkname = array.getJSONObject(i).getString("parkname");
							park.longitude = Double.valueOf(array.getJSONObject(i).getString("longitude"));
							park.latitude = Double.valueOf(array.getJSONObject(i).getString("latitude"));
							park.totalspace = array.getJSONObject(i).getInt("totalspace");
							park.remainspace = array.getJSONObject(i).getInt("remainspace");
							park.classification = array.getJSONObject(i).getString("classification");
							park.tradecircle = array.getJSONObject(i).getString("tradecircle");
							// Distance is read only after a successful location fix.
							if(isredirectiont){
								park.currentdistance = Double.parseDouble(array.getJSONObject(i).getString("distance"));
							}else{
								park.currentdistance = -1;
							}
							// Only the string "1" marks a park as networked.
							if (array.getJSONObject(i).getString("isjoin").equals("1")) {
								park.isjoin=true;
							} else{
								park.isjoin=false;
							}
							park.parkaddress = array.getJSONObject(i).getString("parkaddress");
							park.parkid = array.getJSONObject(i).getString("parkid");
							park.parkimageurl = array.getJSONObject(i).getString("parkimageurl");
							park.parktype = array.getJSONObject(i).getString("parktype");
							park.region = array.getJSONObject(i).getString("region");
							ordered.add(park);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// Runs even when parsing fails. Example: 3 rows hides the footer; 10 of 25
					// shows "加载更多"; 25 of 25 shows "已全部加载完".
					if (flag==0||flag==2) {
						startindex = ordered.size();// 记录下次起始index
						if (startindex < TOTAL) {
							removefooter();
						} else if (startindex< totalnum&&totalnum!=0) {// 还有未加载的数据
							addfooter("加载更多",R.color.toplayoutbg);
						} else if(startindex==totalnum){
							addfooter("已全部加载完",R.color.register);
						}
					}else{
						removefooter();//来自商圈的请求不分页
					}
					// A zero total replaces any footer chosen above with the no-data text.
					if(totalnum==0){
						addfooter("暂时没有数据",R.color.register);
					}
					rAdapter.notifyDataSetChanged();// 重设Adapter触发LitView的重绘
					lotsList.onRefreshComplete();// 下拉刷新隐藏
					isrefresh=false;
					work_net_error_count=0;//清零
				}
			}
			// The first error retries from the location step; a second one in a row shows "加载失败"
			// before the error footer.
			if(msg.what==Constant.NETWORK_ERROR){
				work_net_error_count=work_net_error_count+1;
				if (work_net_error_count<=1) {
					gps();
				}else{
					footer.setText("加载失败");
				}
				lotsList.onRefreshComplete();// 下拉刷新隐藏
				isrefresh=false;
				addfooter("网络异常，请检查网络",R.color.register);
			}
			// Runs for every message, so the dialog closes and the next page request is allowed
			// again.
			if (mydialog != null && mydialog.isShowing()) {
				mydialog.cancel();
			}
			isnextarrive=true;
		}
	};
	
	/**
	 * Cleared by the page post and set by handle_data.
	 */
	private boolean isnextarrive=true;//true表示已经到达

	private boolean ischildclicked=false;//商圈是否被点击
	
	@Override
	protected void onPause() {
		// Reports the session pause and resume to the analytics agent.
		MobclickAgent.onPause(this);
		super.onPause();
	}
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		// Back always goes to the home tab, clearing activities above it.
		Intent intent = new Intent(this,HomeTabActivity.class);//记录从那里来
        intent.putExtra("tag",getResources().getString(R.string.home));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
		this.finish();
	}
	
	/**
	 * Empty platform callbacks; only the AMapLocation overload acts.
	 */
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
	 * Sets the footer's text and color, and re-attaches it if removefooter took it off.
	 */
	private void addfooter(String content,int fontcolor){
		footer.setText(content);
		footer.setTextColor(getResources().getColor(fontcolor));
		footerParent.setVisibility(View.VISIBLE);
		if (lotsList.getFooterViewsCount() == 0) {
			lotsList.addFooterView(footerParent);
		}
	}
	
	/**
	 * Detaches the footer when the list reports any footer view.
	 */
	private void removefooter(){
		if (lotsList.getFooterViewsCount() != 0) {
			try {
				lotsList.removeFooterView(footerParent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelled here so the dialog's window does not outlive the activity.
		if (mydialog != null) {//释放控件 防止泄露
			mydialog.cancel();
			mydialog=null;
		}
	}
}
