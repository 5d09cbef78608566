/*
 * Shows the signed-in user's monthly parking products as a paged list, with a footer row that
 * reports loading state and fetches further pages. get_product reloads from scratch and
 * get_product_more asks for the next slice. Both post to the same endpoint, and myhandler parses
 * each reply, appends items to monthprolist and resets the footer. MonProAdapter draws rows from
 * that same list instance, so notifyDataSetChanged after each change is what makes new rows
 * appear. onResume triggers a reload unless the user has just come back from a detail screen,
 * which the itemclick flag tracks.
 */
package com.dralatec.my;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dralatec.itravel.HomeTabActivity;
import com.dralatec.itravel.R;
import com.dralatec.tools.Constant;
import com.dralatec.tools.CustomProgressDialog;
import com.dralatec.tools.FunctionSource;
import com.dralatec.tools.LoardWait;
import com.dralatec.tools.Para;

import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyMonthProduct extends Activity{
	private ListView monthlist;
	private MonProAdapter madapter;
	/**
	 * Shared with MonProAdapter by reference: cleared only by get_product and appended to by every
	 * successful reply.
	 */
	private List<ProductDetailData> monthprolist=new ArrayList<ProductDetailData>();
	private CustomProgressDialog mydialog;
	private TextView loadmore;
	private LinearLayout footerParent;
	private TextView footer;
	/**
	 * Server time from the last reply; until one arrives, date parsing in get_state fails and rows
	 * show an empty state.
	 */
	private String currenttime="null";
	/**
	 * Threshold below which the footer is hidden instead of offering more.
	 */
	private final int TOTAL=4;
	/**
	 * Total number of products the server reports for this user, compared with the list size to
	 * decide whether more pages exist.
	 */
	private int totalnum=0;
	/**
	 * Set when a detail screen is opened so the next onResume skips reloading; cleared by
	 * myhandler after any reply.
	 */
	private boolean itemclick=false;
	/**
	 * False while a page request is outstanding, so repeated footer taps cannot send overlapping
	 * requests.
	 */
	private boolean isnextarrive=true;
	private int currenttotal;
	private final String BUYPRODUCTINTENT="com.dralatec.buyproduct";
	private Resources res;
	private Date temp;
	LoardWait loardWait;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymonthproduct);
		initview();
	}
	private void initview() {
		res=getResources();
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.bugproduct).setVisibility(View.VISIBLE);
		TextView title=(TextView) findViewById(R.id.toptitle);
		title.setText(res.getString(R.string.mymonth));
		// Inflated once and reused; addfooter and removefooter only change its text, colour and
		// visibility.
		footerParent=(LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.footer, null);
		footer=(TextView) footerParent.findViewById(R.id.footercontent);
		monthlist=(ListView) findViewById(R.id.monthproductlist);
		mydialog=CustomProgressDialog.createDialog(this);
		madapter=new MonProAdapter(monthprolist);
		// Added before setAdapter, which older ListView versions require for footer views.
		monthlist.addFooterView(footerParent);
		monthlist.setAdapter(madapter);
		monthlist.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the footer row sits right after the last item and loads the next page
				if(position==monthprolist.size() &&monthprolist.size()-1!=totalnum){
				// Example: with 10 items and a total of 25, tapping position 10 requests the page
				// starting at index 10; once the size equals the total, a toast appears instead.
				if(monthprolist.size()!=totalnum){
					get_product_more();
				} else {
					Toast.makeText(MyMonthProduct.this, "已全部加载完", Toast.LENGTH_LONG).show();
				}

				} else { 
					// Any other position is a product row; the whole item and the server time go
					// to the detail screen.
					Intent intent=new Intent(MyMonthProduct.this, MyMonthDetail.class);
					intent.putExtra("monthorder", monthprolist.get(position));
					intent.putExtra("pname", monthprolist.get(position).getName());
					intent.putExtra("ptype", monthprolist.get(position).getType());
					intent.putExtra("price", monthprolist.get(position).getPrice());
					intent.putExtra("currenttime", currenttime);
					startActivity(intent);
					// Prevents onResume from wiping and refetching the list when the user returns
					// from the detail screen.
					itemclick=true;
				}
			}
		});
	}
	
	/**
	 * Both the back button and the system back key return to the home tabs with the "my" tab
	 * selected and close this screen.
	 */
	public void back(View v){
		Intent intent=new Intent(getApplicationContext(), HomeTabActivity.class);
		startActivity(intent.putExtra("tag", res.getString(R.string.my)));
		finish();
	}
	
	public void onBackPressed(){
		Intent intent=new Intent(getApplicationContext(), HomeTabActivity.class);
		startActivity(intent.putExtra("tag", res.getString(R.string.my)));
		finish();
	}
	
	/**
	 * Implicit intent; whichever activity declares this action handles it.
	 */
	public void buyproduct(View v){
		Intent intent=new Intent();
		intent.setAction(BUYPRODUCTINTENT);
		startActivity(intent);
	}
	
	/**
	 * Full reload: the list is emptied and the adapter refreshed before the request, so stale rows
	 * vanish even if the request fails. No paging parameters are sent.
	 */
	private void get_product() {
		monthprolist.clear();
		madapter.notifyDataSetChanged();
		List<Para> paras=new ArrayList<Para>();
		try {
			// With no signed-in user the exception is swallowed and the request goes out without a
			// userid.
			paras.add(new Para("userid", Constant.user.getUserid()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(FunctionSource.isNetworkAvailable(this)){
			FunctionSource.PostData2("http://api.example:8000/android/getmymonth/", paras, myhandler);
			Constant.VersionName=FunctionSource.getversionName(getApplicationContext());
			mydialog.show();
			addfooter("加载中...", R.color.normalfontcolor);
		} else {
			addfooter("网络异常，请检查网络", R.color.register);
			if(mydialog!=null && mydialog.isShowing()){
				mydialog.cancel();
			}
		}
	}
	
	/**
	 * Fetches the next page: startindex is the current item count, so 10 loaded items give
	 * startindex "10" with a page length of 10.
	 */
	private void get_product_more() {
		List<Para> paras=new ArrayList<Para>();
		try {
			paras.add(new Para("userid", Constant.user.getUserid()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		paras.add(new Para("startindex", Integer.toString(monthprolist.size())));
		paras.add(new Para("partlength", "10"));
		// isnextarrive is cleared here and restored only in myhandler, so a second call while a
		// reply is pending falls through to the else branch.
		if(FunctionSource.isNetworkAvailable(this)&&isnextarrive){
			FunctionSource.PostData2("http://api.example:8000/android/getmymonth/", paras, myhandler);
			Constant.VersionName=FunctionSource.getversionName(getApplicationContext());
			mydialog.show();
			addfooter("加载中...", R.color.normalfontcolor);
			isnextarrive=false;
		} else {
			// A pending request keeps the loading text; only a real network failure shows the
			// error.
			if(isnextarrive)
			addfooter("网络异常，请检查网络", R.color.register);
			else 
				addfooter("加载中...", R.color.register);
			if(mydialog!=null && mydialog.isShowing()){
				mydialog.cancel();
			}
		}
	}
	
	public void onResume(){
		super.onResume();
		// Skipped right after opening a detail screen, so the loaded pages and scroll position
		// survive the return.
		if(!itemclick)
		get_product();
		MobclickAgent.onResume(this);
	}

	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public class MonProAdapter extends BaseAdapter {
		private List<ProductDetailData> monprolist=new ArrayList<ProductDetailData>();
		private int backgroundcolor;
		private int textcolor;
		private ProductDetailData tpd;
		private LayoutInflater inflater;
		private String content="";
		/**
		 * Keeps the caller's list itself, so items added to monthprolist show up after
		 * notifyDataSetChanged.
		 */
		public MonProAdapter(List<ProductDetailData> prolist) {
			inflater=LayoutInflater.from(getApplicationContext());
			monprolist=prolist;
		}

		public void setContent(String content){
			this.content=content;
		}

		public void setBackgroundcolor(int backgroundcolor) {
			this.backgroundcolor = backgroundcolor;
		}

		public void setTextcolor(int textcolor) {
			this.textcolor = textcolor;
		}

		@Override
		public int getCount() {
			return monprolist.size();
		}

		@Override
		public Object getItem(int position) {
			// The click listener reads items from monthprolist directly, not through getItem or
			// getItemId.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// View-holder pattern: lookups run once per inflated row and recycled rows reuse the
			// cached views.
			if(convertView==null){
				holder=new ViewHolder();
				convertView=inflater.inflate(R.layout.monthproduct, null);
				holder.parkname=(TextView) convertView.findViewById(R.id.parkname);
				holder.state=(TextView) convertView.findViewById(R.id.state);
				holder.date=(TextView) convertView.findViewById(R.id.usedate);
				holder.orderid=(TextView) convertView.findViewById(R.id.orderid);
				holder.price=(TextView) convertView.findViewById(R.id.price);
				convertView.setTag(holder);
			} else {
				holder=(ViewHolder) convertView.getTag();
			}
			ProductDetailData pData=monprolist.get(position);
			tpd=monprolist.get(position);
			String ptype="";
			
			// Product name "2" maps type 1 to 4 onto four card lengths; any other name uses the
			// two-label set for types 1 and 2. An unmatched type leaves the label empty, so the
			// row shows "parkname()".
			if(pData.getName().equals("2")){
			if(pData.getType().equals("1")){
				ptype="月卡";
			} else if(pData.getType().equals("2")){
				ptype="季卡";
			} else if(pData.getType().equals("3")){
				ptype="半年卡";
			} else if(pData.getType().equals("4")){
				ptype="年卡";
			} 
			} else {
				if(pData.getType().equals("1")){
					ptype="夜间卡";
				} else if(pData.getType().equals("2")){
					ptype="日间卡";
				}
			}
			holder.parkname.setText(pData.getParkname()+"("+ptype+")");
			holder.date.setText(pData.getBegindate()+"至"+pData.getEnddate());
			holder.orderid.setText(""+pData.getProductid());
			holder.price.setText(""+pData.getPrice());
			// parseInt throws on a non-numeric state, and that exception leaves getView uncaught.
			holder.state.setText(get_state(Integer.parseInt(pData.getState()),pData.getBegindate(),pData.getEnddate()));
			return convertView;
		}
		
		public final class ViewHolder {
			TextView parkname;
			TextView state;
			TextView date;
			TextView orderid;
			TextView price;
		}
	}

	/**
	 * Created on the UI thread, so replies are handled there. Messages with what 200 carry the
	 * response body as a String; any other code counts as a network failure.
	 */
	Handler myhandler=new Handler(){

		private String str;
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==200){
				str=(String)msg.obj;
				try{
					JSONTokener jsonParser=new JSONTokener(str);
					JSONObject response_data=(JSONObject) jsonParser.nextValue();
					// All four top-level fields are read before result is checked, so a reply
					// missing any of them jumps to catch and adds nothing.
					String result=response_data.getString("result");
					String monthproducts=response_data.getString("monthproducts");
					totalnum=response_data.getInt("total");
					currenttime=response_data.getString("currenttime");
					// Items are appended; a clean full reload depends on get_product having
					// cleared the list first.
					if(result.equals("1")){
						JSONArray array=new JSONArray(monthproducts);
						for (int i = 0; i < array.length(); i++) {
							ProductDetailData pData=new ProductDetailData();
							pData.setBegindate(array.getJSONObject(i).getString("begindate"));
							pData.setState(array.getJSONObject(i).getString("state"));
							pData.setEnddate(array.getJSONObject(i).getString("enddate"));
							pData.setBegintime(array.getJSONObject(i).getString("begintime"));
							pData.setEndtime(array.getJSONObject(i).getString("endtime"));
							pData.setPrice(array.getJSONObject(i).getString("price"));
							pData.setParkname(array.getJSONObject(i).getString("parkname"));
							pData.setProductid(array.getJSONObject(i).getString("orderid"));
							pData.setName(array.getJSONObject(i).getString("productname"));
							pData.setType(array.getJSONObject(i).getString("producttype"));
							pData.setOrdertime(array.getJSONObject(i).getString("ordertime"));
							pData.setPaytime(array.getJSONObject(i).getString("paytime"));
							// platenumber is optional; if it is absent, only that field stays
							// unset.
							try {
								pData.setPlatenumber(array.getJSONObject(i).getString("platenumber"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							monthprolist.add(pData);
						}
					} 
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Example with a total of 25: 10 items show "load more", 25 show "all loaded",
					// and 3 hide the footer. 0 items hide it and then the final check shows "no
					// data".
					if(monthprolist.size()<TOTAL){
					removefooter();
					} else if(monthprolist.size()<totalnum){
						addfooter("加载更多", R.color.toplayoutbg);
					} else if(monthprolist.size()==totalnum){
						addfooter("已全部加载完", R.color.register);
					} 
					if(monthprolist.size()==0){
						addfooter("暂时没有数据", R.color.register);					 
					}
				}

			} else {
				addfooter("网络异常，请检查网络", R.color.register);
			}
			// Runs on success and failure alike, so the dialog always closes and both flags reset
			// for the next request.
			madapter.notifyDataSetChanged();
			if(mydialog!=null && mydialog.isShowing()){
				mydialog.cancel();
			}
			itemclick=false;
			isnextarrive=true;
		}		
	};
	
	/**
	 * Codes 2 to 5 map to fixed labels, code 1 is refined by dates, and anything else gives the
	 * unknown-status label.
	 */
	private String get_state(int state,String beging,String end){
		String str=new String();
		switch (state) {
		case 1:
			str=get_state(beging,end);
			break;
		case 2:
			str="未支付";
			break;
		case 3:
			str="已过期";
			break;
		case 4:
			str="退款中";
			break;
		case 5:
			str="退款成功";
			break;
		default:
			str="未知状态";
		}
		return str;
	}
	
	/**
	 * Dates are compared at day precision against the server's currenttime. If today falls between
	 * begin and end inclusive the item is in use; a later begin means not yet used; an earlier end
	 * means used up.
	 */
	private String get_state(String beging,String end){
		String state=new String();
		SimpleDateFormat bartDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
		Date begingdate = new Date(); 
	    Date endDate = new Date();
	    try {
	      begingdate = bartDateFormat1.parse(beging);
	      endDate = bartDateFormat1.parse(end);
	      temp=bartDateFormat1.parse(currenttime);
	      if(begingdate.after(temp)){
	    	  state="未使用";
	      }
	      if(!begingdate.after(temp)&&!endDate.before(temp)){
	    	  state="使用中";
	      }
	      if(endDate.before(temp))
	      {
	    	  state="已使用";
	      }
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
		return state;
	}
	
	private Date getdate( ) throws Exception {
        URL url = new URL("http://www.baidu.com");
        URLConnection uc = url.openConnection();//生成连接对象
        uc.connect(); //发出连接
        long ld = uc.getDate(); //取得网站日期时间
        Date date = new Date(ld); //转换为标准时间对象
        return date;
    }
	
	private void addfooter(String content,int fontcolor){
		footer.setText(content+"");
		footer.setTextColor(getResources().getColor(fontcolor));
		footerParent.setVisibility(View.VISIBLE);
		// Re-adds the footer only when the list has none, so a footer is never added twice.
		if (monthlist.getFooterViewsCount()==0) {
			monthlist.addFooterView(footerParent);
		} 
	}
	
	/**
	 * Only hides the footer; it stays a list row, which keeps the footer's position equal to the
	 * item count for the click listener.
	 */
	private void removefooter(){
		if (monthlist.getFooterViewsCount()!=0) {
			try {
				footerParent.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
