/*
 * Drives the shake screen under Robolectric and checks what a shake finds. open registers an
 * accelerometer with the shadow sensor manager and builds the activity. accelerate sends one
 * reading to the sensor's listeners and then lets the main looper run three seconds. The first
 * test shows that a small change is ignored, then that a strong one lists parks, and follows the
 * first row to the park detail screen. The second test sets the itravel.location system property
 * to a distant position and expects the not-found message; resetDevice clears that property after
 * every test so later tests use the default position.
 */
package com.dralatec.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatec.itravel.R;
import com.dralatec.park.ParkDetail;
import com.dralatec.testing.ServerTest;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeTest extends ServerTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);

	@After
	public void resetDevice() {
		System.clearProperty("itravel.location");
	}

	/** Opens the shake screen as the home tab's shake button does. */
	private ShakeActivity open() {
		// The sensor is registered before the activity is built, so it is already present when the
		// screen looks up sensors during setup.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		return Robolectric.buildActivity(ShakeActivity.class, new Intent(app, ShakeActivity.class)).setup().get();
	}

	private void accelerate(float x, float y, float z) {
		// The event carries the default accelerometer, which is the sensor that open registered,
		// so the screen's registered listeners receive it.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, y, z }).build());
		// the opening animation runs its course
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	@Test
	public void aShakeListsTheNearestParksWithFreeSpaces() {
		ShakeActivity shake = open();
		View found = shake.findViewById(R.id.shake_after_relativelayout);
		// A resting reading (gravity only, 9.8 on z) comes first, so the next reading is compared
		// against it: going to (1, 1, 9.8) changes x and y by only 1 each.
		accelerate(0, 0, 9.8f);
		accelerate(1, 1, 9.8f);
		assertEquals("a gentle move is no shake", View.GONE, shake.findViewById(R.id.shaking_relativelayout).getVisibility());
		// From (1, 1, 9.8) to (15, 5, 2), the axes change by 14, 4 and 7.8, and the screen takes
		// this as a shake.
		accelerate(15, 5, 2);
		ListView list = shake.findViewById(R.id.after_shaked);
		// The result view was looked up before the shake; the list is filled after a server reply,
		// so the test waits for the view to become visible rather than checking at once.
		waitUntil(() -> found.getVisibility() == View.VISIBLE);
		assertEquals(5, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("平凉路公共停车场", ((TextView) row.findViewById(R.id.shake_item_name)).getText().toString());
		assertEquals("剩余车位:35", ((TextView) row.findViewById(R.id.shake_item_space)).getText().toString());
		// A click on row 0 should start the detail screen with that park's id and activityindex 4,
		// which the next assertions read from the captured intent.
		list.performItemClick(row, 0, 0);
		Intent detail = shadowOf(shake).getNextStartedActivity();
		assertEquals(ParkDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("1007", detail.getStringExtra("parkid"));
		assertEquals(4, detail.getExtras().getInt("activityindex"));
	}

	@Test
	public void aShakeFarFromNetworkedParksFindsNone() {
		// The position is set before open so the screen's search uses it; the @After method
		// removes it again.
		System.setProperty("itravel.location", "36.0938,103.626");
		ShakeActivity shake = open();
		accelerate(0, 0, 9.8f);
		accelerate(15, 5, 2);
		TextView find = shake.findViewById(R.id.shaking_find);
		waitUntil(() -> find.getText().toString().equals("没有找到离你最近的停车场"));
		assertTrue(shake.findViewById(R.id.shake_after_relativelayout).getVisibility() != View.VISIBLE);
	}
}
