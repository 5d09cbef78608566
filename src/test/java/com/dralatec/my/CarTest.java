/*
 * Tests the car screen Mycar while user test is logged in through LoggedIn. It covers the parking
 * location and the report Intent sent from it, editing and saving the plate and car type, refusal
 * of an empty plate, and the return to the ETC tab. Saved data lives in Constant.usercar. Calling
 * logIn() again reloads it from the server, which shows whether a save persisted.
 */
package com.dralatec.my;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.dralatec.etc.EtcMainAty;
import com.dralatec.itravel.HomeTabActivity;
import com.dralatec.itravel.R;
import com.dralatec.tools.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CarTest extends LoggedIn {

	/** Where the car is parked, the report of a wrong location, and an edit saved with the car type kept. */
	@Test
	public void locateEditAndSaveTheCar() {
		Mycar car = Robolectric.buildActivity(Mycar.class).setup().get();
		// The location arrives asynchronously, so the test polls before reading it.
		waitUntil(() -> text(car, R.id.tv_park_location).equals("平凉路公共停车场"));
		car.findViewById(R.id.tv_park_location).performClick();
		Intent report = started();
		// Tapping the location starts the report with index 100 and the location shown.
		assertEquals(100, report.getIntExtra("index", 0));
		assertEquals("平凉路公共停车场", report.getStringExtra("currentlocation"));

		// The state view toggles: the first tap opens editing, and the tap at the end of the edit
		// saves.
		car.findViewById(R.id.tv_carinfo_state).performClick();
		((EditText) car.findViewById(R.id.et_number_edit)).setText("54321");
		car.findViewById(R.id.tv_car_type_scan).performClick();
		GridView types = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid);
		// Draws the type grid's item at position 3 and taps it. That choice is saved as the type
		// asserted below.
		types.getAdapter().getView(3, null, types).performClick();
		car.findViewById(R.id.tv_carinfo_state).performClick();
		// The saved plate is the prefix "甘A" followed by the typed digits. The save runs
		// asynchronously, hence the wait.
		waitUntil(() -> "甘A54321".equals(Constant.usercar.getPlatenumber()));
		assertEquals("大型车", Constant.usercar.getCartype());
		assertEquals("车辆信息已保存", ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.my), started().getStringExtra("tag"));

		// Reloads the user from the server, so the plate asserted next comes from storage, not
		// memory.
		logIn();
		assertEquals("甘A54321", Constant.usercar.getPlatenumber());
	}

	/** A car without a plate is not saved. */
	@Test
	public void emptyPlateIsRefused() {
		String plate = Constant.usercar.getPlatenumber();
		Mycar car = Robolectric.buildActivity(Mycar.class).setup().get();
		car.findViewById(R.id.tv_carinfo_state).performClick();
		((EditText) car.findViewById(R.id.et_number_edit)).setText("");
		car.findViewById(R.id.tv_carinfo_state).performClick();
		assertEquals("车牌号为必填项，请填写完整再保存", ShadowToast.getTextOfLatestToast());
		// The label still reads the save text, meaning the screen stayed in editing mode after the
		// refusal.
		assertEquals(app.getString(R.string.carinfo_save), text(car, R.id.tv_carinfo_state));
		assertEquals(plate, Constant.usercar.getPlatenumber());
	}

	/** ETC with no plate sends the user to the car, whose back button returns to the ETC tab. */
	@Test
	public void carOpenedFromEtcReturnsThere() {
		// ETC state "1" with an empty plate makes EtcMainAty start Mycar instead of its own
		// content.
		Constant.usercar.setEtcstate("1");
		Constant.usercar.setPlatenumber("");
		Robolectric.buildActivity(EtcMainAty.class).setup();
		Intent toCar = started();
		assertEquals(Mycar.class.getName(), toCar.getComponent().getClassName());
		Mycar car = Robolectric.buildActivity(Mycar.class, toCar).setup().get();
		// Back from a car opened by ETC starts HomeTabActivity on the ETC tab.
		car.findViewById(R.id.back).performClick();
		Intent back = started();
		assertEquals(HomeTabActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(app.getString(R.string.etc), back.getStringExtra("tag"));
	}
}
