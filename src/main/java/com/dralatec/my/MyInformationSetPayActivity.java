/*
 * Collects the first entry of a six-digit payment password from an on-screen keypad and hands it
 * to MyInformationSetPaySecActivity for confirmation. A 12-cell GridView feeds fillPassword, which
 * edits the shared sbSix buffer and mirrors it into six disabled EditText boxes through
 * setEditText. When the sixth box receives a character, a TextWatcher opens the confirmation
 * screen with the buffer as "firstpasswd" and the incoming "index" extra, then finishes this
 * screen.
 */
package com.dralatec.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dralatec.itravel.R;

public class MyInformationSetPayActivity extends Activity implements
		View.OnClickListener {

	private GridView gv;
	/**
	 * Digits typed so far, in order; fillPassword keeps it between 0 and 6 characters, and the
	 * boxes are always redrawn from it.
	 */
	private StringBuffer sbSix = new StringBuffer();
	private EditText edt1, edt2, edt3, edt4, edt5, edt6;
	/**
	 * Value of the caller's "index" extra, -1 when absent; this screen only passes it on to the
	 * confirmation screen.
	 */
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_information_setpay_main);
		init();
	}

	private void init() {
		index = getIntent().getIntExtra("index", -1);
		gv = (GridView) findViewById(R.id.gridView1);
		edt1 = (EditText) findViewById(R.id.edtPass1);
		edt2 = (EditText) findViewById(R.id.edtPass2);
		edt3 = (EditText) findViewById(R.id.edtPass3);
		edt4 = (EditText) findViewById(R.id.edtPass4);
		edt5 = (EditText) findViewById(R.id.edtPass5);
		edt6 = (EditText) findViewById(R.id.edtPass6);

		// 第六位填入后进入确认页
		edt6.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the boxes on delete also fires this watcher with empty text, so this
				// check stops a deletion from opening the next screen; only a real sixth digit
				// gets past.
				if (!s.toString().equals("")) {
					Intent intent = new Intent(MyInformationSetPayActivity.this,MyInformationSetPaySecActivity.class);
					intent.putExtra("firstpasswd", sbSix.toString());
					intent.putExtra("index", index);
					startActivity(intent);
					finish();
				}
			}
		});
		edts = new EditText[] { edt1, edt2, edt3, edt4, edt5, edt6 };

		for (EditText edt : edts) {
			// Disabled so the system keyboard cannot type into the boxes; the grid is the only
			// input path.
			edt.setEnabled(false);

			edt.setOnClickListener(this);
		}

		this.findViewById(R.id.back).setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.toptitle);
		tvTitle.setText(R.string.str_my_information_setPayPwd);
		gv.setAdapter(new MyAdapter(this));
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				fillPassword(position, view);
			}
		});
	}

	/**
	 * Maps a grid position to an edit of sbSix: positions 0-8 and 10 append the digit shown in the
	 * tapped cell while fewer than six are held, 9 is the blank cell and adds nothing, and 11
	 * removes the last digit. Example: taps at 0, 1, 10 give "120".
	 */
	private void fillPassword(int position, View view) {
		if (sbSix.length() <= 6) {
			if (position < 11) {
				if (sbSix.length() < 6) {
					LinearLayout ll = (LinearLayout) view;
					TextView tvNumber = (TextView) ll
							.findViewById(R.id.tvNumber);
					if (position == 9) {

					} else if (position == 10) {
						sbSix.append(tvNumber.getText());
					} else {
						sbSix.append(tvNumber.getText());
					}
				}
			} else if (position == 11) {
				if (sbSix.length() > 0) {
					sbSix.deleteCharAt(sbSix.length() - 1);
					// All boxes are blanked before the redraw because setEditText only writes
					// boxes that still hold a digit; after the last digit is deleted the length
					// check below skips the redraw, so the boxes stay empty.
					for (int i = 0; i < 6; i++) {
						edts[i].setText("");
					}
				}
			}
			if (sbSix.length() > 0 && sbSix.length() < 7) {

				setEditText(sbSix);
			}
		}
	}

	/**
	 * Writes each element of the split buffer into the box at the same position; boxes past the
	 * buffer length keep their current text.
	 */
	public void setEditText(StringBuffer sb) {
		String[] nums = sb.toString().split("");
		for (int i = 0; i < nums.length; i++) {
			System.out.println();
			edts[i].setText(nums[i]);
		}
	}

	private TextView tvTitle;
	private EditText[] edts;

	/**
	 * Builds the 12-cell keypad from the 10 entries in nums plus a blank and a delete cell:
	 * positions 0-8 show position+1, 9 is blank, 10 shows 0, and 11 uses the image layout. The
	 * nums values themselves are only used for the count.
	 */
	class MyAdapter extends BaseAdapter {
		private String[] nums = { "1", "2", "3", "4", "5", "6", "7", "8", "9",
				"0" };
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return nums.length + 2;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout ll = null;
			if (position < 11) {
				ll = (LinearLayout) LayoutInflater.from(context).inflate(
						R.layout.activity_my_information_setpay_textview, null);
				TextView tvNumber = (TextView) ll.findViewById(R.id.tvNumber);
				tvNumber.setText(position + 1 + "");
				if (position == 9) {
					tvNumber.setText("");
				} else if (position == 10) {
					tvNumber.setText("0");
				}
			} else if (position == 11) {
				ll = (LinearLayout) LayoutInflater.from(context).inflate(
						R.layout.activity_my_information_setpay_imgview, null);
				ImageView iv = (ImageView) ll.findViewById(R.id.ivImage);
				iv.setImageResource(R.drawable.backpressed);
			}
			return ll;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the first box is handled; it opens the confirmation screen without the firstpasswd
		// or index extras.
		switch (v.getId()) {
		case R.id.edtPass1:
			Intent i = new Intent(MyInformationSetPayActivity.this,
					MyInformationSetPaySecActivity.class);
			startActivity(i);
			finish();
			break;
		}
	}

	/**
	 * Starts MyInformationVerifyActivity and closes this screen instead of relying on the back
	 * stack.
	 */
	public void back(View v) {
		Intent i = new Intent(MyInformationSetPayActivity.this,
				MyInformationVerifyActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the screen to the analytics agent; each onResume call is paired with the onPause
		// call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
