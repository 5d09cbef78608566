/*
 * Shows the details of one order passed in through the launching intent's extras. onCreate reads
 * the serialized Order and an index, then init binds the text views, turns index 4 into a concrete
 * product kind by comparing the product name, and fills the fields. The index decides the product
 * label, the product type text, the effective-time text and whether the date and time rows are
 * shown.
 */
package com.dralatec.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatec.itravel.R;
import com.dralatec.tools.CustomProgressDialog;

public class MyOrderScaning extends Activity
{

	private TextView orderid = null;
	private TextView ordertime = null;
	private TextView payingtime = null;
	private TextView orderstate = null;
	private TextView lotname = null;
	private TextView productname = null;
	private TextView producttype = null;
	private TextView validedate = null;
	private TextView carnum = null;
	private TextView money = null;
	private TextView effectivetime = null;
	private CustomProgressDialog mydialog;
	private Order order = null;
	private int index = -1;
	private LinearLayout dateLayout = null;
	private LinearLayout timeLayout = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myorder_scanning);
		// getExtras() is used directly, so the intent must carry extras; a missing "index" reads
		// as 0, which get_product_type turns into an empty label.
		order = (Order) getIntent().getExtras().getSerializable("order");
		index = getIntent().getExtras().getInt("index");
		init();
	}

	private void init()
	{
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		TextView toptitle = (TextView) findViewById(R.id.toptitle);
		toptitle.setText(getResources().getString(R.string.myorder_detail));

		orderid = (TextView) findViewById(R.id.MYORDER_SCANNING_ID);
		ordertime = (TextView) findViewById(R.id.MYORDER_SCANNING_TIME);
		payingtime = (TextView) findViewById(R.id.MYORDER_SCANNING_PAYING);
		orderstate = (TextView) findViewById(R.id.MYORDER_SCANNING_STATE);
		lotname = (TextView) findViewById(R.id.MYORDER_SCANNING_LOTNAME);
		productname = (TextView) findViewById(R.id.MYORDER_SCANNING_PRODUCTNAME);
		producttype = (TextView) findViewById(R.id.MYORDER_SCANNING_PRODUCTTYPE);
		validedate = (TextView) findViewById(R.id.MYORDER_SCANNING_VALIDEDATE);
		effectivetime = (TextView) findViewById(R.id.MYORDER_SCANNING_EFFICTIVITETIME);
		carnum = (TextView) findViewById(R.id.MYORDER_SCANNING_CARNUMBER);
		money = (TextView) findViewById(R.id.MYORDER_SCANNING_MONEY);
		dateLayout = (LinearLayout) findViewById(R.id.date_layout);
		timeLayout = (LinearLayout) findViewById(R.id.time_layout);
		
		// Each of the three name literals maps index 4 to 2, 3 or 1. A name that matches none
		// leaves index at 4, so the product label comes out empty and the final else branch below
		// supplies the type and time text.
		if (index == 4)
		{
			String name = order.getProductname();
			if (name.equals("车位租赁"))
			{
				index = 2;
			}
			else if (name.equals("3"))
			{
				index = 3;
			}
			else if (name.equals("错时停车"))
			{
				index = 1;
			}
		}

		// Index 3 has no date or time rows; every other index shows both.
		if (index == 3)
		{
			dateLayout.setVisibility(View.GONE);
			timeLayout.setVisibility(View.GONE);
		}
		else
		{
			dateLayout.setVisibility(View.VISIBLE);
			timeLayout.setVisibility(View.VISIBLE);
		}
		
		if (order != null)
		{
			 orderid.setText(order.getOrderid() + "");
			 ordertime.setText(order.getOrdertime() + "");

			// Shows the fallback text when the pay time is the unpaid marker or empty.
			if (!order.getPaytime().equals("未支付") && !order.getPaytime().equals(""))
				payingtime.setText(order.getPaytime() + "");
			else
				payingtime.setText("未知");

			orderstate.setText(state_code_to_string(order.getState()) + "");
			lotname.setText(order.getParkname() + "");
			// The label comes from the resolved index, not from the order's product name, so it
			// can differ from the name compared above.
			productname.setText(get_product_type(index) + "");
			
			String text = "";
			// Index 3 leaves effectivetime unset because its row is hidden; index 2 uses a fixed
			// all-day text.
			if (index == 2)
			{
				text = order.getProducttype();
				effectivetime.setText("全天有效");
			}
			else if (index == 3)
			{
				text = "车位预订" ;
			}
			else
			{
				text = order.getProducttype();
				effectivetime.setText(order.getValidtimeperday());
			}	
			
			 producttype.setText(text);
			 validedate.setText(order.getValidtimelow() + "—" + order.getValidtimehigh());
			 carnum.setText(order.getCarnum());
			money.setText(order.getMoney() + "元");

		}
	}

	public void back(View v)
	{

		finish();
	}

	/**
	 * Codes 1 to 3 read string resources, 4 and 5 use literals, and 0 or any other code gives an
	 * empty string.
	 */
	private String state_code_to_string(int state)
	{
		String temp = "";
		switch (state)
		{
		case 0:
			break;
		case 1:
			temp = getResources().getString(R.string.havepay);
			break;

		case 2:
			temp = getResources().getString(R.string.havenopay);
			break;

		case 3:
			temp = getResources().getString(R.string.haveoutdate);
			break;
		case 4:
			temp = "退款中";
			break;
		case 5:
			temp = "退款成功";
		}
		return temp;
	}

	private String get_product_type(int type)
	{
		String temp = "";
		switch (type)
		{
		case 0:
			break;
		case 1:
			temp = "错时停车";
			break;
		case 2:
			temp = "包月停车";
			break;
		case 3:
			temp = "车位预订";
			break;
		}
		return temp;
	}

	private String get_card_type_name(int a, int type)
	{
		// The rows differ in length: a=0 accepts type 0 or 1, and a=1 accepts 0 to 2; anything
		// else throws ArrayIndexOutOfBoundsException.
		String productitems[][] = { { "夜间卡", "日间卡" }, { "月卡", "季卡", "年卡" } };

		return productitems[a][type];
	}
}
