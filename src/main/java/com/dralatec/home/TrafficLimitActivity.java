/*
 * Shows traffic restriction rules fetched from the server. initview posts a request only when a
 * network is available. limithandler then parses the reply's limit_rule array into
 * TrafficLimitData items. The first item fills the header labelled as today, and the whole list,
 * first item included, feeds Myadapter for the ListView. Without a network, an error text replaces
 * the date and number views and nothing is requested.
 */
package com.dralatec.home;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatec.itravel.R;
import com.dralatec.tools.Constant;
import com.dralatec.tools.CustomProgressDialog;
import com.dralatec.tools.FunctionSource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TrafficLimitActivity extends Activity {
	private TextView date;
	private TextView todaylimit;
	private TextView limittime;
	private TextView limitpunish;
	private ListView limitlist;
	private Resources res;
	private TextView temp_limit;
	private TextView title;
	private TextView networkerror;
	private CustomProgressDialog dialog;
	private Myadapter adapter;
	/**
	 * Filled only by limithandler, and Myadapter is handed this same list.
	 */
	private List<TrafficLimitData> listdata;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trafficlimit);
		res=this.getResources();
		initview();
	}
	private void initview() {
		listdata=new ArrayList<TrafficLimitData>();
		dialog=CustomProgressDialog.createDialog(this);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		title=(TextView)findViewById(R.id.toptitle);
		title.setText(res.getString(R.string.todaylimit));
		date=(TextView)findViewById(R.id.date);
		todaylimit=(TextView)findViewById(R.id.limitnumber);
		limittime=(TextView)findViewById(R.id.limittime);
		limitpunish=(TextView)findViewById(R.id.limitpunish);
		temp_limit=(TextView)findViewById(R.id.temp_limit);
		limitlist=(ListView)findViewById(R.id.limitlist);
		networkerror=(TextView)findViewById(R.id.networkerror);
		if (FunctionSource.isNetworkAvailable(this)) {
			Constant.VersionName=FunctionSource.getversionName(getApplicationContext());
			FunctionSource.PostData("http://app.service.example:8000/get_limit_rule/", null, limithandler);
			// The dialog is shown after the post yet before any reply: limithandler runs on the
			// main thread, so the reply is handled only after initview returns.
			dialog.show();
		}else{
			networkerror.setVisibility(View.VISIBLE);
			networkerror.setText("网络连接异常，请检查您的网络");
			date.setVisibility(View.GONE);
			todaylimit.setVisibility(View.GONE);
		}
	}
	
	public void back(View v){
		this.finish();
	}
	
	Handler limithandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A network error only closes the dialog; any other what value is treated as a reply
			// whose obj is the JSON text.
			if(msg.what==Constant.NETWORK_ERROR){
				if(dialog!=null){
					dialog.cancel();
				}
			}else {
				if(dialog!=null){
					dialog.cancel();
				}
				JSONTokener jsonParser=new JSONTokener(msg.obj.toString());
				try {
					JSONObject response_data=(JSONObject)jsonParser.nextValue();
					String result=response_data.getString("result");
					Log.e("尾号限行",result);
					// "0" marks a server error; any other result value is read as having a
					// limit_rule array.
					if (!result.equals("0")) {
						JSONArray rules=new JSONArray(response_data.getString("limit_rule"));
						for (int i = 0; i < rules.length(); i++) {
							TrafficLimitData data=new TrafficLimitData();
							String date=rules.getJSONObject(i).getString("date");
							String limitarea=rules.getJSONObject(i).getString("area_range");
							data.setLimitarea(limitarea);
							String limittime=rules.getJSONObject(i).getString("time_range");
							data.setLimittime(limittime);
							data.setDate(date);
							
							String temp_limit=rules.getJSONObject(i).getString("temp_limit");
							data.setTemp_limit(temp_limit);
							
							String week=FunctionSource.getWeekStr(date);
							data.setWeek(week);
							
							String limit=rules.getJSONObject(i).getString("rule");
							// A two-character rule is split with 和, so "49" becomes "4和9"; other
							// lengths pass unchanged.
							if (limit.length()==2) {
								limit=limit.substring(0, 1)+"和"+limit.substring(1, 2);
							}
							data.setLimitcontent(limit);
			 				listdata.add(data);
						}
						
						adapter=new Myadapter(listdata);
						limitlist.setAdapter(adapter);
						// The adapter is set before this check, so an empty array leaves an empty
						// list and the header views as laid out.
						if (listdata.isEmpty()) {
							return;
						}
						
						date.setText("当前日期:"+listdata.get(0).getDate()+"   "+listdata.get(0).getWeek());
						todaylimit.setText("今日限行号段:"+listdata.get(0).getLimitcontent());
						limittime.setText("今日限行时段:"+listdata.get(0).getLimittime());
						limitpunish.setText("限行区域:"+listdata.get(0).getLimitarea());
						// An empty temp_limit hides that view; otherwise its text is shown as
						// received.
						if (listdata.get(0).getTemp_limit().equals("")) {
							temp_limit.setVisibility(View.GONE);
						}else {
							temp_limit.setText(listdata.get(0).getTemp_limit());
						}
						
					}else {
						networkerror.setVisibility(View.VISIBLE);
						networkerror.setText("服务器异常");
					}
				} catch (JSONException e) {
					Log.v("limit",e.toString());
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Lists every rule, reusing rows through a ViewHolder stored as each row view's tag.
	 */
	private class Myadapter extends BaseAdapter{
		private List<TrafficLimitData> datas;
		public Myadapter(List<TrafficLimitData> datas){
			this.datas=datas;
		}
		
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflating only when no recycled view is given, and caching the three TextViews in
			// its tag, avoids repeated findViewById calls while scrolling.
			if (convertView==null) {
				holder=new ViewHolder();
				convertView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.limititem,null);
				holder.date=(TextView)convertView.findViewById(R.id.date);
				holder.week=(TextView)convertView.findViewById(R.id.week);
				holder.limit=(TextView)convertView.findViewById(R.id.limit);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder)convertView.getTag();
			}
			TrafficLimitData data=datas.get(position);
			holder.date.setText(data.getDate());
			holder.week.setText(data.getWeek());
			holder.limit.setText(data.getLimitcontent());
			return convertView;
		}
		
		final class ViewHolder{
			TextView date;
			TextView week;
			TextView limit;
		}
	}
}
