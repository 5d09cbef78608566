/*
 * Confirms a payment password by having the user re-enter six digits on the same keypad as
 * MyInformationSetPayActivity, and registers it with the server when both entries match.
 * fillPassword and setEditText build the sbSix buffer and mirror it into six disabled boxes; the
 * finish button compares it with the "firstpasswd" extra, posts its MD5 hash and leaves the reply
 * to myhandler. On success the handler stores the hash on Constant.user and, depending on the
 * "index" extra, brings an earlier screen to the front before finishing.
 */
package com.dralatec.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dralatec.home.OrderDetail;
import com.dralatec.itravel.R;
import com.dralatec.tools.Constant;
import com.dralatec.tools.CustomProgressDialog;
import com.dralatec.tools.FunctionSource;
import com.dralatec.tools.Para;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyInformationSetPaySecActivity extends Activity implements
		View.OnClickListener {
	private GridView gv;
	private StringBuffer sbSix = new StringBuffer();
	private EditText edt1, edt2, edt3, edt4, edt5, edt6;
	private Button btnFinish;
	private TextView tvTitle;
	private EditText[] edts;
	private CustomProgressDialog progressdialog;
	private int index;
	/**
	 * First entry from the previous screen; null when that screen was opened without the extra,
	 * and then String.equals never matches, so only the mismatch toast appears.
	 */
	private String firstpaypasswd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_information_setpay_finish);
		// Keeps the soft keyboard away from this window, leaving the grid as the only way to enter
		// digits.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		index = intent.getIntExtra("index", -1);
		firstpaypasswd = intent.getStringExtra("firstpasswd");
		gv = (GridView) findViewById(R.id.gridView1);
		edt1 = (EditText) findViewById(R.id.edtPass1);
		edt2 = (EditText) findViewById(R.id.edtPass2);
		edt3 = (EditText) findViewById(R.id.edtPass3);
		edt4 = (EditText) findViewById(R.id.edtPass4);
		edt5 = (EditText) findViewById(R.id.edtPass5);
		edt6 = (EditText) findViewById(R.id.edtPass6);
		edts = new EditText[] { edt1, edt2, edt3, edt4, edt5, edt6 };

		for (EditText edt : edts) {
			edt.setEnabled(false);

			edt.setOnClickListener(this);
		}

		this.findViewById(R.id.back).setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.toptitle);
		tvTitle.setText(R.string.str_my_information_setPayPwd);

		btnFinish = (Button) findViewById(R.id.btnFinish);
		btnFinish.setOnClickListener(this);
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
	 * Same keypad logic as the first entry screen: positions 0-8 and 10 append the shown digit
	 * while fewer than six are held, 9 adds nothing, and 11 deletes the last digit.
	 */
	private void fillPassword(int position, View view) {
		if (sbSix.length() <= 6) {
			if (position < 11) {
				if (sbSix.length() < 6) {
					LinearLayout ll = (LinearLayout) view;
					TextView tvNumber = (TextView) ll
							.findViewById(R.id.tvNumber);
					if (position == 9) { // 空白键不输入

					} else if (position == 10) {
						sbSix.append(tvNumber.getText());
					} else {
						sbSix.append(tvNumber.getText());
					}
				}
			} else if (position == 11) {
				if (sbSix.length() > 0) {
					sbSix.deleteCharAt(sbSix.length() - 1);
					// Blanking all boxes first lets setEditText redraw only the remaining digits;
					// when the last digit is deleted the redraw below is skipped and the boxes
					// stay empty.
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
	 * Copies each element of the split buffer into the box at the same position; later boxes are
	 * left unchanged.
	 */
	public void setEditText(StringBuffer sb) {
		String[] nums = sb.toString().split("");
		for (int i = 0; i < nums.length; i++) {
			System.out.println();
			edts[i].setText(nums[i]);
		}
	}

	/**
	 * Twelve cells as on the first screen: digits 1-9 at positions 0-8, blank at 9, 0 at 10,
	 * delete image at 11.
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
		switch (v.getId()) {
		case R.id.btnFinish: {
			
			// Compares the full typed string with the first entry; for example, a first entry of
			// "123456" and a typed "12345" fail and only show a toast, so a partial entry is never
			// sent.
			if(sbSix.toString().equals(firstpaypasswd)){
				// myhandler cancels this dialog on both error and normal replies.
				progressdialog = CustomProgressDialog.createDialog(this);
				progressdialog.show();
				String[] keys = { "paypassword" };
				// Only the MD5 hash of the digits goes into the request, under the paypassword
				// key.
				String[] values = { FunctionSource.getMD5Code(sbSix.toString()) };
				List<Para> paras = new ArrayList<Para>();
				paras = FunctionSource.setParas(keys, values);
				Constant.VersionName = FunctionSource
						.getversionName(getApplicationContext());
				// The reply arrives later as a message to myhandler, not as a return value.
				FunctionSource.PostData2("http://api.example:8000/android/setpaypasswd/",
						paras, myhandler);
			}else {
				Toast.makeText(getApplicationContext(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		}
	}

	public void back(View v) {
		Intent i = new Intent(MyInformationSetPaySecActivity.this,
				MyInformationSetPayActivity.class);
		startActivity(i);
		finish();
	}

	private InputMethodManager mInputMethodManager;
	/**
	 * Created with the activity on the main thread, so PostData2 replies are handled on the UI
	 * thread. A NETWORK_ERROR message carries the error text in obj; any other message carries a
	 * JSON reply with result and message fields.
	 */
	android.os.Handler myhandler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == Constant.NETWORK_ERROR) {
				if (progressdialog != null) {
					progressdialog.cancel();
				}
				Toast.makeText(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
			} else {
				if (progressdialog != null) {
					progressdialog.cancel();
				}

				Log.v("pay", msg.obj.toString());
				JSONTokener jsonparse = new JSONTokener(msg.obj.toString());
				try {
					JSONObject response_data = (JSONObject) jsonparse
							.nextValue();
					String result = response_data.getString("result");
					String message = response_data.getString("message");
					// A result of "0" only shows the server message and keeps the screen open for
					// another try; any other value is treated as success.
					if (result.equals("0")) {
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
						// Stores the same MD5 hash that was sent, so Constant.user reflects the
						// new payment password.
						Constant.user.setPaypasswd(FunctionSource.getMD5Code(sbSix.toString()));
						// The index extra picks the screen to return to, and the flag moves an
						// existing instance to the front instead of stacking a new one. Any other
						// index, including -1, just finishes this screen.
						if (index == 135) { // 回到商品支付页
							Intent intent = new Intent(MyInformationSetPaySecActivity.this, PayOrderOfProduct.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						} else if (index == 150) { // 回到订单详情页
							Intent intent = new Intent(MyInformationSetPaySecActivity.this, OrderDetail.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						}
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
