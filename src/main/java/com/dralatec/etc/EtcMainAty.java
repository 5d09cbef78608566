/*
 * Runs the ETC parking screen as one activity that switches among stacked panels (agreement, info
 * entry, open result, history list, cancel confirmation, cancel success) by changing their
 * visibility. onResume calls judgeState, which reads the shared login and car state in Constant to
 * choose between the agreement panel and the history panel. Server calls go through
 * FunctionSource.PostData2 and come back on one of three Handlers (openEtc, closeEtc,
 * historyHandler), each parsing a JSON reply whose "result" field picks the branch. A fourth
 * handler runs the SMS-code countdown and the SMS status toasts. Opening or closing the service
 * writes etcstate, platenumber and electriccard back into Constant.usercar, so state outlives this
 * screen.
 */
package com.dralatec.etc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dralatec.itravel.HomeTabActivity;
import com.dralatec.itravel.R;
import com.dralatec.more.BaseWebViewActivity;
import com.dralatec.my.Login;
import com.dralatec.my.Mycar;
import com.dralatec.tools.CheckNetState;
import com.dralatec.tools.Constant;
import com.dralatec.tools.CustomProgressDialog;
import com.dralatec.tools.FunctionSource;
import com.dralatec.tools.Para;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements both listener interfaces itself, so one onClick switch on view id handles every
 * control, including views inside the popup window and the list footer.
 */
public class EtcMainAty extends Activity implements OnItemClickListener, OnClickListener {
	/**
	 * These panels share one layout; at most one is meant to be visible at a time, and each
	 * handler hides the panel it leaves and shows the next one.
	 */
	private LinearLayout agreementInterFace, etcInfoLayout, etc_cancel_success, etcResult, etcCancel;
	private CheckBox cbAgreement;
	private String[] carp = new String[] { "未知车型", "摩托车", "小型车", "中型车", "大型车" };
	private Resources res;
	// 定时器和运行次数
	private int count;
	private TextView confirm, tvNextStep;
	private Button sendcode;
	private CustomProgressDialog progressdialog;
	private ArrayList<MessageBean> mMessageList = new ArrayList<MessageBean>();
	LayoutAnimationController controller;
	private ListViewCompat mListView;
	private Button loadMore;
	private View bottomView;
	private PrivateListingAdapter mAdapter;
	/**
	 * total is the record count reported by the server and is read only while it is 0, which
	 * requestData ensures for the first page; requestSize is the size of the next load-more page,
	 * capped at 20.
	 */
	private int total, requestSize;
	private LinearLayout etcHistory;
	private TextView exception, toptitle;
	private ImageButton resultBack, more, notify;
	private TextView resultNext;
	//输入车牌号界面控件
	private Spinner spProvince,spCity;
	private TextView platenumber;
	private LinearLayout ll_number_edit;
	private EditText ed_cancel_code;
	/**
	 * Six-digit code from sendCode that codeCorrect compares against; it stays 0 until the first
	 * send, and codeCorrect rejects 0.
	 */
	private int cancelCode;
	String[] provience;//省份数组
	String[] city;//城市数组
	private String mProvince;//车牌号省份部分
	private String mCity;//车牌号城市部分
	/**
	 * Card number read from the cardId field when confirm is pressed; openEtc reads it again when
	 * the reply arrives.
	 */
	private String Scardid;//电子信息卡号码
	private String car_number;
	private ImageButton userInfoBack;
	private Button etcConCancel, etccancel;
	private PopupWindow popupWindow;
	private LinearLayout layout_car_number;//模拟车牌号输入框
	private ImageView image_car_number;//模拟车牌号输入框上的车牌图片
	private TextView cancel_next,tv_car_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Holo);
		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.etc_main_activity);
		initView();
	}
/**
 * 判断当前ETC状态
 */
	private void judgeState(){
		//判断是否已经申请了ETC业务
		if(Constant.user!=null&&Constant.user.islogin)
			if(Constant.usercar!=null&&Constant.usercar.etcstate!=null&&Constant.usercar.etcstate.equals("1")){
			// The outer if has no braces, so the else that follows belongs to this inner check and
			// the final else belongs to the login check: the agreement panel shows whenever the
			// user is logged out or etcstate is not "1". An active ETC with no plate sends the
			// user to Mycar with SKIPINDEX 5 and closes this screen.
			if(TextUtils.isEmpty(Constant.usercar.platenumber)){
				Intent intent=new Intent(EtcMainAty.this, Mycar.class);
				intent.putExtra("SKIPINDEX", 5);
				startActivity(intent);
				this.finish();
			}else{
				// ETC is already active with a plate, so go straight to history; getUserInfo
				// expects a plate of at least two characters.
				agreementInterFace.setVisibility(View.GONE);
				etcResult.setVisibility(View.GONE);
				etcHistory.setVisibility(View.VISIBLE);
				getUserInfo();
				requestData();
			}
		}else{
			agreementInterFace.setVisibility(View.VISIBLE);
		}
		else agreementInterFace.setVisibility(View.VISIBLE);
	}
	/**
	 * Besides swapping panels, it removes pending countdown messages (what 120). Without that, the
	 * handler would overwrite the reset label a second later and keep counting.
	 */
	public void back(View v) {
		etcCancel.setVisibility(View.GONE);
		etcHistory.setVisibility(View.VISIBLE);
		handler.removeMessages(120);
		sendcode.setText("获取验证码");
	}

	private void initView() {
		findViewById(R.id.protocolone).setOnClickListener(this);
		// The spinner listeners index these arrays by selected position, so their order must match
		// the spinner entries one to one.
		provience=getResources().getStringArray(R.array.provience_name);
		city=getResources().getStringArray(R.array.city_letter);
		exception = (TextView) findViewById(R.id.exception);
		layout_car_number=(LinearLayout) this.findViewById(R.id.layout_car_number);
		image_car_number=(ImageView) this.findViewById(R.id.image_car_number);
		controller = new LayoutAnimationController(
				AnimationUtils.loadAnimation(this, R.anim.zoom_in));
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		progressdialog = CustomProgressDialog.createDialog(this);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		
		//etc停用头部
		toptitle = (TextView) findViewById(R.id.etc_cancel)
				.findViewById(R.id.toptitle);
		toptitle.setVisibility(View.VISIBLE);
		toptitle.setText("ETC停车");
		this.tv_car_number=(TextView) this.findViewById(R.id.tv_car_number);
		etc_cancel_success = (LinearLayout) findViewById(R.id.etc_cancel_success);
		cancel_next = (TextView) findViewById(R.id.cancel_next);
		cancel_next.setOnClickListener(this);
		res = getResources();
		sendcode = (Button) findViewById(R.id.sendcode);
		sendcode.setOnClickListener(this);
		agreementInterFace = (LinearLayout) findViewById(R.id.agreement);
		etcInfoLayout = (LinearLayout) findViewById(R.id.etc_info);
		etcResult = (LinearLayout) findViewById(R.id.etc_resule);
		etcHistory = (LinearLayout) findViewById(R.id.etc_history);
		etcCancel = (LinearLayout) findViewById(R.id.etc_cancel);
		
		//各层界面弹性按钮初始化
		userInfoBack = (ImageButton) findViewById(R.id.ib_userinfo_back);
		resultBack = (ImageButton) findViewById(R.id.ib_result_back);
		more = (ImageButton) findViewById(R.id.more);
		notify = (ImageButton) findViewById(R.id.notify);
		userInfoBack.setOnClickListener(this);
		resultBack.setOnClickListener(this);
		more.setOnClickListener(this);
		notify.setOnClickListener(this);
		resultNext = (TextView) findViewById(R.id.next);
		resultNext.setOnClickListener(this);

		cbAgreement = (CheckBox) findViewById(R.id.cb_agreement);
		tvNextStep = (TextView) findViewById(R.id.tv_next_step);
		cbAgreement.setOnClickListener(this);
		tvNextStep.setOnClickListener(this);

		etcConCancel = (Button) findViewById(R.id.etcConCancel);
		etcConCancel.setOnClickListener(this);
		
		etccancel = (Button) findViewById(R.id.etccancel);
		etccancel.setOnClickListener(this);

		confirm = (TextView) findViewById(R.id.btn_confirm);
		confirm.setOnClickListener(this);
		mListView = (ListViewCompat) findViewById(R.id.list);
		mListView.setLayoutAnimation(controller);
		mAdapter = new PrivateListingAdapter(EtcMainAty.this);

		// The footer is attached before setAdapter, as older ListView versions require. It stays
		// hidden until historyHandler sees more than five records.
		bottomView = getLayoutInflater().inflate(R.layout.bottom, null);
		loadMore = (Button) bottomView.findViewById(R.id.load);
		loadMore.setTextColor(getResources().getColor(R.color.toplayoutbg));
		loadMore.setOnClickListener(this);
		mListView.addFooterView(bottomView);
		bottomView.setVisibility(View.GONE);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		//车牌输入区域
		spProvince=(Spinner) findViewById(R.id.sp_province);
		spCity=(Spinner) findViewById(R.id.sp_city);
		ll_number_edit=(LinearLayout) findViewById(R.id.ll_number_edit);
		spProvince.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// mProvince and mCity hold the two spinner parts of a manually entered plate;
				// btn_confirm prefixes them to the typed five characters.
				mProvince=provience[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		spCity.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mCity=city[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		platenumber = (TextView) findViewById(R.id.platenumber);// 车牌号码

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.load:
			// The label doubles as a busy flag. Only the idle load-more text starts a request, and
			// historyHandler restores that text when more records remain, so repeated taps during
			// a load are ignored.
			if (loadMore.getText().toString().equals("加载更多")) {
				loadMore.setText("正在加载");
				progressdialog.show();
				loadMore.setTextColor(getResources().getColor(R.color.testcolor));
				// Next page size is min(20, total - loaded). For example, total 47 with 40 loaded
				// gives 7, and total 100 with 20 loaded gives 20. Zero or less means nothing
				// remains, so the label switches to finished.
				requestSize = total - mMessageList.size() > 20 ? 20 : total- mMessageList.size();
				Log.v("requestSize", "" + requestSize);
				Log.v("mMessageList.size()", "" + mMessageList.size());
				if (requestSize > 0) {
					List<Para> paras = new ArrayList<Para>();
					// startindex is the current list size, so the server returns the next slice.
					// Because total is already nonzero, historyHandler appends the slice instead
					// of re-reading total.
					paras = FunctionSource.setParas(new String[] { "userid",
							"platenumber", "startindex", "partlength" },
							new String[] {
									Constant.user.userid,
									Constant.usercar.platenumber,
									"" + mMessageList.size(),
									"" + requestSize });
					Constant.VersionName = FunctionSource
							.getversionName(getApplicationContext());
					FunctionSource.PostData2("http://app.example:8000/android/getetchistory/",
							paras, historyHandler);
				} else {
					loadMore.setText("全部加载完毕");
					loadMore. setTextColor(getResources().getColor(R.color.testcolor));
				}
			}
			break;
		case R.id.protocolone:
			Intent intent = new Intent(EtcMainAty.this,
					BaseWebViewActivity.class);
			intent.putExtra("url", "static/ServiceHtml/dealArt1.html");
			intent.putExtra("index", "useintroduct");
			startActivity(intent);
			break;

		case R.id.tv_next_step:
			// Login is checked first, then the agreement checkbox. A logged-out user gets a dialog
			// instead of the info panel.
			if(Constant.user!=null&&Constant.user.islogin){
				if (cbAgreement.isChecked()) {
					agreementInterFace.setVisibility(View.GONE);
					etcInfoLayout.setVisibility(View.VISIBLE);
					//已登录则显示电话号码，否则跳转到登录界面
					if (Constant.user != null) {
						TextView userphone=(TextView) findViewById(R.id.userphone);
						userphone.setText(Constant.user.userphone);
					} else {
						startActivity(new Intent(EtcMainAty.this, Login.class));
					}
					//若有默认车牌号则直接显示车牌
					if(Constant.usercar!=null&&!TextUtils.isEmpty(Constant.usercar.platenumber)){
						ll_number_edit.setVisibility(View.GONE);
						platenumber.setText(Constant.usercar.platenumber);
					}else{
						ll_number_edit.setVisibility(View.VISIBLE);
					}
				} else {
					Toast.makeText(this,getResources().getString(R.string.etc_not_sign),Toast.LENGTH_SHORT).show();
				}
			}else{
				// 未登录时弹出提示框，可选择去登录
				final Dialog dialog = new Dialog(this, R.style.mydialog);
				View dview = LayoutInflater.from(this).inflate(R.layout.notlogindialog, null);
				dialog.setContentView(dview);
				dialog.show();
				TextView cancle = (TextView) dview.findViewById(R.id.cancle);
				TextView login = (TextView) dview.findViewById(R.id.gologin);
				OnClickListener ls = new OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.cancle:
							dialog.cancel();
							break;
						// Login opens with SKIPINDEX 5 and this activity finishes, so onResume
						// does not run again here when the user comes back.
						case R.id.gologin:
							Intent i = new Intent(EtcMainAty.this, Login.class);
							i.putExtra("SKIPINDEX", 5);
							startActivity(i);
							dialog.cancel();
							finish();
							break;
						default:
							break;
						}
					}
				};
				cancle.setOnClickListener(ls);
				login.setOnClickListener(ls);
			}
			break;
		case R.id.sendcode:
			// Sending only starts while the button shows the idle sendcode text. During the
			// countdown it shows seconds, so taps are ignored until the handler restores the text.
			if (sendcode.getText().toString().equals(res.getString(R.string.sendcode))) {
				if (CheckNetState.isNetConnected(this)) {
					sendCode();
					// The countdown starts at 60. The first tick arrives 1000 ms later and shows
					// 59, and each tick re-posts itself until count reaches 0.
					count = 60;
					sendcode.setText(count + "秒");
					handler.sendEmptyMessageDelayed(120, 1000);
				} else {
					Toast.makeText(this, "网络连接失败，请检查网络", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.etcConCancel:// 停用ETC验证码
			// The code is checked on the device against cancelCode; the close request carries only
			// the userid.
			ed_cancel_code = (EditText) findViewById(R.id.ed_cancel_code);
			if (codeCorrect()) {
				// 验证码正确，发送停用请求
				progressdialog = CustomProgressDialog.createDialog(this);
				progressdialog.show();
				List<Para> paras = new ArrayList<Para>();
				paras = FunctionSource.setParas(new String[] { "userid" },
						new String[] { Constant.user.userid });
				FunctionSource.PostData2("http://app.example:8000/android/closeetc/", paras,
						closeEtc);
			} else {
				Toast.makeText(this, "验证码错误", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.etccancel:// 停用ETC验证码取消
			etcCancel.setVisibility(View.GONE);
			etcHistory.setVisibility(View.VISIBLE);
			break;
		case R.id.ib_result_back:
			etcInfoLayout.setVisibility(View.VISIBLE);
			etcResult.setVisibility(View.GONE);
			break;
		case R.id.cancel_next:// ETC停用成功页面返回按钮
			etc_cancel_success.setVisibility(View.GONE);
			agreementInterFace.setVisibility(View.VISIBLE);
			break;
		case R.id.more:
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.etc_popup, null);
			// A non-null background together with outside-touchable lets a tap outside dismiss the
			// popup on older platform versions. Its two items route back into this onClick, and
			// their cases dismiss popupWindow.
			popupWindow = new PopupWindow(view,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,false);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.showAsDropDown(more);
			TextView info = (TextView) view.findViewById(R.id.basicInfo);
			TextView close = (TextView) view.findViewById(R.id.closeEtc);
			info.setOnClickListener(this);
			close.setOnClickListener(this);
			break;
		// Toggles the history list and swaps the button image to match the new state.
		case R.id.notify:
			if (mListView.getVisibility() == View.GONE) {
				notify.setBackgroundDrawable(getResources().getDrawable( R.drawable.button_open));
				mListView.setVisibility(View.VISIBLE);
			} else {
				notify.setBackgroundDrawable(getResources().getDrawable( R.drawable.button_close));
				mListView.setVisibility(View.GONE);
			}
			break;
		// Reuses the info-entry panel in read-only form. It hides the entry rows, divider, plate
		// editor and confirm button, and locks the card field when a card is stored.
		case R.id.basicInfo:
			etcInfoLayout.setVisibility(View.VISIBLE);
			etcHistory.setVisibility(View.GONE);
			findViewById(R.id.user_hide1).setVisibility(View.GONE);
			findViewById(R.id.user_hide2).setVisibility(View.GONE);
			TextView textView=(TextView) etcInfoLayout.findViewById(R.id.toptitle);
			textView.setText("ETC信息");
			findViewById(R.id.userinfo_line).setVisibility(View.GONE);//信息分割线
			ll_number_edit.setVisibility(View.GONE);
			TextView plate=(TextView) etcInfoLayout.findViewById(R.id.platenumber);
			plate.setText(Constant.usercar.platenumber);
			if(!TextUtils.isEmpty(Constant.usercar.electriccard)){
				EditText userElectron=(EditText) findViewById(R.id.cardId);
				userElectron.setFocusable(false);
				userElectron.setEnabled(false);
				userElectron.setText(Constant.usercar.electriccard);
				userElectron.setGravity(Gravity.RIGHT);
			}else{
				findViewById(R.id.ll_userInfo_enumber).setVisibility(View.GONE);
			}
			confirm.setVisibility(View.GONE);
			popupWindow.dismiss();
			break;
		case R.id.closeEtc:
			etcHistory.setVisibility(View.GONE);
			etcCancel.setVisibility(View.VISIBLE);
			popupWindow.dismiss();
			// Fills the cancel panel from the shared user and car state. The card row is hidden
			// when no electriccard is stored.
			TextView pNumber = (TextView) findViewById(R.id.close_platenumber);
			pNumber.setText(Constant.usercar.platenumber);
			TextView cPhone = (TextView) findViewById(R.id.close_phonenumber);
			cPhone.setText(Constant.user.userphone);
			if(!TextUtils.isEmpty(Constant.usercar.electriccard)){
				TextView cCard = (TextView) findViewById(R.id.close_cardnumber);
				cCard.setText(Constant.usercar.electriccard);
			}else{
				findViewById(R.id.ll_canceletc_ecard).setVisibility(View.GONE);
			}
			
			break;
		case R.id.next:
			etcHistory.setVisibility(View.VISIBLE);
			etcResult.setVisibility(View.GONE);
			requestData();
			break;
			
		case R.id.ib_userinfo_back:
			// With ETC active, back returns to history. Otherwise it returns to the agreement and
			// unchecks it, so the user must accept again before continuing.
			if(Constant.usercar.etcstate.equals("1")){
				etcInfoLayout.setVisibility(View.GONE);
				etcHistory.setVisibility(View.VISIBLE);
			}else{
				agreementInterFace.setVisibility(View.VISIBLE);
				cbAgreement.setChecked(false);
				etcInfoLayout.setVisibility(View.GONE);
			}
			break;
		// 开通ETC业务
		case R.id.btn_confirm:
			// Manual mode requires five characters after uppercasing: two letters, digits or
			// underscores, then three digits. For example "ab123" becomes "AB123" and passes,
			// while "ABC12" fails because the third character must be a digit.
			EditText userCardID = (EditText) findViewById(R.id.cardId);
			Scardid = userCardID.getText().toString().trim();
			car_number=((EditText) findViewById(R.id.et_number_edit)).getText().toString().trim()
					.toUpperCase();
			if(ll_number_edit.getVisibility()==View.VISIBLE
					&&!TextUtils.isEmpty(car_number)&&car_number.length()==5
					&&car_number.matches("[A-Z_0-9]{2}[0-9]{3}$")){
				List<Para> paras = new ArrayList<Para>();
				paras = FunctionSource.setParas(new String[] { "userid",
						"platenumber" },
						new String[] { Constant.user.userid,mProvince+mCity+car_number});
				Log.e("车牌号", mProvince+mCity+car_number);
				// The card number is optional. A non-empty value must pass idIsCorrect (eight
				// characters) to be sent as cardid; a non-empty wrong value only shows a toast; an
				// empty value posts without a card and without the progress dialog.
				if (!TextUtils.isEmpty(Scardid) && idIsCorrect()) {
					paras.add(new Para("cardid", Scardid));
					progressdialog = CustomProgressDialog.createDialog(this);
					progressdialog.show();
					FunctionSource.PostData2("http://app.example:8000/android/openetc/", paras,
							openEtc);
				} else if (!TextUtils.isEmpty(Scardid) && !idIsCorrect()) {
					Toast.makeText(this, "输入的电子信息卡号码错误", Toast.LENGTH_LONG).show();
				} else {
					if (TextUtils.isEmpty(Scardid)) {
						FunctionSource.PostData2("http://app.example:8000/android/openetc/",
								paras, openEtc);
					}
				}
			}else if((ll_number_edit.getVisibility()==View.VISIBLE
						&& (TextUtils.isEmpty(car_number)||car_number.length()<5||!car_number.matches("[A-Z_0-9]{2}[0-9]{3}$")))){
				// Manual mode with an empty, short or non-matching plate; nothing is sent.
				Toast.makeText(this, "请输入正确的车牌号", Toast.LENGTH_LONG).show();
			}else if(ll_number_edit.getVisibility()==View.GONE){
				car_number=platenumber.getText().toString();
				List<Para> paras = new ArrayList<Para>();
				paras = FunctionSource.setParas(new String[] { "userid",
						"platenumber" },
						new String[] { Constant.user.userid,car_number});
				Log.e("车牌号", car_number);
				if (!TextUtils.isEmpty(Scardid) && idIsCorrect()) {
					paras.add(new Para("cardid", Scardid));
					progressdialog = CustomProgressDialog.createDialog(this);
					progressdialog.show();
					FunctionSource.PostData2("http://app.example:8000/android/openetc/", paras,
							openEtc);
				} else if (!TextUtils.isEmpty(Scardid) && !idIsCorrect()) {
					Toast.makeText(this, "输入的电子信息卡号码错误", Toast.LENGTH_LONG).show();
				} else {
					if (TextUtils.isEmpty(Scardid)) {
						FunctionSource.PostData2("http://app.example:8000/android/openetc/",
								paras, openEtc);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	// 发送验证码
	private void sendCode() {

		// nextInt(900000) returns 0 to 899999, so adding 100000 gives 100000 to 999999, always six
		// digits. The code is kept only in memory for codeCorrect, and the SMS status comes back
		// on handler.
		cancelCode = new SecureRandom().nextInt(900000) + 100000;
		Log.e("sendCode()", "sendCode()");
		FunctionSource
				.sendSms(Constant.user.userphone.trim(),
						"尊敬的客户：您本次解除绑定车辆电子信息卡的验证码为"+cancelCode+"，请于5分钟内输入。",
						handler);
	}

	/**
	 * 开通成功之后给用户发短信
	 */
	private void sendOpenSuccessSms() {
		// Reads the plate from Constant.usercar, which openEtc has already updated, so a manually
		// entered plate is included. The null handler means no status toast for this SMS.
		String plateNum = Constant.usercar.platenumber;
		Log.e("sendOpenSuccessSms()", "sendOpenSuccessSms()");
		FunctionSource
				.sendSms(
						Constant.user.userphone.trim(),
						"尊敬的客户：您车牌号为"
								+ plateNum
								+ "的车辆，绑定车辆电子信息卡成功，您现在可以享受不停车收费、车位预定等业务。",
						null);
	}

	/**
	 * Requires an exact string match with the generated code, so surrounding spaces fail. A code
	 * of 0 means none has been sent yet, which also fails.
	 */
	private boolean codeCorrect() {
		if (TextUtils.isEmpty(ed_cancel_code.getText().toString())) {
			return false;
		} else {
			if (cancelCode != 0 && String.valueOf(cancelCode).equals(ed_cancel_code.getText().toString())) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * 停用ETC
	 */
	Handler closeEtc = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply closes the progress dialog first, network errors included.
			if (progressdialog != null)
				progressdialog.cancel();
			if (msg.what == Constant.NETWORK_ERROR) {
				Toast.makeText(getApplicationContext(), "网络连接失败，请检查您的网络连接后重试",Toast.LENGTH_SHORT).show();
			} else {
				Log.v("closeEtc", msg.obj.toString());
				String ret_json = msg.obj.toString();
				JSONTokener jsonParser = new JSONTokener(ret_json);
				try {
					JSONObject response_data = (JSONObject) jsonParser.nextValue();
					String result = response_data.getString("result");
					Log.v("closeEtcResult", "result:" + ret_json);
					Log.v("closeEtcResult", "result:" + result);
					// Success resets the shared car state to inactive ("0") and clears the stored
					// card, then hides all panels and opens HomeTabActivity with an integer tag of
					// 5.
					if (result.equals("1")) {
						
						if(Constant.usercar!=null)Constant.usercar.etcstate="false";
						agreementInterFace.setVisibility(View.VISIBLE);
						etcHistory.setVisibility(View.GONE);
						etcInfoLayout.setVisibility(View.GONE);
						etcResult.setVisibility(View.GONE);
						etcCancel.setVisibility(View.GONE);
						etc_cancel_success.setVisibility(View.GONE);
						if(Constant.usercar!=null)Constant.usercar.etcstate="0";
						Constant.usercar.electriccard = null;
						
						// 回到主页
						Intent intent = new Intent(EtcMainAty.this,HomeTabActivity.class);
						intent.putExtra("tag", 5);
						startActivity(intent);
					} else {
						Toast.makeText(getApplicationContext(), "停用ETC请求失败，重新试试吧",Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (progressdialog != null)
						progressdialog.cancel();
					Toast.makeText(getApplicationContext(), "停用ETC请求失败，重新试试吧",Toast.LENGTH_SHORT).show();
					Log.v("closeEtc", "e,printstack" + e.toString());
				}
			}
		}
	};

	/**
	 * 开通ETC
	 */
	Handler openEtc = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// The dialog is closed on every reply; a NETWORK_ERROR reply does nothing further.
			if (progressdialog != null)
				progressdialog.cancel();
			if (msg.what == Constant.NETWORK_ERROR) {
			} else {
				String ret_json = msg.obj.toString();
				JSONTokener jsonParser = new JSONTokener(ret_json);
				try {
					JSONObject response_data = (JSONObject) jsonParser.nextValue();
					String result = response_data.getString("result");
					Log.v("result", "result:" + ret_json);
					Log.v("result", "result:" + result);
					// On result "1", the shared car becomes active. In manual mode the stored
					// plate becomes province + city + typed part, and the card is stored only when
					// it passes idIsCorrect. The confirmation SMS is then sent and the result
					// panel shown.
					if (result.equals("1")) {
						if(Constant.usercar!=null){
							Constant.usercar.etcstate="1";
							if(ll_number_edit.getVisibility()==View.VISIBLE){
								Constant.usercar.platenumber=mProvince+mCity+car_number;
							}
							// idIsCorrect itself also writes Scardid into electriccard when it
							// returns true, so this assignment repeats that write.
							if(!TextUtils.isEmpty(Scardid)&&idIsCorrect())Constant.usercar.electriccard=Scardid;
							sendOpenSuccessSms();
						}else Log.e("Constant.usercar", "Constant.usercar is null");
						etcInfoLayout.setVisibility(View.GONE);
						etcResult.setVisibility(View.VISIBLE);
						// 设置showData
						TextView plate = (TextView) findViewById(R.id.result_plate);
						plate.setText(Constant.usercar.platenumber);
						TextView phone = (TextView) findViewById(R.id.result_phone);
						phone.setText(Constant.user.userphone);
						if(!TextUtils.isEmpty(Scardid)&&idIsCorrect()){
							TextView ecard = (TextView) findViewById(R.id.result_ecard);
							ecard.setText(Constant.usercar.electriccard);
						}else{
							findViewById(R.id.ll_etcresult_enumber).setVisibility(View.GONE);
						}
						requestData();
					} else if (result.equals("2")) {
						// Result "2" means the number is already registered and "3" means the
						// plate is; any other value gets a generic retry toast.
						Toast.makeText(getApplicationContext(), "此号码已经被注册",
								Toast.LENGTH_SHORT).show();
					} else if (result.equals("3")) {
						Toast.makeText(getApplicationContext(), "此车牌已经被注册",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "开通遇到一点问题，重新开通试试吧",Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "开通遇到一点问题，重新开通试试吧",Toast.LENGTH_SHORT).show();
					Log.v("openEtc", "e,printstack" + e.toString());
				}
			}
		}
	};
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Handles five kinds of message: 120 for countdown ticks, SMS success and failure from
			// sendSms, and network errors.
			Log.e("msg.what ", msg.what + "");
			super.handleMessage(msg);

			if (msg.what == 120) {
				Log.e("branches ", "msg.what == 120");
				// Each tick decrements and reschedules itself one second later. At 0 the idle
				// label returns, which re-enables the send branch in onClick.
				if (count > 0) {
					count--;
					sendcode.setText(count + "秒");
					handler.sendEmptyMessageDelayed(120, 1000);
				} else {
					handler.removeMessages(120);
					sendcode.setText("获取验证码");
				}
			} // 短信发送成功
			else if (msg.what == Constant.SMS_SUCCESS) {
				Log.e("branches ", "msg.what == Constant.SMS_SUCCESS");
				Toast.makeText(getApplicationContext(), res.getString(R.string.smshavesend), Toast.LENGTH_SHORT).show();
			}
			// 短信发送失败
			else if (msg.what == Constant.SMS_FAILURE) {
				Log.e("branches ", "msg.what == Constant.SMS_FAILURE");
				Toast.makeText(getApplicationContext(), res.getString(R.string.smssendfailure), Toast.LENGTH_SHORT).show();
			}
			// 网络连接失败
			else if (msg.what == Constant.NETWORK_ERROR) {
				Log.e("branches ", "msg.what == Constant.NETWORK_ERROR");
				if (progressdialog != null)
					progressdialog.cancel();
				Toast.makeText(getApplicationContext(), res.getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void requestData() {
		// Clearing the list and setting total to 0 marks the next historyHandler reply as a first
		// page. The adapter is notified at once so old rows vanish before the reply arrives.
		mMessageList.clear();
		total = 0;
		mAdapter.notifyDataSetChanged();
		progressdialog.show();
		List<Para> paras = new ArrayList<Para>();
		// No startindex or partlength is sent, so the first page size is whatever the server
		// returns by default.
		paras = FunctionSource.setParas(new String[] { "userid",
				"platenumber" },
				new String[] { Constant.user.userid, Constant.usercar.platenumber });
		Constant.VersionName = FunctionSource
				.getversionName(getApplicationContext());
		FunctionSource.PostData2("http://app.example:8000/android/getetchistory/", paras,
				historyHandler);
	}

	private Handler historyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressdialog != null)
				progressdialog.cancel();
			// The error text is hidden first, so a successful reload clears a message left by an
			// earlier failure.
			exception.setVisibility(View.GONE);
			super.handleMessage(msg);
			if (msg.what == Constant.NETWORK_ERROR) {
				exception.setText("网络连接出现问题，请检查您的网络设置");
				exception.setVisibility(View.VISIBLE);
			} else {
				Log.v("requestData", msg.obj.toString());
				String ret_json = msg.obj.toString();
				JSONTokener jsonParser = new JSONTokener(ret_json);
				try {
					JSONObject response_data = (JSONObject) jsonParser.nextValue();
					String result = response_data.getString("result");
					Log.v("response_data", "" + response_data);
					if (result.equals("0")) {
						exception.setText("出了点问题，没有获取到记录，待会再试试看吧");
						exception.setVisibility(View.VISIBLE);
					} else if (result.equals("1")) {
						String etchistory = response_data.getString("etchistory");
						JSONArray historyArray = new JSONArray(etchistory);
						// total is set only on the first page; load-more pages reuse it to compute
						// the remaining count. A reported total of 0 shows the no-records message.
						if (total == 0) {
							total = response_data.getInt("total");
							if(total==0){
								exception.setText("您还没有ETC的停车记录");
								exception.setVisibility(View.VISIBLE);
							}
						}
						Log.v("historyArray.length()", "" + historyArray.length());
						for (int i = 0; i < historyArray.length(); i++) {
							JSONObject jitem = historyArray.getJSONObject(i);
							MessageBean item = new MessageBean();
							item.messageId = jitem.getString("parkhistoryid");
							item.parkname = jitem.getString("parkname");
							item.intime = jitem.getString("intime");
							item.outtime = jitem.getString("outtime");
							item.staytime = jitem.getString("staytime");
							item.paymoney = jitem.getString("paymoney");
							mMessageList.add(item);
						}
						Log.v("mMessageList.size()", "" + mMessageList.size());
						// Worked case: total 12 and a first page of 5 rows shows the footer with
						// load more. The next tap requests min(20, 7) = 7 rows from index 5, and
						// 12 rows equal total, so the label reads finished.
						if (total > 5) 	bottomView.setVisibility(View.VISIBLE);
						if (mMessageList.size() == total) {
							loadMore.setText("全部加载完毕");
							loadMore. setTextColor(getResources().getColor(R.color.testcolor));
						}else{
							loadMore.setText("加载更多");
							loadMore. setTextColor(getResources().getColor(R.color.toplayoutbg));
						}
						// The adapter is handed the same list instance each time, and then the
						// zoom-in layout animation replays.
						mAdapter.setmMessageItems(mMessageList);
						mAdapter.notifyDataSetChanged();
						mListView.startLayoutAnimation();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					exception.setText("下载的数据不完整，不能解析，重新加载试试吧");
					Log.v("requestDataError", "e,printstack" + e.toString());
				}
			}

		}
	};
	
	/**设置用户资料界面信息**/
	@SuppressLint("NewApi")
	private void getUserInfo(){
		// Shows the plate with a separator after the first two characters, e.g. "AB12345" becomes
		// "AB · 12345". The plate must have at least two characters or substring throws.
		tv_car_number.setText(Constant.usercar.platenumber.substring(0, 2)+" · "
				+Constant.usercar.platenumber.substring(2));
		TextView userphone=(TextView) findViewById(R.id.userphone);
		userphone.setText(Constant.user.userphone);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	}

	private boolean idIsCorrect() {
		// Returns true only for a non-empty, eight-character Scardid while Constant.usercar
		// exists. On true it also stores the number in Constant.usercar.electriccard, so
		// validation alone changes shared state before any server reply.
		boolean isCorrect = false;
		if (!TextUtils.isEmpty(Scardid) && Scardid.length() == 8
				&& Constant.usercar != null) {
			Constant.usercar.electriccard = Scardid;
			isCorrect = true;
		}
		return isCorrect;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// judgeState runs on every resume, so coming back from another screen re-evaluates the
		// panels and reloads history when ETC is active.
		judgeState();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onBackPressed() {
		// Back does not pop the back stack. It goes to HomeTabActivity with
		// FLAG_ACTIVITY_CLEAR_TOP and the home string as tag, then finishes this screen.
		Intent intent =new Intent(EtcMainAty.this,HomeTabActivity.class);
		intent.putExtra("tag", getResources().getString(R.string.home));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		this.finish();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Stopping only logs; pending handler messages such as countdown ticks are not removed
		// here.
		Log.v("skiptest", "etcstop");
	}
}
