/*
 * Confirms and pays for a parking reservation. It reads the booking from Constant.bookdata,
 * compares the price with the account balance held in Constant.user, and submits the order to the
 * server. The buy button checks three things in turn: enough balance, the agreement checkbox
 * ticked, then a wallet-password step. After that FunctionSource.PostData2 sends the order and
 * myhandler handles the reply. On success the new balance is stored in Constant.user and PayResult
 * opens with the server's current time; too many wrong passwords sign the user out.
 */
package com.dralatec.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dralatec.itravel.R;
import com.dralatec.more.BaseWebViewActivity;
import com.dralatec.my.Login;
import com.dralatec.my.MyInformationVerifyActivity;
import com.dralatec.my.PushMoney_N;
import com.dralatec.tools.Constant;
import com.dralatec.tools.CustomProgressDialog;
import com.dralatec.tools.FunctionSource;
import com.dralatec.tools.Para;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class OrderDetail extends Activity implements View.OnClickListener
{
	private Button buy;
	private TextView title, orderid, remaintime, remainmoney, shouldpay,
			totalpay, pushmoney, protocolone;
	private ImageView check;
	/**
	 * Copies of the booking fields, taken once in initview; they stay null when Constant.bookdata
	 * was null at creation.
	 */
	private String s_orderid, maxremaintime, price,parkid,reservationid;
	private String  currenttime,parkaddress,parkname;
	/**
	 * Counts wrong wallet-password entries over this activity's lifetime; a correct entry does not
	 * reset it.
	 */
	private int mistakecount;
	/**
	 * Created for each submission and dismissed by myhandler when any reply arrives.
	 */
	private CustomProgressDialog progressdialog;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderdetail);
		initview();
	}

	private void initview()
	{
		if (Constant.bookdata != null)
		{
			s_orderid = Constant.bookdata.getOrderid();
			maxremaintime = Constant.bookdata.getMaxremaintime();
			price = Constant.bookdata.getPrice();
			parkid=Constant.bookdata.getParkid();
			reservationid=Constant.bookdata.getReservationid();
			parkaddress=Constant.bookdata.getParkaddress();
			parkname=Constant.bookdata.getParkname();
			
		}
		findViewById(R.id.protocolone).setOnClickListener(this);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.toptitle);
		title.setText("订单详情");
		orderid = (TextView) findViewById(R.id.orderid);
		remaintime = (TextView) findViewById(R.id.remaintime);
		remainmoney = (TextView) findViewById(R.id.remainmoney);
		shouldpay = (TextView) findViewById(R.id.paymoney);
		pushmoney = (TextView) findViewById(R.id.pushmoney);
		pushmoney.setOnClickListener(this);
		totalpay = (TextView) findViewById(R.id.totalpay);
		totalpay.setText(price + "元");
		check = (ImageView) findViewById(R.id.checkbox);
		check.setOnClickListener(this);
		buy = (Button) findViewById(R.id.buy);
		buy.setOnClickListener(this);

		orderid.setText(s_orderid);

		remaintime.setText("预定成功后车位将保留" + maxremaintime
				+ "分钟，预期未到，车位将不再保留.");

		if (Constant.user != null)
		{
			remainmoney.setText(Constant.user.getAccountremain() + "元");
		}

		shouldpay.setText(price);

		// The recharge link is shown only when the price is above the balance. For example, price
		// 10 with balance 8.5 shows it, and balance 10 hides it. A null or empty price leaves the
		// layout default.
		if (price != null && !price.equals("") && Constant.user != null)
		{
			if (Double.parseDouble(price) > Constant.user.getAccountremain())
			{
				pushmoney.setVisibility(View.VISIBLE);
			}
			else
			{
				pushmoney.setVisibility(View.GONE);
			}
		}
	}

	public void back(View v)
	{
		OrderDetail.this.finish();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.checkbox:
			// The agreement state is kept in the drawable level: 0 means not agreed and 1 means
			// agreed. The buy case reads the same level.
			if (check.getDrawable().getLevel() == 0)
			{
				check.getDrawable().setLevel(1);
			}
			else
			{
				check.getDrawable().setLevel(0);
			}
			break;
		case R.id.protocolone:
			Intent intent2 = new Intent(this, BaseWebViewActivity.class);
			// Opens the service agreement page in the shared web view activity; the url extra is a
			// relative path.
			intent2.putExtra("url", "static/ServiceHtml/dealArt1.html");
			intent2.putExtra("index", "useintroduct");
			startActivity(intent2);

			break;
		case R.id.pushmoney:
			Intent buyintent = new Intent(getApplicationContext(),
					PushMoney_N.class);
			// Opens the recharge screen; onResume refreshes the balance text when this screen
			// returns.
			buyintent.putExtra("SKIPINDEX", 8);
			startActivity(buyintent);
			break;
		case R.id.buy:
			// The checks run in order: balance first, then the agreement, then the wallet-password
			// branch.
			if (!price.equals(""))
			{
				if (Double.parseDouble(price) > Constant.user
						.getAccountremain())
				{
					Toast.makeText(getApplicationContext(), "您的账户余额不足，请充值", Toast.LENGTH_SHORT)
							.show();
				}
				else if (check.getDrawable().getLevel() == 0)
				{
					Toast.makeText(getApplicationContext(), "请阅读协议", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// A stored pay password means the user must type it in a dialog; without one,
					// a dialog offers to set it.
					if (Constant.user.getPaypasswd() != null
							&& !Constant.user.getPaypasswd().equals(""))
					{
						
							final Dialog dialog = new Dialog(OrderDetail.this, R.style.mydialog);
							View view = LayoutInflater
									.from(OrderDetail.this).inflate(
											R.layout.inputpaypasswd, null);
							dialog.setContentView(view);
							dialog.show();
							TextView title, title2;
							TextView cancle, ok;
							final EditText paypasswd;

							// In the password dialog, the layout's cancle and gologin ids act as
							// the cancel and confirm buttons.
							title = (TextView) view.findViewById(R.id.cancle);
							title2 = (TextView) view.findViewById(R.id.gologin);
							cancle = (TextView) view.findViewById(R.id.cancle);
							paypasswd = (EditText) view.findViewById(R.id.inputpaypasswd);
							ok = (TextView) view.findViewById(R.id.gologin);
							View.OnClickListener ls = new View.OnClickListener()
							{

								@Override
								public void onClick(View v)
								{

									switch (v.getId())
									{
									case R.id.cancle:
										dialog.cancel();
										break;
									case R.id.gologin:
										// The typed password is trimmed and hashed with
										// getMD5Code, then compared with the stored value, so both
										// must use the same encoding.
										String md5=FunctionSource.getMD5Code(paypasswd.getText().toString().trim());
										if (md5.equals(Constant.user.getPaypasswd()))
										{
											// Keys and values line up by index. For example, index
											// 1 pairs orderid with s_orderid, and index 6 pairs
											// productid with reservationid. Keep both arrays in
											// step when adding a field.
											String[] keys = {"userid","orderid","parkid","cartype","platenumber","productname","productid","parkremaintime","price"};
											String[] values = {Constant.user.getUserid(),s_orderid,parkid,Constant.usercar.getCartype(),Constant.usercar.getPlatenumber(),"3",reservationid,maxremaintime,price};
											List<Para> paras = new ArrayList<Para>();
											paras = FunctionSource.setParas(keys, values);
											// The progress dialog stays up until myhandler
											// receives either a network error or a response.
											progressdialog = CustomProgressDialog.createDialog(OrderDetail.this);
											progressdialog.show(); // 显示进度条
											Constant.VersionName = FunctionSource.getversionName(getApplicationContext());
											FunctionSource.PostData2("http://app.parkservice.example:8000/android/submitorder/", paras,
													myhandler);
											dialog.cancel();
											
										}
										else
										{
											mistakecount++;
											Toast.makeText(getApplicationContext(), "密码错误", Toast.LENGTH_SHORT)
													.show();
											
											// Logout happens on the fourth wrong entry, because
											// the count must be above 3; entries one to three only
											// show the wrong-password toast.
											if (mistakecount > 3)
											{
												Toast.makeText(
														getApplicationContext(),
														"您输入钱包密码错误次数已超过三次",
														Toast.LENGTH_SHORT).show();
												// Clears the shared user, the saved login history
												// and the push alias together, so the user lands on
												// Login signed out.
												Constant.user = null;
												Intent intent = new Intent(
														OrderDetail.this,
														Login.class);
												startActivity(intent);
												FunctionSource
														.clearLoginHistory(getApplicationContext());
												setAlias();
												OrderDetail.this.finish();
											}
											
										}

										
										break;
									}
								}
							};

							cancle.setOnClickListener(ls);
							ok.setOnClickListener(ls);
						
						
					}
					else
					{
						final Dialog dialog = new Dialog(OrderDetail.this, R.style.mydialog);
						View view = LayoutInflater.from(OrderDetail.this).inflate(R.layout.notlogindialog, null);
						dialog.setContentView(view);
						dialog.show();
						TextView title, title2;
						TextView cancle, ok;
						ImageView title3;

						title = (TextView) view.findViewById(R.id.alarmtext);
						title2 = (TextView) view.findViewById(R.id.cancle);
						ok = (TextView) view.findViewById(R.id.gologin);
						cancle = (TextView) view.findViewById(R.id.cancle);
						title3 = (ImageView) view.findViewById(R.id.image);
						title.setText("亲，您尚未设置钱包密码");
						title3.setVisibility(View.GONE);
						ok = (TextView) view.findViewById(R.id.gologin);
						ok.setText("去设置");
						cancle.setText("以后再说");
						// In this dialog the cancel button, relabelled as "later", submits the
						// order without a password; the confirm button leaves to set one.
						View.OnClickListener ls = new View.OnClickListener()
						{
	
							@Override
							public void onClick(View v)
							{
	
								switch (v.getId())
								{
								case R.id.cancle:
									String[] keys = {"userid","orderid","parkid","cartype","platenumber","productname","productid","parkremaintime","price"};
									String[] values = {Constant.user.getUserid(),s_orderid,parkid,Constant.usercar.getCartype(),Constant.usercar.getPlatenumber(),"3",reservationid,maxremaintime,price};
									List<Para> paras = new ArrayList<Para>();
									paras = FunctionSource.setParas(keys, values);
									progressdialog = CustomProgressDialog.createDialog(OrderDetail.this);
									progressdialog.show(); // 显示进度条
									Constant.VersionName = FunctionSource.getversionName(getApplicationContext());
									FunctionSource.PostData2("http://app.parkservice.example:8000/android/submitorder/", paras,
											myhandler);
									dialog.cancel();
									break;
								case R.id.gologin:
									dialog.cancel();
									Intent intent = new Intent(OrderDetail.this,
											MyInformationVerifyActivity.class);
									// Leaves for the verification screen and finishes, so the
									// order is not submitted on this path.
									intent.putExtra("index", 150);
									startActivity(intent);
									OrderDetail.this.finish();
									break;
	
								}
							}
	
						};
	
						cancle.setOnClickListener(ls);
						ok.setOnClickListener(ls);
					}

			
				}
		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Receives the order-submission reply on the main thread; msg.obj is logged before the switch.
	 */
	Handler myhandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Log.v("order", msg.obj.toString());
			switch (msg.what)
			{
			// A network error only dismisses the progress dialog, and the user stays on this
			// screen.
			case Constant.NETWORK_ERROR:
				if (progressdialog != null)
				{
					progressdialog.cancel();
				}
				break;
			default:
				if (progressdialog != null)
				{
					progressdialog.cancel();
				}
				JSONTokener jsonParser = new JSONTokener(msg.obj.toString());
				Log.v("book", msg.obj.toString());
				try
				{
					// 调用nextValue()方法
					JSONObject response_data = (JSONObject) jsonParser
							.nextValue(); // 此时返回的JSON对象的根
					// Results 0, 2 and 3 only show the server message. Any other result is treated
					// as success and must include useraccount and currenttime, or the
					// JSONException branch runs.
					String result = response_data.getString("result");
					String message = response_data.getString("message");

					if (result.equals("0"))
					{
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					}
					else if (result.equals("2"))
					{
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					}
					else if (result.equals("3"))
					{
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					}
					else
					{
						double useraccount = response_data
								.getDouble("useraccount");
						// Passed on to PayResult, which parses it as yyyy-MM-dd HH:mm:ss to work
						// out how long the space is held.
						currenttime = response_data.getString("currenttime");
						Constant.user.setAccountremain(useraccount);
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();

						Intent intent = new Intent(OrderDetail.this, PayResult.class);
						intent.putExtra("currenttime", currenttime);
						startActivity(intent);
						
						OrderDetail.this.finish();

					}

				}
				catch (JSONException e)
				{

					e.printStackTrace();
					Log.v("book", e.toString());
				}

				break;
			}
		}
	};
	
	 /**
	  * The msg.what value mHandler looks for to run an alias update.
	  */
	 private final static int MSG_SET_ALIAS = 0;// 设置别名
	   /**
	    * Runs JPush alias updates from a message; msg.obj carries the alias and the tags are
	    * passed as null.
	    */
	   private final Handler mHandler = new Handler() {
	       @Override
	       public void handleMessage(Message msg) {
	           super.handleMessage(msg);
	           switch (msg.what) {

	           case MSG_SET_ALIAS:
	   		       JPushInterface.setAliasAndTags(
	   		       		getApplicationContext(),
	                       (String) msg.obj,
	                       null,
	                       mAliasCallback
	                       );
	               break;
	           }
	       }
	   };
	   /**
	    * Only logs the outcome: code 0 as success and 6002 as failure; other codes are ignored.
	    */
	   private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

	       @Override
	       public void gotResult(int code, String alias, Set<String> tags) {
	           switch (code) {
	           case 0:
	   	        Log.v("yjc", "设置别名成功");
	   	        break;
	           case 6002:
	        	   Log.v("yjc", "设置别名失败");
	               break;
	           default:
	               break;
	           }

	       }
	   };
	   /**
	    * Posts the alias update to mHandler instead of calling JPush directly.
	    */
	   private void setAlias() {
	       // 调用 Handler 来异步设置别名
	   	String alias="";
	       mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
	   }
	   
		/**
		 * Refreshes the balance text each time the activity returns to the foreground, for example
		 * after the recharge screen.
		 */
		@Override
		protected void onResume()
		{
			super.onResume();
			if (Constant.user != null)
			{
				remainmoney.setText(Constant.user.getAccountremain() + "元");
			}
		}

	
}
