/*
 * Reuses the settings screen's layout with the back button shown and the logout area hidden, and
 * fills its list with a single phone row. Tapping a row dials the number straight away.
 */
package com.dralatec.my;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatec.itravel.R;

/** Contact us: the customer service phone, called when its row is tapped. */
public class SettingAboutContactUsActivity extends Activity {
	/**
	 * Used both for the row's label and for the tel: URI, so changing it here updates both.
	 */
	private static final String PHONE = "4001234567";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.llLoginOut).setVisibility(View.GONE);
		((TextView) findViewById(R.id.toptitle)).setText(R.string.str_my_setting_contactUs);
		ListView lv = (ListView) findViewById(R.id.lvMySetting);
		lv.setAdapter(new MySettingBaseAdapter(new MySettingData[] {
				new MySettingData(null, "客服电话：" + PHONE, R.drawable.arrow_right) }, this));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// position is ignored, so a tap on any row places the call. That works only while the
			// list has its one row.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ACTION_CALL places the call without a dialer confirmation and needs the
				// CALL_PHONE permission.
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + PHONE)));
			}
		});
	}

	public void back(View view) {
		finish();
	}
}
