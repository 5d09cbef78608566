/*
 * Binds a list of Order objects to rows of a ListView and picks each row's buttons from the
 * order's state code. getView fills a recycled ViewHolder, sets the status text and wires the pay,
 * view, refund, refund-detail and delete buttons. Viewing and refunding start other screens with
 * the order passed as extras. Paying and deleting post to the server and show a progress dialog;
 * beforehandler and myhandler handle the replies. The row or order chosen at click time is kept in
 * cureentorder and myposition, and these fields carry it across to the reply handlers.
 */
package com.dralatec.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.itravel.R;
import com.dralatec.tools.Constant;
import com.dralatec.tools.CustomProgressDialog;
import com.dralatec.tools.FunctionSource;
import com.dralatec.tools.Para;

import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class OrderAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Page selector. Page 3 shows the bare park name and hides the refund and refund-detail
	 * buttons.
	 */
	private int index;//指定是哪个页面
	/**
	 * Row whose delete was last clicked. myhandler reads it when the reply arrives to know which
	 * entry to remove.
	 */
	private int myposition=0;
	private LayoutInflater inflater;
	private CustomProgressDialog progressdialog;//访问网络进度条
	private List<Order> orderlistdata;//列表数据源
	private int textcolor;
	private int backgroundcolor;
	private String content="";
	/**
	 * Optional outside handler. When it is set, a successful delete is reported to it as what 127
	 * with arg1 holding the position, instead of being removed here.
	 */
	private Handler handler;
	/**
	 * Set by the pay click before the request is sent, so beforehandler can fill the payment
	 * screen extras once the server replies.
	 */
	private Order cureentorder;//保存当前操作的order项
	/**
	 * get_state parses this with yyyy-MM-dd. The default "null" cannot be parsed, so until
	 * setCurrent_time supplies a real day, get_state returns the havepay string and the refund
	 * button stays hidden.
	 */
	private String current_time="null";//当前时间，格式为yyyy-MM-dd
	/**
	 * The list is kept by reference, so removals in myhandler change the caller's list too. The
	 * context must be an Activity because the delete click casts it.
	 */
	public OrderAdapter(Context context,int index,List<Order> orderlistdata){
		this.context=context;
		this.index=index;
		this.inflater=LayoutInflater.from(context);
		this.orderlistdata=orderlistdata;
	}
	
	@Override
	public int getCount(){
		return orderlistdata.size();
	}

	@Override
	public Object getItem(int position) {
		return orderlistdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id, so ids move when an entry is removed.
		return position;
	}
	//定义一个内部类ViewHolder
	public final class ViewHolder{
		TextView parkname;//停车地名称
		TextView ordertime;//下单时间
		TextView paytime;//支付时间
		
		TextView orderid;//订单号
		TextView state;//订单状态
		TextView ordermoney;//订单金额
		
		TextView pay;
		TextView lookover;
		TextView delete;
		
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// A layout is inflated only for a new row; a reused row gets its holder back from the tag.
		// Because rows are recycled, each state branch below resets visibility, text, colours and
		// listeners.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.orderlist_parklease_item, null);
			holder.parkname=(TextView)convertView.findViewById(R.id.o_parkname);//停车地名称
			holder.ordertime=(TextView)convertView.findViewById(R.id.ordertime);//下单时间
			holder.paytime=(TextView)convertView.findViewById(R.id.paytime);//支付时间
			
			holder.orderid=(TextView)convertView.findViewById(R.id.orderid);//订单号
			holder.state=(TextView)convertView.findViewById(R.id.orderstate);//订单状态
			holder.ordermoney=(TextView)convertView.findViewById(R.id.ordermoney);//订单金额
			
			holder.pay=(TextView)convertView.findViewById(R.id.paybtn);//支付按钮
			holder.lookover=(TextView)convertView.findViewById(R.id.lookoverbtn);
			holder.delete=(TextView)convertView.findViewById(R.id.deletebtn);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		final Order order=orderlistdata.get(position);
		// Page 3 shows the park name alone; other pages append the product type in parentheses,
		// for example name "A" and type "B" give "A(B)".
		if(index==3){
			holder.parkname.setText(order.getParkname());
		}else{
			holder.parkname.setText(order.getParkname()+"("+order.getProducttype()+")");
		}
		if(index==4){
			holder.parkname.setText(order.getParkname()+"("+order.getProducttype()+")");
		}

		holder.ordertime.setText(order.getOrdertime());//下单时间
		holder.paytime.setText(order.getPaytime());//支付时间
		
		holder.orderid.setText(order.getOrderid());//订单号
		holder.ordermoney.setText(order.getMoney());
		holder.state.setText(state_code_to_string(order.getState(),order.getValidtimelow(),order.getValidtimehigh()));//订单状态
		
		// The state codes match state_code_to_string: 1 paid, 2 unpaid, 3 expired, 4 refunding, 5
		// refunded. For 1, 4 and 5 the lookover slot holds the red action button and the delete
		// slot becomes "view order".
		switch (order.getState()) {
		case 1:
		//状态为1需要申请退款，查看订单
			holder.pay.setVisibility(View.GONE);
			holder.lookover.setVisibility(View.VISIBLE);
			holder.lookover.setText(context.getResources().getString(R.string.refund));
			holder.delete.setText(context.getResources().getString(R.string.lookover));
			holder.lookover.setBackgroundResource(R.drawable.shap_delete);
			holder.delete.setBackgroundResource(R.drawable.shap_lookover);
			holder.lookover.setTextColor(context.getResources().getColor(R.color.appred));
			holder.delete.setTextColor(context.getResources().getColor(R.color.registercolornormal));
			//只有未使用的订单可以申请退款
			String temp="";
			// get_state compares the validity window with current_time. Only a window that has not
			// started yet ("未使用") keeps the refund button.
			temp=get_state(order.getValidtimelow(),order.getValidtimehigh());
			if(temp.equals("未使用")){
				holder.lookover.setVisibility(View.VISIBLE);
			}else{
				holder.lookover.setVisibility(View.GONE);
			}
			holder.lookover.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 申请退款
					Intent intent=new Intent(context,ReturnBackFund.class);
					// The refund screen title is park name + product name + product type, with
					// product "车位租赁" shown as "包月停车".
					String oname=order.getProductname();
					if(order.getProductname().equals("车位租赁")){
						oname="包月停车";
					}
					intent.putExtra("ordername", order.getParkname()+oname+order.getProducttype());
					intent.putExtra("price", order.getMoney());
					intent.putExtra("orderuuid", order.getOrderuuid());
					context.startActivity(intent);
				}
			});
			//该页面隐藏此按钮
			if(index==3){
				// This runs after the validity check, so on page 3 it overrides it and the refund
				// button is always hidden.
				holder.lookover.setVisibility(View.GONE);
				}
			//查看订单
			holder.delete.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// 查看订单
							Intent intent=new Intent(context,MyOrderScaning.class);
							// The order is read from the list again at click time, so it follows
							// later list changes. The refund listener above uses the order
							// captured when the row was bound.
							Order order=orderlistdata.get(position);
							intent.putExtra("order", order);
							intent.putExtra("index", index);
							context.startActivity(intent);
						}
			});
			break;
		case 2:
		//待付款状态订单，该状态下可以去支付和删除订单
				holder.pay.setVisibility(View.VISIBLE);
				holder.lookover.setVisibility(View.VISIBLE);
				holder.lookover.setText(context.getResources().getString(R.string.lookover));//查看订单
				holder.delete.setText(context.getResources().getString(R.string.delete));
				holder.lookover.setBackgroundResource(R.drawable.shap_lookover);
				holder.delete.setBackgroundResource(R.drawable.shap_delete);
				holder.lookover.setTextColor(context.getResources().getColor(R.color.registercolornormal));
				holder.delete.setTextColor(context.getResources().getColor(R.color.appred));
				holder.pay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//调起支付界面
					cureentorder=new Order();
					// Keeps the clicked order for beforehandler, which builds the payment extras
					// from it after the reply.
					cureentorder=orderlistdata.get(position);
					List<Para> paras=new ArrayList<Para>();
					paras.add(new Para("orderuuid",orderlistdata.get(position).getOrderuuid()));
					Constant.VersionName=FunctionSource.getversionName(context);
					// The pre-payment check sends only the order uuid, and its reply goes to
					// beforehandler. Unlike delete, this path does not check the network first.
					FunctionSource.PostData2("http://app.travel-service.example:8000/android/beforepay/", paras, beforehandler);
					progressdialog=CustomProgressDialog.createDialog(context);
		        	progressdialog.show();
				}
			});
			holder.lookover.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(context,MyOrderScaning.class);
						Order order=orderlistdata.get(position);
						intent.putExtra("order", order);
						intent.putExtra("index", index);
						context.startActivity(intent);
					}
			});
			holder.delete.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// 删除订单
							
							myposition=position;
							// myposition was set just above so myhandler can find the row. userid
							// is added inside try, so if it cannot be read the request is still
							// sent without it.
							List<Para> paras=new ArrayList<Para>();
			        		 try {
								paras.add(new Para("userid", Constant.user.getUserid()));
							 } catch (Exception e) {
								e.printStackTrace();
							 };
							 paras.add(new Para("orderid", orderlistdata.get(position).getOrderid()));
			        		 // The cast needs an Activity context, otherwise it throws
			        		 // ClassCastException. With no network only a toast appears and
			        		 // nothing is posted.
			        		 boolean networkAvailable = FunctionSource.isNetworkAvailable((Activity)context);
			        		 if(networkAvailable){
			        			progressdialog=CustomProgressDialog.createDialog(context);
			        			progressdialog.show();
			        			Constant.VersionName=FunctionSource.getversionName(context);
			        			FunctionSource.PostData2("http://app.travel-service.example:8000/android/deleteorder/", paras, myhandler);
								}else{
									Toast.makeText(context, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
								}
						}
					});
			break;
		case 3:
			//当前状态，已过期，可以查看订单
			holder.pay.setVisibility(View.GONE);
			holder.lookover.setVisibility(View.GONE);
			
			holder.delete.setText(context.getResources().getString(R.string.lookover));
			holder.delete.setBackgroundResource(R.drawable.shap_lookover);
			holder.delete.setTextColor(context.getResources().getColor(R.color.registercolornormal));
			
			holder.delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,MyOrderScaning.class);
					Order order=orderlistdata.get(position);
					intent.putExtra("order", order);
					intent.putExtra("index", index);
					context.startActivity(intent);
				}
			});
			break;
		case 4:
		//退款详情，查看订单应对的状态
			holder.pay.setVisibility(View.GONE);
			holder.lookover.setVisibility(View.VISIBLE);
			holder.lookover.setText(context.getResources().getString(R.string.refunddetail));
			holder.delete.setText(context.getResources().getString(R.string.lookover));
			holder.lookover.setBackgroundResource(R.drawable.shap_delete);
			holder.delete.setBackgroundResource(R.drawable.shap_lookover);
			holder.lookover.setTextColor(context.getResources().getColor(R.color.appred));
			holder.delete.setTextColor(context.getResources().getColor(R.color.registercolornormal));
			holder.lookover.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 退款详情
					Intent intent=new Intent(context,RefundDetail.class);
					intent.putExtra("orderuuid", order.getOrderuuid());
					context.startActivity(intent);
				}
			});
			//该页面隐藏此按钮
			if(index==3){
				holder.lookover.setVisibility(View.GONE);}
			holder.delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(context,MyOrderScaning.class);
						Order order=orderlistdata.get(position);
						intent.putExtra("order", order);
						intent.putExtra("index", index);
						context.startActivity(intent);
					}
			});
			break;
		
		case 5:
			//当前状态，退款详情，查看订单
			holder.pay.setVisibility(View.GONE);
			holder.lookover.setVisibility(View.VISIBLE);
			holder.lookover.setText(context.getResources().getString(R.string.refunddetail));
			holder.delete.setText(context.getResources().getString(R.string.lookover));
			holder.lookover.setBackgroundResource(R.drawable.shap_delete);
			holder.delete.setBackgroundResource(R.drawable.shap_lookover);
			holder.lookover.setTextColor(context.getResources().getColor(R.color.appred));
			holder.delete.setTextColor(context.getResources().getColor(R.color.registercolornormal));
			holder.lookover.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,RefundDetail.class);
					intent.putExtra("orderuuid", order.getOrderuuid());
					context.startActivity(intent);
				}
			});
			//该页面隐藏此按钮
			if(index==3){
				holder.lookover.setVisibility(View.GONE);}
			holder.delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(context,MyOrderScaning.class);
						Order order=orderlistdata.get(position);
						intent.putExtra("order", order);
						intent.putExtra("index", index);
						context.startActivity(intent);
					}
			});
			break;
		default:
			break;
		
		
		}
		
		return convertView;
	}
	
/**
 * The handler is bound to the looper of the thread that creates the adapter. It first dismisses
 * the progress dialog. On 200 it parses result and message: "1" or "4" show the message and open
 * the payment screen, and any other result only shows the message. Codes other than 200 and
 * NETWORK_ERROR only close the dialog.
 */
Handler beforehandler=new Handler(){
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if(progressdialog!=null&&progressdialog.isShowing()){
    		progressdialog.cancel();
    	  };
		if(msg.what==Constant.NETWORK_ERROR){
			Toast.makeText(context, "连接异常，请重试", Toast.LENGTH_SHORT).show();
		}else if(msg.what==200){
			JSONTokener jsonParser=new JSONTokener(msg.obj.toString());
			try{
				JSONObject response_data=(JSONObject) jsonParser.nextValue();
				String result=response_data.getString("result");
				String message=response_data.getString("message");
				if(result.equals("2")){
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}else if(result.equals("3")){
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}else if(result.equals("4")||result.equals("1")){
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					Intent intent=new Intent(context,PayOrderOfProduct.class);
					// All of these extras come from cureentorder, so that field must already hold
					// the order whose pay button was clicked.
					intent.putExtra("price",cureentorder.getMoney());
					intent.putExtra("parkid",cureentorder.getParkid());
					intent.putExtra("parkname", cureentorder.getParkname());
					intent.putExtra("productname", cureentorder.getProductname());
					intent.putExtra("producttype", cureentorder.getProducttype());
					intent.putExtra("orderid",cureentorder.getOrderid());
					intent.putExtra("ordernum",cureentorder.getOrderuuid());
					// The validity range is sent as low + "至" + high in one string.
					intent.putExtra("validate",cureentorder.getValidtimelow()+"至"+cureentorder.getValidtimehigh());
					
					// Only the "错时停车" product also carries its per-day valid time.
					if(cureentorder.getProductname().equals("错时停车")){
						intent.putExtra("valitime", cureentorder.getValidtimeperday());
					}
					context.startActivity(intent);
				}else{
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
	}
};
	
	/**
	 * Reply to a delete. On 200 with result "1" the row is removed; any other result shows a
	 * maintenance toast, and a non-200 message shows a network toast. In every case the dialog is
	 * cancelled and cleared at the end.
	 */
	Handler myhandler=new Handler(){
		private String str;
     public void handleMessage(android.os.Message msg) {
     	if(msg.what==200){
     			try{
     				
     				str=(String) msg.obj;
     				JSONTokener jsonParser=new JSONTokener(str);
     				JSONObject response_data=(JSONObject)jsonParser.nextValue();
     				String result=response_data.getString("result");
     				String message=response_data.getString("message");
     				if(result.equals("1")){
     					
     					// The owner of the list removes the row itself, using arg1 as the
     					// position.
     					if(handler!=null){
     						Message message2=new Message();
     						message2.what=127;
     						message2.arg1=myposition;
     						handler.sendMessage(message2);
     					}else{
     						// Removes the entry at myposition, then notifyDataSetChanged redraws
     						// the list without it.
     						orderlistdata.remove(myposition);
     						Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
     					
     						notifyDataSetChanged();
     					}
     				}else{
     					Toast.makeText(context, "服务器维护中", Toast.LENGTH_SHORT).show();
     				}
     			}
     			catch(JSONException ex){
     				ex.printStackTrace();
     			}
     	}else{
     		Toast.makeText(context, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
     	
     	}
     	// Set to null so the next click creates a fresh dialog.
     	if(progressdialog!=null){
     		 progressdialog.cancel();
 			 progressdialog=null;
     	}
     }
 };
	/**
	 * Codes 1, 4 and 5 give fixed Chinese text, and codes 2 and 3 give resource strings. Any other
	 * code returns an empty string, so the status view is blanked. Code 1 gives the same text on
	 * every page.
	 */
	private String state_code_to_string(int code,String b,String e){
		String temp="";
		switch (code) {
		case 1:
			if(index!=3){
	    		 temp = "已支付";
	    		}else{
	    		temp = "已支付";
	    		};
			
			break;
		case 2:
			temp = context.getResources().getString(R.string.havenopay);//未支付
			break;
		case 3:
			temp = context.getResources().getString(R.string.haveoutdate);//已过期
			break;
		case 4:
			temp = "退款中";
			break;
		case 5:
			temp = "已退款";
			break;
		default:
			break;
		}
		return temp;
	}


	public void setContent(String content){
		this.content=content;
	}
	public void setBackgroundcolor(int backgroundcolor){
     this.backgroundcolor=backgroundcolor;
	}
	public void setTextcolor(int textcolor){
		this.textcolor=textcolor;
	}
	public void setIndex(int index) {
		this.index=index;
	}
	
	/**
	 * Overwrites the row that a pending delete reply will remove.
	 */
	public void setMyposition(int myposition) {
		this.myposition=myposition;
	}
	/**
	 * Parses current_time, begin and end as days. Begin after today gives "未使用", begin before and
	 * end after today gives "使用中", and end before today gives "已过期". Boundary days match none of
	 * these: with begin equal to today and end later, neither begin check holds, so the result
	 * stays empty and case 1 hides refund. A parse failure returns the havepay string.
	 */
	private String get_state(String beging,String end){
		String state=new String();
		SimpleDateFormat bartDateFormat1=new SimpleDateFormat("yyyy-MM-dd");
		Date date_beging=new Date();
		Date date_end=new Date();
		 try {
			 // The parsed current day goes into the field temp, which every call overwrites.
			 temp=bartDateFormat1.parse(current_time);
			 date_beging=bartDateFormat1.parse(beging);
			 date_end=bartDateFormat1.parse(end);
			if(date_beging.after(temp)){
				state="未使用";
				}
			if(date_beging.before(temp)&&date_end.after(temp)){
				state="使用中";
				}
			if(date_end.before(temp)){
				state="已过期";
				}
		}catch (Exception e) {
			state=context.getResources().getString(R.string.havepay);
			e.printStackTrace();
			}
		return state;
	}
	private java.util.Date temp;
	private Date getdate() throws Exception { 
		URL url = new URL("http://www.baidu.com");

		URLConnection uc = url.openConnection();
		uc.connect();
		long ld = uc.getDate();
		Date date = new Date(ld);
		return date;
		}
	class LookListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent=new Intent(context,MyOrderScaning.class);
			Order order=orderlistdata.get(myposition);
			intent.putExtra("order", order);
			intent.putExtra("index", index);
			context.startActivity(intent);
		}
		
	}
	/**
	 * Expects a yyyy-MM-dd day string for get_state. It only affects rows bound after the call, so
	 * the list must be redrawn to apply it.
	 */
	public void setCurrent_time(String current_time) {
		this.current_time=current_time;
	}
	/**
	 * Once set, a successful delete goes through this handler instead of myhandler's local
	 * removal.
	 */
	public void setHandler(Handler handler){
		this.handler=handler;
		}
}
