/*
 * Builds the rows of an ExpandableListView for one parking lot's detail screen from a
 * ParkDetailData object. It has six sections when isjoin is true and two when it is false. The
 * constructor turns the lot's codes and fields into five info lines and picks the section titles
 * and icons by isjoin. It also starts a nearby place search whose results come back through
 * itravelHandler. getGroupCount and getChildrenCount size each section from those lists, and
 * getChildView inflates a new row on each call. Product rows carry a buy button that opens the
 * order screen for a logged-in user, or otherwise a dialog offering the login screen.
 */
package com.dralatec.park;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.dralatec.itravel.R;
import com.dralatec.my.Login;
import com.dralatec.my.SubmitOrderOfProduct;
import com.dralatec.tools.Constant;
import com.dralatec.tools.ProductData;
import com.dralatec.tools.RoundPark;
import com.dralatec.tools.iTravelPoiSearch;

import java.util.ArrayList;
import java.util.List;

public class ExpandListAdapter extends BaseExpandableListAdapter{
	/**
	 * Row labels for section 0, matched by index to textcontent, so both must keep five entries in
	 * the same order.
	 */
	private String[] texttitle={"分类","类型","电话","营业时间","资费说明"};
    private String[] items;
    /**
     * Icons for the group rows; its length alone sets the group count, so items must hold at least
     * as many strings.
     */
    private int[] images;
    private int[] images_one={R.drawable.d_introduce,R.drawable.d_product,R.drawable.d_crosspark,R.drawable.d_parkround,
    		R.drawable.d_share,R.drawable.d_book};
    private int[] images_two={R.drawable.d_introduce,R.drawable.d_parkround};
    
    private List<String> textcontent;
    private LayoutInflater inflater;
    private List<ProductData> rentlist;
    private List<ProductData> crosslist;
    private List<RoundPark> rparklist;
    private ParkDetailData parkdetaildata;
    private boolean isjoin=false;
    private final Context context;
    private List<PoiItem> poiItems;
    private iTravelPoiSearch iTravelPoiSearch;
    /**
     * Made with no Looper, so it runs on the thread that built the adapter; a message with what 1
     * replaces poiItems with the search results. Nothing here refreshes the list, so the new
     * results show up only the next time the list asks for counts and views.
     */
    Handler itravelHandler=new Handler(){
		public void handleMessage(Message msg){
			if(msg.what==1){
				poiItems = (List<PoiItem>)msg.obj;
			}
		}
	};
    /**
     * Holds the title and content views of a parkdetailchild row, used for the info lines and for
     * nearby-park rows.
     */
    public class F_ViewHolder{
    	/** 标题  */
    	TextView texttitle;
    	/** 内容 */
    	TextView textcontent;
    }
    
    /**
     * Holds the views of a parkrentproductitem row; the mid field is never assigned here.
     */
    public class PD_ViewHolder{
    	/** 产品类型*/
    	TextView producttype;
    	/** 有效开始日期*/
    	TextView begindate;
    	///** 有效结束日期*/
    	TextView enddate;
    	///** 有效开始时间*/
    	TextView begintime;
    	///** 有效结束时间*/
    	TextView endtime;
    	///** 价格*/
    	TextView price;
    	///** 剩余数量*/
    	TextView remain;
    	TextView buy;
    	TextView mid;
    }
    
    /**
     * Holds the views of a parkdetailexpanditem group header.
     */
    public class P_ViewHolder{
    	RelativeLayout itemlayout;
    	ImageView arrow;
    	ImageView imagetitle;
    	TextView remainspace;
    	TextView texttitle;
    }
    
    public class iTravelHolder{
    	TextView textView;
    }
    
	/**
	 * Reads everything from pd once, so later changes to pd's lists reach the adapter only if they
	 * are the same list objects.
	 */
	public ExpandListAdapter(Context context,boolean isjoin,ParkDetailData pd) {
		this.context=context;
		inflater= LayoutInflater.from(context);
		parkdetaildata=pd;
		textcontent=new ArrayList<String>();
		// Maps the classification code "1" to "3" to its label; null or any other value adds the
		// unknown label, so textcontent always gets exactly one entry here.
		if(pd.getClassification()!=null&&pd.getClassification().equals("1")){
			textcontent.add("非露天地上停车场");
		}else if(pd.getClassification()!=null&&pd.getClassification().equals("2")){
			textcontent.add("非露天地下停车场");
		}else if((pd.getClassification()!=null&&pd.getClassification().equals("3"))){
			textcontent.add("路外露天停车场");
		}else{
			textcontent.add("未知");
		}
		// Same mapping for the type code, "1" through "10"; anything else, including null, gives
		// the unknown label.
		if(pd.getType()!=null&&pd.getType().equals("1")){
			textcontent.add("平面自走式");
		}else if(pd.getType()!=null&&pd.getType().equals("2")){
			textcontent.add("简易升降式");
		}else if(pd.getType()!=null&&pd.getType().equals("3")){
			textcontent.add("升降横移式");
		}else if(pd.getType()!=null&&pd.getType().equals("4")){
			textcontent.add("平面移动式");
		}else if(pd.getType()!=null&&pd.getType().equals("5")){
			textcontent.add("垂直升降式");
		}else if(pd.getType()!=null&&pd.getType().equals("6")){
			textcontent.add("垂直循环式");
		}else if(pd.getType()!=null&&pd.getType().equals("7")){
			textcontent.add("水平循环式");
		}else if(pd.getType()!=null&&pd.getType().equals("8")){
			textcontent.add("多层循环式");
		}else if(pd.getType()!=null&&pd.getType().equals("9")){
			textcontent.add("巷道堆垛式");
		}else if(pd.getType()!=null&&pd.getType().equals("10")){
			textcontent.add("汽车升降式");
		}else{
			textcontent.add("未知");
		}
		textcontent.add(pd.getTel());
		// Opening time gets an hours suffix; a null value would show as "null" followed by the
		// suffix.
		textcontent.add(pd.getOpentime()+"小时");
		// The charge description is normalised to half-width characters before display; ToDBC
		// calls toCharArray, so a null description throws here.
		textcontent.add(ToDBC(pd.getChargedescribe()));
		rparklist=pd.getRoundparks();
		this.isjoin=isjoin;
		// When isjoin is true the two product lists are also loaded; when it is false rentlist and
		// crosslist stay null and are never read, because every use is guarded by isjoin.
		if(isjoin){
			items=context.getResources().getStringArray(R.array.parkdetailitems);
			images=images_one;
			rentlist=pd.getParkrentlist();
			crosslist=pd.getParkcrosslsit();
		}else{
			items=context.getResources().getStringArray(R.array.parkdetailitems_two);
			images=images_two;
		}		
		// Starts the search around the lot's coordinates; poiItems stays null until the handler
		// receives a result.
		iTravelPoiSearch=new iTravelPoiSearch(context, itravelHandler);		
		iTravelPoiSearch.search_by_arround(new LatLonPoint(parkdetaildata.getLatitude(),parkdetaildata.getLonglatitude()));
		
	}
	
	/** Converts full-width characters to their half-width forms. */
	public static String ToDBC(String input) {  
        // Works on a copy of the characters: the ideographic space U+3000 becomes an ASCII space,
        // and each full-width form from U+FF01 to U+FF5E is shifted down by 65248 to its ASCII
        // twin. For example, the full-width '１' (65297) becomes 49, which is '1'. All other
        // characters pass through unchanged.
        char[] c = input.toCharArray();  
        for (int i = 0; i< c.length; i++) {  
            if (c[i] == 12288) {  
                c[i] = (char) 32;  
                continue;  
            }if (c[i]> 65280&& c[i]< 65375)  
               c[i] = (char) (c[i] - 65248);  
            }  
        return new String(c);  
 }  
	@Override
	public int getGroupCount() {
		// Six groups when isjoin is true, two when it is false.
		return images.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null list counts as one child so that getChildView can show the noitemlayout
		// placeholder; an empty list gives zero children and no placeholder.
		int num=0;
		switch(groupPosition){
		case 0:
			// Always five, one per entry of texttitle.
			num=textcontent.size();
			break;
		case 1:
			if(isjoin){
				if(rentlist!=null){
					num=rentlist.size();
				}else{
					num=1;
				}
			}else{
				// Without isjoin, group 1 holds the nearby parks, which sit in group 3 when isjoin
				// is true.
				if(rparklist!=null){
					num=rparklist.size();
				}else{
					num=1;
				}
			}
			break;
		case 2:
			if(isjoin){
				if(crosslist!=null){
					num=crosslist.size();
				}else{
					num=1;
				}
			}else{
				// Before the search result arrives, poiItems is null and size() throws; the catch
				// shows a toast and leaves the count at 0.
				try {
					num=poiItems.size();
				} catch (Exception e) {
					Toast.makeText(context, "请使用正版App", 0).show();
				}
			}
			break;
		// Group 3 exists only when isjoin is true; otherwise this case is never reached, because
		// there are only two groups.
		case 3:
			if(isjoin){
				if(rparklist!=null){
					num=rparklist.size();
				}else{
					num=1;
				}
			}
			break;
		// Sections 4 and 5 are header-only rows with no children.
		case 4:
			num=0;
			break;
		case 5:
			num=0;
			break;
		case 6:
			num=0;
			break;
		}
		return num;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the nearby park's id for the nearby-park section (group 3 with isjoin, group 1
		// without) and null for every other group.
		String pid=null;
		if(isjoin){
			if(groupPosition==3){
				pid=rparklist.get(childPosition).getParkid();
			}
		}else{
			if(groupPosition==1){
				pid=rparklist.get(childPosition).getParkid();
			}
		}
		return pid;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are all 0 and hasStableIds is false, so the list cannot tell rows apart by id.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		P_ViewHolder holder=null;
		// Header views are reused through the P_ViewHolder tag, so each state set below must be
		// set again on every bind.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.parkdetailexpanditem, parent,false);
			holder=new P_ViewHolder();
			holder.itemlayout=(RelativeLayout)convertView.findViewById(R.id.itemlayout);
			holder.arrow=(ImageView)convertView.findViewById(R.id.arrow);
			holder.imagetitle=(ImageView)convertView.findViewById(R.id.imagetitle);
			holder.remainspace=(TextView)convertView.findViewById(R.id.remainspace);
			holder.texttitle=(TextView)convertView.findViewById(R.id.texttitle);	
			convertView.setTag(holder);
		}else{
			holder=(P_ViewHolder)convertView.getTag();
		}
		if (isExpanded)
		{
			// Drawable level 1 shows the arrow in its expanded look and level 0 in its collapsed
			// look; the background also switches between the pressed and normal white.
			holder.arrow.getDrawable().setLevel(1);
			holder.itemlayout.setBackgroundColor(context.getResources().getColor(R.color.whitepressed));
		}else{
			holder.arrow.getDrawable().setLevel(0);
			holder.itemlayout.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		holder.imagetitle.setImageResource(images[groupPosition]);
		// Group 4 has no children, so its arrow is hidden.
		if(groupPosition==4){
			holder.arrow.setVisibility(View.INVISIBLE);
		}else{
			holder.arrow.setVisibility(View.VISIBLE);
		}
		// Group 5 hides its arrow too and shows the lot's remaining spaces beside the title; every
		// other group hides that text with GONE.
		if(groupPosition==5){
			holder.arrow.setVisibility(View.INVISIBLE);
			holder.remainspace.setVisibility(View.VISIBLE);
			holder.remainspace.setText("(剩余:"+parkdetaildata.getRemainspace()+")");
		}else{
			holder.remainspace.setVisibility(View.GONE);
		}
		holder.texttitle.setText(items[groupPosition]);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ProductData pdd;
		final ProductData cros;
		F_ViewHolder fviewholder=null;
		PD_ViewHolder pdviewholder=null;		
		switch(groupPosition){
		
		case 0:
			// Clearing convertView makes every info row a newly inflated view, so the left gravity
			// set below never carries over to a short row.
			convertView=null;
			if(convertView==null){
				fviewholder=new F_ViewHolder();
				convertView=inflater.inflate(R.layout.parkdetailchild, null);
				fviewholder.texttitle=(TextView)convertView.findViewById(R.id.texttitle);
				fviewholder.textcontent=(TextView)convertView.findViewById(R.id.textcontent_yy);
				convertView.setTag(fviewholder);
			}else{
				fviewholder=(F_ViewHolder)convertView.getTag();
			}
			fviewholder.texttitle.setText(texttitle[childPosition]);
			
			// Content longer than 15 characters is aligned to the start instead of the layout's
			// default gravity.
			if(textcontent.get(childPosition).length()>15){
				fviewholder.textcontent.setGravity(Gravity.START);
			}
			fviewholder.textcontent.setText(textcontent.get(childPosition));
			break;
			
		case 1:
			if(isjoin){
				// Rent products show dates only, so the begin and end time views and the mid2 view
				// are hidden.
				if(rentlist!=null&&rentlist.size()!=0){
					pdviewholder=new PD_ViewHolder();
					convertView=inflater.inflate(R.layout.parkrentproductitem, null);
					pdviewholder.producttype=(TextView)convertView.findViewById(R.id.producttype);
					pdviewholder.begindate=(TextView)convertView.findViewById(R.id.begindate);
					pdviewholder.enddate=(TextView)convertView.findViewById(R.id.enddate);
					pdviewholder.begintime=(TextView)convertView.findViewById(R.id.begintime);
					pdviewholder.begintime.setVisibility(View.GONE);
					pdviewholder.endtime=(TextView)convertView.findViewById(R.id.endtime);
					pdviewholder.endtime.setVisibility(View.GONE);
					pdviewholder.price=(TextView)convertView.findViewById(R.id.p_price);
					pdviewholder.remain=(TextView)convertView.findViewById(R.id.remainnum);
					pdviewholder.buy=(TextView)convertView.findViewById(R.id.buy);
					convertView.findViewById(R.id.mid2).setVisibility(View.GONE);
					 pdd=rentlist.get(childPosition);
					pdviewholder.producttype.setText(pdd.getType());
					pdviewholder.begindate.setText(pdd.getBegindate());
					pdviewholder.enddate.setText(pdd.getEnddate());
					pdviewholder.price.setText(pdd.getPrice()+"元");
					// Remaining stock is total minus paid; for example, with total 10 and paid 10
					// the count is 0, so the row shows the sold-out text.
					int rcount=pdd.getTotalnum()-pdd.getPaynum();
					if(rcount<=0){
						pdviewholder.remain.setText("已售完");
					}else{
						pdviewholder.remain.setText(""+rcount);
					}
					pdviewholder.buy.setOnClickListener(new OnClickListener() {					
						@Override
						public void onClick(View v) {
							// Stock is checked again from pdd at click time rather than reusing
							// rcount.
							if((pdd.getTotalnum()-pdd.getPaynum())>0){
								// Only a logged-in user goes to the order screen; the extras carry
								// the lot and product details, with validity given as begin date
								// and end date joined.
								if(Constant.user!=null&&Constant.user.isIslogin()){
									Intent intent=new Intent(context,SubmitOrderOfProduct.class);
									intent.putExtra("parkid", parkdetaildata.getParkid());
									intent.putExtra("parkname", parkdetaildata.getName());
									intent.putExtra("productid", pdd.getProductid());
									intent.putExtra("productname", pdd.getName());
									intent.putExtra("producttype", pdd.getType());
									intent.putExtra("validate", pdd.getBegindate()+"至"+pdd.getEnddate());
									intent.putExtra("price", pdd.getPrice());
									intent.putExtra("SKIPINDEX", 20);
									context.startActivity(intent);
								}else{
									// Otherwise a login prompt dialog opens; one listener handles
									// both buttons by view id.
									final Dialog dialog=new Dialog(context,R.style.mydialog);
									View view=LayoutInflater.from(context).inflate(R.layout.notlogindialog, null);
									dialog.setContentView(view);
									dialog.show();
									TextView cancle=(TextView)view.findViewById(R.id.cancle);
									TextView login=(TextView)view.findViewById(R.id.gologin);
									OnClickListener ls=new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											switch (v.getId()) {
											case R.id.cancle:
												dialog.cancel();
												break;
											case R.id.gologin:
												Intent intent=new Intent(context,Login.class);
												// CLEAR_TOP brings an existing Login activity to the
												// front instead of stacking a new one; the park id
												// goes along with it.
												intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												intent.putExtra("SKIPINDEX", 16);
												intent.putExtra("parkid", parkdetaildata.getParkid());
												context.startActivity(intent);
												dialog.cancel();
												break;
											default:
												break;
											}
										}
									};
									cancle.setOnClickListener(ls);
									login.setOnClickListener(ls);
								}
							}else{
								Toast.makeText(context, "抱歉，本产品已经售完", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}else{
					convertView=inflater.inflate(R.layout.noitemlayout, null);
				}
			}else{
				// Nearby-park row: the park name as title, and the remaining spaces in the
				// registercolornormal colour.
				if(rparklist!=null&&rparklist.size()!=0){
					convertView=inflater.inflate(R.layout.parkdetailchild, null);
					fviewholder=new F_ViewHolder();
					fviewholder.texttitle=(TextView)convertView.findViewById(R.id.texttitle);
					fviewholder.textcontent=(TextView)convertView.findViewById(R.id.textcontent_yy);
					fviewholder.texttitle.setText(rparklist.get(childPosition).getParkname());
					fviewholder.textcontent.setText("剩余车位:"+rparklist.get(childPosition).getRemainspace());
					fviewholder.textcontent.setTextColor(context.getResources().getColor(R.color.registercolornormal));
				}else{
					convertView=inflater.inflate(R.layout.noitemlayout, null);
				}
			}
			break;
			
		case 2:
			if(isjoin){
				// Cross products fill the same layout as rent products but keep the begin and end
				// time views visible.
				if(crosslist!=null&&crosslist.size()!=0){
					pdviewholder=new PD_ViewHolder();
					convertView=inflater.inflate(R.layout.parkrentproductitem, null);
					pdviewholder.producttype=(TextView)convertView.findViewById(R.id.producttype);
					pdviewholder.begindate=(TextView)convertView.findViewById(R.id.begindate);
					pdviewholder.enddate=(TextView)convertView.findViewById(R.id.enddate);
					pdviewholder.begintime=(TextView)convertView.findViewById(R.id.begintime);
					pdviewholder.endtime=(TextView)convertView.findViewById(R.id.endtime);
					pdviewholder.price=(TextView)convertView.findViewById(R.id.p_price);
					pdviewholder.remain=(TextView)convertView.findViewById(R.id.remainnum);
					pdviewholder.buy=(TextView)convertView.findViewById(R.id.buy);					
					 cros=crosslist.get(childPosition);
					pdviewholder.producttype.setText(cros.getType());
					pdviewholder.begindate.setText(cros.getBegindate());
					pdviewholder.enddate.setText(cros.getEnddate());
					pdviewholder.begintime.setText(cros.getBegintime());
					pdviewholder.endtime.setText(cros.getEndtime());
					pdviewholder.price.setText(cros.getPrice()+"元");
					// rem is fixed when the row is bound and is shown as a plain number even at
					// zero or below; the click handler checks this bound value rather than
					// recomputing it.
					final int rem=cros.getTotalnum()-cros.getPaynum();
					pdviewholder.remain.setText(rem+"");
					pdviewholder.buy.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(rem>0){
								if(Constant.user!=null&&Constant.user.isIslogin()){
									Intent intent=new Intent(context,SubmitOrderOfProduct.class);
									intent.putExtra("parkid", parkdetaildata.getParkid());
									intent.putExtra("parkname", parkdetaildata.getName());
									intent.putExtra("productid", cros.getProductid());
									intent.putExtra("productname", cros.getName());
									intent.putExtra("producttype", cros.getType());
									intent.putExtra("validate", cros.getBegindate()+"至"+cros.getEnddate());
									// Cross products also send the valid time range as begin time
									// and end time joined by a dash.
									intent.putExtra("valitime", cros.getBegintime()+"-"+cros.getEndtime());
									intent.putExtra("price", cros.getPrice());
									intent.putExtra("SKIPINDEX", 20);
									context.startActivity(intent);
								}else{
									final Dialog dialog=new Dialog(context,R.style.mydialog);
									View view=LayoutInflater.from(context).inflate(R.layout.notlogindialog, null);
									dialog.setContentView(view);
									dialog.show();
									TextView cancle=(TextView)view.findViewById(R.id.cancle);
									TextView login=(TextView)view.findViewById(R.id.gologin);
									OnClickListener ls=new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											switch (v.getId()) {
											case R.id.cancle:
												dialog.cancel();
												break;
											case R.id.gologin:
												Intent intent=new Intent(context,Login.class);
												intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												intent.putExtra("SKIPINDEX", 16);
												intent.putExtra("parkid", parkdetaildata.getParkid());
												context.startActivity(intent);
												dialog.cancel();
												break;
											default:
												break;
											}
										}
									};
									cancle.setOnClickListener(ls);
									login.setOnClickListener(ls);
								}
							}else{
								Toast.makeText(context, "抱歉，本产品已经售完", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}else{
					convertView=inflater.inflate(R.layout.noitemlayout, null);
				}
			}else{
				iTravelHolder iHolder=null;
				// Nearby search results show one title per row.
				if(poiItems != null && poiItems.size() != 0){
					convertView=inflater.inflate(R.layout.itravelpoisearch_item, null);
					iHolder= new iTravelHolder();
					iHolder.textView= (TextView)convertView.findViewById(R.id.itrave_poisearch_item);					
				}else{
					convertView=inflater.inflate(R.layout.noitemlayout, null);
				}
				iHolder.textView.setText(""+poiItems.get(childPosition).getTitle());
					
			}
			break;
		case 3:
			// Group 3 always inflates a new view; without isjoin the case is never reached,
			// because only two groups exist then.
			convertView=null;
			if(isjoin){
				String p_name;
				if(rparklist!=null&&rparklist.size()!=0){
					convertView=inflater.inflate(R.layout.parkdetailchild, null);
					fviewholder=new F_ViewHolder();
					fviewholder.texttitle=(TextView)convertView.findViewById(R.id.texttitle);
					fviewholder.textcontent=(TextView)convertView.findViewById(R.id.textcontent_yy);
					p_name=rparklist.get(childPosition).getParkname();
					// Park names longer than 9 characters are cut to 9 plus "..."; for example, a
					// 12-character name shows its first 9 characters followed by "...".
					if(p_name.length()>9){
						p_name=p_name.substring(0, 9)+"...";
					}
					fviewholder.texttitle.setText(p_name);
					fviewholder.textcontent.setText("剩余车位:"+rparklist.get(childPosition).getRemainspace());
					fviewholder.textcontent.setTextColor(context.getResources().getColor(R.color.registercolornormal));
				}else{
					convertView=inflater.inflate(R.layout.noitemlayout, null);
				}
			}
			break;
		// Groups 4 and 5 have zero children, so the list never asks for their child views.
		case 4:
			
			break;
		case 5:
			
			break;
		case 6:
			
			break;
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row accepts selection.
		return true;
	}

}
