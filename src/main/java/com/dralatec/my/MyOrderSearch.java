/*
 * Lets the user pick a date range and an order state, then opens the results screen with them.
 * init sets the range to run from two months ago through today, highlights the unpaid tab and
 * builds one date picker that serves both date fields. Clicks go through myclick: the state tabs
 * update current_state and the highlight, the date fields open the picker, with pickingDateId
 * recording which field it serves, and the find button checks the input before starting
 * MyOrderSearchOrder. The range is kept twice: as display strings sent in the intent, and as Date
 * objects used only for the order check.
 */
package com.dralatec.my;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.itravel.R;
import com.dralatec.tools.CheckNetState;

import java.util.Calendar;
import java.util.Date;

public class MyOrderSearch extends Activity
{

	private TextView find = null;
	private TextView starttime = null;
	private TextView endtime = null;
	private TextView nopay = null;
	private TextView payed = null;
	private TextView deadline = null;
	private TextView toptitle = null;
	private Calendar calendar = null;
	private DatePickerDialog datePickerDialog = null;
	private String starttime_str = null;
	private String endtime_str = null;
	/**
	 * Holds the view id of the date field the shared picker was opened for; onDateSet writes only
	 * to that field.
	 */
	private int pickingDateId = 0;
	private int year_s = 0;
	private int month_s = 0;
	private int day_s = 0;
	private Date beginDate = null;
	private Date endDate = null;
	/**
	 * Starts at 2 to match the unpaid tab highlighted in init; the codes 1, 2 and 3 follow the
	 * paid, unpaid and expired tabs, the same codes state_code_to_string turns into text.
	 */
	private int current_state = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_search);
		init();
	}

	private void init()
	{
		starttime = (TextView) findViewById(R.id.ORDER_SEARCH_TIME_START);
		nopay = (TextView) findViewById(R.id.ORDER_SEARCH_NO_PAY);
		payed = (TextView) findViewById(R.id.ORDER_SEARCH_PAYED);
		deadline = (TextView) findViewById(R.id.ORDER_SEARCH_DEADLINE);
		endtime = (TextView) findViewById(R.id.ORDER_SEARCH_TIME_END);
		find = (TextView) findViewById(R.id.ORDER_SEARCH_FIND);
		toptitle= (TextView) findViewById(R.id.toptitle);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		nopay.setBackgroundResource(R.drawable.myorder_search_payed);
		nopay.setTextColor(getResources().getColor(R.color.register));
		starttime.setOnClickListener(new myclick());
		nopay.setOnClickListener(new myclick());
		payed.setOnClickListener(new myclick());
		deadline.setOnClickListener(new myclick());
		endtime.setOnClickListener(new myclick());
		find.setOnClickListener(new myclick());
		calendar = Calendar.getInstance();
		calendar.setTime(new java.util.Date(System.currentTimeMillis()));
		year_s = calendar.get(Calendar.YEAR);
		month_s = calendar.get(Calendar.MONTH);
		day_s = calendar.get(Calendar.DATE);

		Calendar from = (Calendar) calendar.clone();
		// Calendar.add clamps the day to the length of the target month, e.g. 2024-4-30 becomes
		// 2024-2-29.
		from.add(Calendar.MONTH, -2);
		// The Date(int,int,int) constructor treats its year as an offset from 1900. Begin and end,
		// including the updates in onDateSet, are all built from the raw year the same way, so
		// their relative order still holds.
		beginDate = new Date(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DATE));
		endDate = new Date(year_s, month_s, day_s);

		// Calendar months are zero-based, hence the +1; the parts are not zero-padded, e.g. 5
		// March 2024 becomes 2024-3-5.
		endtime_str = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE);
		starttime_str = from.get(Calendar.YEAR) + "-" + (from.get(Calendar.MONTH) + 1) + "-" + from.get(Calendar.DATE);
		starttime.setText(starttime_str);
		endtime.setText(endtime_str);
		datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				// Choosing the start date also updates year_s, month_s and day_s; the end branch
				// leaves them unchanged.
				if (pickingDateId == R.id.ORDER_SEARCH_TIME_START)
				{
					starttime_str = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
					starttime.setText(starttime_str);
					year_s = year;
					month_s = monthOfYear;
					day_s = dayOfMonth;
					beginDate.setYear(year_s);
					beginDate.setMonth(month_s);
					beginDate.setDate(day_s);
				}

				if (pickingDateId == R.id.ORDER_SEARCH_TIME_END)
				{
					endtime_str = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
					endtime.setText(endtime_str);
					endDate.setYear(year);
					endDate.setMonth(monthOfYear);
					endDate.setDate(dayOfMonth);
				}
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
		toptitle.setText("订单查询");
	}

	// 设置显示的图标

	private void setbackground(int id)
	{
		// Highlights the chosen tab and resets the other two to a transparent background and white
		// text; an id outside the three tabs changes nothing.
		switch (id)
		{
		case R.id.ORDER_SEARCH_NO_PAY:
			nopay.setBackgroundResource(R.drawable.myorder_search_payed);
			nopay.setTextColor(getResources().getColor(R.color.register));
			payed.setBackgroundResource(R.color.transparent);
			payed.setTextColor(getResources().getColor(R.color.white));
			deadline.setBackgroundResource(R.color.transparent);
			deadline.setTextColor(getResources().getColor(R.color.white));

			break;

		case R.id.ORDER_SEARCH_PAYED:
			payed.setBackgroundResource(R.drawable.shap_myorder_top);
			payed.setTextColor(getResources().getColor(R.color.register));
			nopay.setBackgroundResource(R.color.transparent);
			nopay.setTextColor(getResources().getColor(R.color.white));
			deadline.setBackgroundResource(R.color.transparent);
			deadline.setTextColor(getResources().getColor(R.color.white));
			break;

		case R.id.ORDER_SEARCH_DEADLINE:
			deadline.setBackgroundResource(R.drawable.myorder_search_deadline);
			deadline.setTextColor(getResources().getColor(R.color.register));
			payed.setBackgroundResource(R.color.transparent);
			payed.setTextColor(getResources().getColor(R.color.white));
			nopay.setBackgroundResource(R.color.transparent);
			nopay.setTextColor(getResources().getColor(R.color.white));
			break;

		}

	}

	public void back(View v)
	{
		finish();
	}

	/**
	 * Holds no state, so init can give each view its own instance.
	 */
	class myclick implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{

			switch (v.getId())
			{
			case R.id.ORDER_SEARCH_NO_PAY:
				setbackground(v.getId());
				current_state = 2;
				break;
			case R.id.ORDER_SEARCH_PAYED:
				setbackground(v.getId());
				current_state = 1;
				break;
			case R.id.ORDER_SEARCH_DEADLINE:
				setbackground(v.getId());
				current_state = 3;
				break;
			case R.id.ORDER_SEARCH_TIME_START:
				// Each opening resets the picker to today, not to the field's current value.
				// pickingDateId is set after show(), but onDateSet runs only on a later user
				// action, so the id is already in place.
				datePickerDialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
				datePickerDialog.show();
				pickingDateId = R.id.ORDER_SEARCH_TIME_START;

				break;
			case R.id.ORDER_SEARCH_TIME_END:
				datePickerDialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
				datePickerDialog.show();
				pickingDateId = R.id.ORDER_SEARCH_TIME_END;
				break;
			case R.id.ORDER_SEARCH_FIND:
				// Rejects the search when the end is strictly before the start (equal dates pass)
				// or there is no network. The inner check chooses which message to show, and the
				// break skips starting the results screen.
				if (endDate.before(beginDate) || !CheckNetState.isNetConnected(MyOrderSearch.this))
				{
					if (CheckNetState.isNetConnected(MyOrderSearch.this))
						Toast.makeText(MyOrderSearch.this, "截止日期应该晚于起始日期", Toast.LENGTH_SHORT).show();
					else
					{
						Toast.makeText(MyOrderSearch.this, "网络异常,请检查网络", Toast.LENGTH_SHORT).show();
					}
					break;
				}
				// Sends the display strings, not the Date objects, so the results screen receives
				// the unpadded year-month-day form.
				Intent intent = new Intent(MyOrderSearch.this, MyOrderSearchOrder.class);
				intent.putExtra("state", current_state);
				intent.putExtra("begindate", starttime_str);
				intent.putExtra("enddate", endtime_str);
				startActivity(intent);
			}
		}
	}

}
