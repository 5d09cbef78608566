/*
 * Shows a car-information screen that toggles between a read-only view and an edit mode, and saves
 * the edited car details to a server. initView loads the current values from the shared
 * Constant.usercar object and, when a plate number is stored, asks the server where the car is
 * parked. The mState label is both the mode indicator and the save button. Server replies arrive
 * on two Handlers: handler fills in the parking location, and myhandler handles the save result.
 * After a successful save, the activity writes the new values back to Constant.usercar and leaves
 * for the screen chosen by the SKIPINDEX extra.
 */
package com.dralatec.my;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dralatec.home.BookParkSpace;
import com.dralatec.itravel.HomeTabActivity;
import com.dralatec.itravel.R;
import com.dralatec.tools.AllCapTransformationMethod;
import com.dralatec.tools.Constant;
import com.dralatec.tools.CustomProgressDialog;
import com.dralatec.tools.FunctionSource;
import com.dralatec.tools.Para;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Mycar extends Activity implements OnClickListener {
	private static final String mTAG = "Mycar";
	/**
	 * Both arrays are loaded from resources in initView and share indexes with spProvince and
	 * spCity, so a spinner position maps straight to a string in these arrays.
	 */
	String[] provience;
	String[] city;

	public enum Provence {
		京, 津, 沪, 渝, 冀, 豫, 云, 辽, 黑, 湘, 皖, 鲁, 新, 苏, 浙, 赣, 鄂, 桂, 甘, 晋, 蒙, 陕, 吉, 闽, 贵, 粤, 青, 藏, 川, 宁, 琼

	}

	/**
	 * Holds the 26 Latin letters in alphabetical order.
	 */
	public enum CityLetter {
		A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S, T, U, V, W, X, Y, Z

	}

	/**
	 * The last positions picked in the province and city spinners; only the spinner listeners in
	 * initView write them.
	 */
	private int mPro;

	private int mCLetter;

	/**
	 * Fills the selection grid in the popup dialog; one class serves three pickers, chosen by
	 * colorindex. Tapping a cell writes the choice into the activity's fields and labels and
	 * closes the shared dialog.
	 */
	class Myadapter extends BaseAdapter {

		private String[] bodyColors = { "钛金灰", "炫动黄", "银色黑", "极速红", "糖果红", "星火红", "典雅白", "情调蓝", "星光银" };
		private int[] bodyColorImages = { R.drawable.taijinhui, R.drawable.xuandonghuang, R.drawable.yinhei, R.drawable.jisuhong,
				R.drawable.tangguohong, R.drawable.xinghuohong, R.drawable.dianyabai, R.drawable.qingdiaolan,
				R.drawable.xingguangyin };
		private String[] plateColors = { "白色", "黄色", "黑色", "蓝色" };
		private String[] carTypes = { "摩托车", "小型车", "中型车", "大型车" };
		private int[] plateColorImages = { R.drawable.whiteplate, R.drawable.yellowplate, R.drawable.blackplate,
				R.drawable.bluepalate };
		private int[] carTypeImages = { R.drawable.motuo, R.drawable.littlecar, R.drawable.midcar, R.drawable.bigcar };

		/**
		 * 0 selects the plate-colour list, 1 the body-colour list, and any other value the
		 * car-type list. Each text array has the same length as its image array.
		 */
		private int colorindex;

		public Myadapter(int colorindex) {
			this.colorindex = colorindex;
		}

		@Override
		public int getCount() {
			// For example, Myadapter(2) reports 4 cells (carTypeImages) and Myadapter(1) reports 9
			// cells (bodyColorImages).
			int count;
			if (colorindex == 0) {
				count = plateColorImages.length;
			} else if (colorindex == 1) {
				count = bodyColorImages.length;
			} else {
				count = carTypeImages.length;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			String textcontent;
			// Returns the label text, not the drawable, from the same list that getCount measured,
			// so any position below getCount is in range.
			if (colorindex == 0) {
				textcontent = plateColors[position];
			} else if (colorindex == 1) {
				textcontent = bodyColors[position];
			} else {
				textcontent = carTypes[position];
			}
			return textcontent;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new cell; convertView is not reused.
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.carbodygriditem, null);
			TextView colortext = (TextView) view.findViewById(R.id.colortext);
			ImageView image = (ImageView) view.findViewById(R.id.carimage);
			if (colorindex == 0) {
				colortext.setText(plateColors[position]);
				image.setImageResource(plateColorImages[position]);
			} else if (colorindex == 1) {
				colortext.setText(bodyColors[position]);
				image.setImageResource(bodyColorImages[position]);
			} else {
				colortext.setText(carTypes[position]);
				image.setImageResource(carTypeImages[position]);
			}

			// Copied into a final local so the anonymous click listener can read the position.
			final int ps = position;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Plate and body colour also update the mNumColor and mBodyColor fields, which
					// the success path of myhandler writes to Constant.usercar. A car-type pick
					// only changes the label, which is read back at save time.
					if (colorindex == 0) {
						mNumColor = plateColors[ps];
						mNumberColor.setText(plateColors[ps]);// 设置车牌颜色
					} else if (colorindex == 1) {
						mBodyColor = bodyColors[ps];
						mCarBodyColor.setText(bodyColors[ps]);// 设置车身颜色

					} else {
						mCarType.setText(carTypes[ps]);// 设置车型
					}
					// Closes the activity-level dialog field, so onClick must assign that field
					// before it builds this adapter. Otherwise the wrong dialog, or null, would be
					// cancelled.
					dialog.cancel();
				}
			});
			return view;
		}
	}

	private String carp[] = { "未知车型", "摩托车", "小型车", "中型车", "大型车" };

	private Dialog dialog;
	/**
	 * Read once in onCreate from SKIPINDEX (default 0); the back button uses it to choose where to
	 * return.
	 */
	private int jumpIndex;

	private Spinner spProvince;
	private Spinner spCity;
	private String mProvince;
	private String mCity;
	private String mNumColor;
	private String mBodyColor;
	private String brand;
	private String car_number;
	private String car_type;
	// platenumber, name, car_date
	private String platenumber;
	private String master_name;
	private String register_date;
	private Intent intent;
	private LinearLayout mCarNumberLayout;
	private LinearLayout mMasterNameLayout;
	private LinearLayout mRegisterTimeLayout;
	private LinearLayout band;
	private EditText bandedit;
	private TextView bandtext;

	private EditText mNumberEditText;
	private TextView mTimeEdit;
	private EditText mCarBodyColor;

	private EditText mNameEditText;
	/**
	 * Its text is the mode: carinfo_save means the inputs are showing and a tap saves; any other
	 * text means a tap switches to edit mode.
	 */
	private TextView mState;

	private TextView mCarNumber; // 显示车牌号码
	private TextView mMasterName; // 显示车主姓名
	private TextView mCarRegisterDate; // 显示登记时间
	private TextView mCarType;
	private TextView mNumberColor;

	private ImageButton mBack;
	private TextView mTitle;
	private int mNColor;
	private int mBColor;
	private int mCType;
    CustomProgressDialog progressdialog;
    private TextView mParkLocation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView runs before jumpIndex is read, so the views and the location request do not
		// depend on the launch extra.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.my_car);
		initView();
		intent = getIntent();
		jumpIndex = intent.getIntExtra("SKIPINDEX", 0);
		Log.e("jumpIndex", "" + jumpIndex);
	}

// handle the user message from server
    private String parkinglocation;
	/**
	 * Receives the reply to the car-location request started in initView. It cancels the progress
	 * dialog on both paths, even though that request never shows the dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == Constant.NETWORK_ERROR) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.networkerror),
						Toast.LENGTH_SHORT).show();
				if(progressdialog!=null)
					progressdialog.cancel();
			} else {
				if(progressdialog!=null)
					progressdialog.cancel();
				// msg.obj is expected to hold the JSON reply text. If it cannot be parsed or lacks
				// a key, the JSONException is only printed and the location text stays as it was.
				JSONTokener jsonparse = new JSONTokener(msg.obj.toString());
				try {
					JSONObject response_data = (JSONObject) jsonparse
							.nextValue();
					String result = response_data.getString("result");
					String message = response_data.getString("message");
					Log.v("mycar",msg.obj.toString());
					// Result "0" just shows the server's message. Result "2" shows a fixed text.
					// Any other result reads parkname, which also becomes the value passed on when
					// the location text is tapped.
					if (result.equals("0")) {
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					} else if(result.equals("2")){
						parkinglocation = "您的车当前不在联网停车场";
						mParkLocation.setText(parkinglocation);
					}else {
                        String parkname = response_data.getString("parkname");
                        parkinglocation = parkname;
                        mParkLocation.setText(parkinglocation);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Receives the reply to the save request posted from onClick. Results "0" and "2" keep or
	 * restore the edit mode, and any other result is treated as a successful save.
	 */
	Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == Constant.NETWORK_ERROR) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.networkerror),
						Toast.LENGTH_SHORT).show();
				if(progressdialog!=null)
					progressdialog.cancel();
			} else {
				if(progressdialog!=null)
					progressdialog.cancel();
				JSONTokener jsonparse = new JSONTokener(msg.obj.toString());
				try {
					JSONObject response_data = (JSONObject) jsonparse
							.nextValue();
					String result = response_data.getString("result");
					String message = response_data.getString("message");
					// Shows the inputs again and hides the read-only labels, so the user can
					// correct and resubmit. The values onClick put into the labels before posting
					// remain.
					if (result.equals("0")) {
						mState.setText(getResources().getString(R.string.carinfo_save));
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
						mState.setText(getResources().getString(R.string.carinfo_save));
						mCarNumber.setVisibility(View.INVISIBLE);
						mMasterName.setVisibility(View.INVISIBLE);
						mCarRegisterDate.setVisibility(View.INVISIBLE);

						mCarNumberLayout.setVisibility(View.VISIBLE);
						mMasterNameLayout.setVisibility(View.VISIBLE);
						mRegisterTimeLayout.setVisibility(View.VISIBLE);

						mMasterName.setText(master_name);
						bandedit.setVisibility(View.VISIBLE);
						bandtext.setVisibility(View.GONE);
					} else if(result.equals("2")) {
						mState.setText(getResources().getString(R.string.carinfo_save));
						mCarNumber.setVisibility(View.INVISIBLE);
						mMasterName.setVisibility(View.INVISIBLE);
						mCarRegisterDate.setVisibility(View.INVISIBLE);

						mCarNumberLayout.setVisibility(View.VISIBLE);
						mMasterNameLayout.setVisibility(View.VISIBLE);
						mRegisterTimeLayout.setVisibility(View.VISIBLE);

						mMasterName.setText(master_name);

						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
						mState.setText(getResources().getString(R.string.carinfo_save));
						mCarNumber.setVisibility(View.INVISIBLE);
						mMasterName.setVisibility(View.INVISIBLE);
						mCarRegisterDate.setVisibility(View.INVISIBLE);

						mCarNumberLayout.setVisibility(View.VISIBLE);
						mMasterNameLayout.setVisibility(View.VISIBLE);
						mRegisterTimeLayout.setVisibility(View.VISIBLE);

						mMasterName.setText(master_name);
						bandedit.setVisibility(View.VISIBLE);
						bandtext.setVisibility(View.GONE);
					}else {
						// Success: copies the submitted values into the shared Constant.usercar,
						// so screens that read it later see the new data. The car type is taken
						// from the label, not the car_type field.
						Constant.usercar.setBand(brand);
						Constant.usercar.setPlatenumber(platenumber);
						Constant.usercar.setCar_date(register_date);
						Constant.usercar.setMastername(master_name);
						Constant.usercar.setCarcolor(mBodyColor);

						Constant.usercar.setCartype(mCarType.getText()
								.toString());
						Constant.usercar.setPlatecolor(mNumColor);

						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();

						mState.setText(getResources().getString(R.string.carinfo_edit));
						Intent intent;
						// Reads SKIPINDEX again with default -1. A missing extra reaches the
						// default branch here, as the default of 0 does in onCreate. For example,
						// 5 leads to HomeTabActivity with the etc tag and 7 leads to
						// BookParkSpace.
						switch (getIntent().getIntExtra("SKIPINDEX", -1)) {
						case 5:/* 微车位页面 */
							intent = new Intent(getApplicationContext(),
									HomeTabActivity.class);
							intent.putExtra("tag", getResources().getString(R.string.etc));
							break;

						case 7:/* 预定车位页面 */
							intent = new Intent(getApplicationContext(),
									BookParkSpace.class);
							break;

						default:/* 我的首页面面 */
							intent = new Intent(getApplicationContext(),
									HomeTabActivity.class);
							intent.putExtra("tag", getResources().getString(R.string.my));
							break;
						}
						// Every branch of the switch assigns intent, so the activity always starts
						// the next screen and finishes.
						if (intent != null) {
							startActivity(intent);
							finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 初始化View
	 */
	private void initView() {
        // The progress dialog is created first because the save path in onClick shows it and both
        // handlers cancel it.
        progressdialog = CustomProgressDialog.createDialog(this);
		provience = getResources().getStringArray(R.array.provience_name);
		city = getResources().getStringArray(R.array.city_letter);
		mBack = (ImageButton) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.toptitle);
		mState = (TextView) findViewById(R.id.tv_carinfo_state);
		mBack.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(getResources().getString(R.string.car_info));
		mState.setText(getResources().getString(R.string.carinfo_edit));
		// An etcstate of "1" hides the mode label, and with it the only way into edit mode, and
		// shows the sorry view instead.
		if (Constant.usercar != null && "1".equals(Constant.usercar.etcstate)) {
			mState.setVisibility(View.GONE);
			findViewById(R.id.sorry).setVisibility(View.VISIBLE);
		} else {
			mState.setVisibility(View.VISIBLE);
			findViewById(R.id.sorry).setVisibility(View.GONE);
		}
		
		band = (LinearLayout) findViewById(R.id.band);
		band.setOnClickListener(this);
		bandedit = (EditText) findViewById(R.id.bandedit);
		bandtext = (TextView) findViewById(R.id.bandtext);
		bandedit.setVisibility(View.GONE);
		bandtext.setVisibility(View.VISIBLE);
        mParkLocation = (TextView) findViewById(R.id.tv_park_location);
        mParkLocation.setOnClickListener(this);
		// The location request is sent only for a non-empty stored plate; otherwise the location
		// text is made invisible and handler never runs.
		if(Constant.usercar != null&&Constant.usercar.getPlatenumber()!= null&&!Constant.usercar.getPlatenumber().equals("")) {
            List<Para> paras = new ArrayList<Para>();
            paras.add(new Para("platenumber",
                    Constant.usercar.getPlatenumber()));
            Constant.VersionName = FunctionSource
                    .getversionName(getApplicationContext());
            FunctionSource.PostData2("http://api.carpark.example:8000/android/getmycarlocation/", paras,
                    handler);
            mParkLocation.setVisibility(View.VISIBLE);
        }else
        {
            mParkLocation.setVisibility(View.INVISIBLE);
        }

		mCarNumber = (TextView) findViewById(R.id.tv_number_scan);
		mMasterName = (TextView) findViewById(R.id.tv_master_name_scan);
		mCarRegisterDate = (TextView) findViewById(R.id.tv_register_time_scan);
		mNumberColor = (TextView) findViewById(R.id.tv_num_color_scan);
		mNumberColor.setOnClickListener(this);
		mCarBodyColor = (EditText) findViewById(R.id.tv_body_color_scan);
		mCarBodyColor.setEnabled(false);
		mCarBodyColor.setClickable(false);
		mCarBodyColor.setOnClickListener(this);
		mCarType = (TextView) findViewById(R.id.tv_car_type_scan);
		mCarType.setOnClickListener(this);

		spProvince = (Spinner) findViewById(R.id.sp_province);// 省级区域spinner
		spCity = (Spinner) findViewById(R.id.sp_city);

		mCarNumberLayout = (LinearLayout) findViewById(R.id.ll_number_edit);// 显示车牌号码
		mMasterNameLayout = (LinearLayout) findViewById(R.id.ll_master_name_edit);// 显示车主姓名
		mRegisterTimeLayout = (LinearLayout) findViewById(R.id.ll_car_register_edit);// 显示登记时间

		mNumberEditText = (EditText) findViewById(R.id.et_number_edit);// 显示车牌号码
		mNumberEditText.setTransformationMethod(new AllCapTransformationMethod());
		mCarNumber.setTransformationMethod(new AllCapTransformationMethod());
		mNameEditText = (EditText) findViewById(R.id.et_master_name_edit);// 显示车主姓名
		mTimeEdit = (TextView) findViewById(R.id.tv_car_register_edit);// 显示登记时间

		mBack.setOnClickListener(this);
		mState.setOnClickListener(this);
		mRegisterTimeLayout.setOnClickListener(this);

		mCarNumber.setVisibility(View.VISIBLE);
		mMasterName.setVisibility(View.VISIBLE);
		mCarRegisterDate.setVisibility(View.VISIBLE);
		mNumberColor.setVisibility(View.VISIBLE);

		if (Constant.usercar != null) {
			mCarNumber.setText(Constant.usercar.getPlatenumber());
			if (!TextUtils.isEmpty(Constant.usercar.getPlatenumber())) {
				// The stored plate is split by position: for example, "京A12345" gives 12345 for
				// the input box, 京 as mProvince and A as mCity. This assumes the plate has at
				// least two characters.
				mNumberEditText.setText(Constant.usercar.getPlatenumber()
						.substring(2));
				mProvince = Constant.usercar.getPlatenumber().substring(0, 1);
				mCity = Constant.usercar.getPlatenumber().substring(1, 2);
			}
			mNameEditText.setText(Constant.usercar.getMastername());
			mMasterName.setText(Constant.usercar.getMastername());
			mCarBodyColor.setText(Constant.usercar.carcolor);
			mTimeEdit.setText(Constant.usercar.getCar_date());
			mCarRegisterDate.setText(Constant.usercar.getCar_date());
			mNumberColor.setText(Constant.usercar.getPlatecolor());
			mCarType.setText(Constant.usercar.getCartype());
			bandedit.setText(Constant.usercar.getBand());
			bandtext.setText(Constant.usercar.getBand());
		}

		// Selects the spinner entry that equals the stored prefix. If mProvince or mCity is still
		// null, no entry matches and the spinner keeps its default item.
		for (int i = 0; i < provience.length; i++) {
			if (provience[i].equals(mProvince)) {
				spProvince.setSelection(i);
			}
		}
		for (int i = 0; i < city.length; i++) {
			if (city[i].equals(mCity)) {
				spCity.setSelection(i);
			}
		}

		// Each spinner pick overwrites mProvince or mCity, which the save path joins into the
		// plate number.
		spProvince.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mProvince = provience[position];
				mPro = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spCity.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mCity = city[position];
				mCLetter = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back:
			// 返回按钮的响应
			if (jumpIndex == 5) {
				Intent i = new Intent(Mycar.this, HomeTabActivity.class);
				i.putExtra("tag", getResources().getString(R.string.etc));
				startActivity(i);
			} else if (jumpIndex == 7) {
				Intent i = new Intent(Mycar.this, BookParkSpace.class);
				// Brings an existing BookParkSpace instance to the front instead of creating a new
				// one.
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);// 不创建存在的activity
				startActivity(i);
			} else {
				Intent i = new Intent(Mycar.this, HomeTabActivity.class);
				i.putExtra("tag", getResources().getString(R.string.my));
				startActivity(i);
			}
			finish();

			break;
			case R.id.tv_park_location:
              // Passes parkinglocation, which is null until handler has set it.
              Intent intent1 = new Intent(this, SettingAboutQuestionActivity.class);
              intent1.putExtra("index",100);
            intent1.putExtra("currentlocation",parkinglocation);
             startActivity(intent1);
			break;
		case R.id.ll_car_register_edit:
			Log.i(mTAG, "show");
			// The picker opens on today's date.
			final Calendar calendar = Calendar.getInstance();
			// 显示日期选择器
			new DatePickerDialog(this, new OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// DatePicker months are zero-based, hence the +1; year Y, monthOfYear 2 and
					// day 5 become "Y-3-5", without zero padding.
					mTimeEdit
					.setText(new StringBuilder().append(year)
							.append("-").append((monthOfYear + 1))
							.append("-").append(dayOfMonth));
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
			calendar.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.tv_num_color_scan:
			// 显示车牌颜色
			if (!mState.getText().toString().equals("编辑")) {
				dialog = new Dialog(Mycar.this, R.style.mydialog);
				View view = LayoutInflater.from(Mycar.this).inflate(
						R.layout.selectbodycolor, null);
				dialog.setContentView(view);
				dialog.show();
				GridView grid = (GridView) view.findViewById(R.id.grid);

				Myadapter adapter = new Myadapter(0);
				grid.setAdapter(adapter);

			}
			break;

		// Nothing is run here whatever the mode.
		case R.id.tv_body_color_scan:
			if (!mState.getText().toString().equals("编辑")) {
			}
			break;
		case R.id.tv_car_type_scan:
			if (!mState.getText().toString().equals("编辑")) {
				dialog = new Dialog(Mycar.this, R.style.mydialog);
				View view = LayoutInflater.from(Mycar.this).inflate(
						R.layout.selectbodycolor, null);
				dialog.setContentView(view);
				dialog.show();
				GridView grid = (GridView) view.findViewById(R.id.grid);
				// Index 2 makes the grid list car types.
				Myadapter adapter = new Myadapter(2);
				grid.setAdapter(adapter);
			}
			break;
		case R.id.tv_carinfo_state:
			Log.i(mTAG, "store button");
			if (mState.getText().toString()
					.equals(getResources().getString(R.string.carinfo_save))) {// 编辑状态（可点击）

				// Save path: it reads every input, then copies the values into the read-only
				// labels before the plate-number check runs.
				car_number = mNumberEditText.getText().toString().trim();
				master_name = mNameEditText.getText().toString().trim();
				register_date = mTimeEdit.getText().toString().trim();
				mNumColor = mNumberColor.getText().toString().trim();
				mBodyColor = mCarBodyColor.getText().toString().trim();
				car_type = mCarType.getText().toString().trim();
				brand = bandedit.getText().toString();
				// 设置车牌号码
				mCarNumber.setText(new StringBuilder().append(mProvince)
						.append(mCity).append(car_number));
				mMasterName.setText(master_name);// 设置车主姓名
				mCarBodyColor.setText(mBodyColor);// 设置车身颜色
				mCarType.setText(car_type);
				bandtext.setText(brand);
				platenumber = new StringBuilder().append(mProvince)
						.append(mCity).append(car_number).toString();

				// Only a non-empty plate suffix leads to a request; otherwise a toast asks for the
				// plate number and the screen stays in edit mode.
				if (!TextUtils.isEmpty(car_number)) {
					mCarNumberLayout.setVisibility(View.INVISIBLE);// 隐藏输入框
					mMasterNameLayout.setVisibility(View.INVISIBLE);// 隐藏输入框
					mRegisterTimeLayout.setVisibility(View.INVISIBLE);// 隐藏输入框
					mCarNumber.setVisibility(View.VISIBLE);
					mMasterName.setVisibility(View.VISIBLE);
					mCarRegisterDate.setVisibility(View.VISIBLE);
					mCarType.setVisibility(View.VISIBLE);
					mCarBodyColor.setClickable(false);
					mCarBodyColor.setEnabled(false);

					// keys and values are paired by index, so both arrays must keep the same order
					// and length.
					String[] keys = { "userid", "platenumber", "name",
							"carcolor", "brand" };
					String[] values = { Constant.user.getUserid(),
							platenumber, master_name, mBodyColor, brand };
					List<Para> paras = FunctionSource.setParas(keys, values);
					// The progress dialog is shown before posting; both branches of myhandler
					// cancel it.
					progressdialog.show();
					Constant.VersionName = FunctionSource
							.getversionName(getApplicationContext());
					FunctionSource.PostData2("http://api.carpark.example:8000/android/setusercarinfo/", paras,
							myhandler);

				} else
					Toast.makeText(Mycar.this, "车牌号为必填项，请填写完整再保存",
							Toast.LENGTH_SHORT).show();
			} else {// 保存状态
				// Switching to edit mode: the label text becomes carinfo_save, so the next tap on
				// it saves.
				mState.setText(getResources().getString(R.string.carinfo_save));
				// When etcstate is "1" the plate stays read-only, while the name and date inputs
				// still open.
				if (Constant.usercar != null
						&& Constant.usercar.getEtcstate() != null
						&& Constant.usercar.getEtcstate().equals("1")) {
					mCarNumberLayout.setVisibility(View.INVISIBLE);// 隐藏输入框
					mCarNumber.setVisibility(View.VISIBLE);
				} else {
					mCarNumberLayout.setVisibility(View.VISIBLE);// 显示输入框
					mCarNumber.setVisibility(View.INVISIBLE);
				}
				mMasterName.setVisibility(View.INVISIBLE);
				mCarRegisterDate.setVisibility(View.INVISIBLE);

				mMasterNameLayout.setVisibility(View.VISIBLE);// 显示输入框
				mRegisterTimeLayout.setVisibility(View.VISIBLE);// 显示输入框

				mMasterName.setText(master_name);
				bandedit.setVisibility(View.VISIBLE);
				bandtext.setVisibility(View.GONE);
				mCarBodyColor.setClickable(true);
				mCarBodyColor.setEnabled(true);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onResume() {
		// MobclickAgent.onResume here and onPause below are paired, so the analytics library sees
		// each visible period of this screen.
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// Unlike the on-screen back button, the system back key always returns to HomeTabActivity
		// with the my tag, whatever jumpIndex holds.
		Intent i = new Intent(Mycar.this, HomeTabActivity.class);
		i.putExtra("tag", getResources().getString(R.string.my));
		startActivity(i);
		finish();
	}

}
