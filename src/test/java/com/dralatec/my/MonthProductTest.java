/*
 * Checks the monthly-product screens against the stub server: the logged-in user's product list
 * with the state shown for each row, the detail screen opened from a row, and the buy button's
 * intent. Each test builds the list activity, waits for its four rows, then builds the next
 * activity from the intent that the click started. The last test rewrites the server's product
 * data and restarts the server in a finally block, so later tests see the stock data again.
 */
package com.dralatec.my;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.dralatec.itravel.R;
import com.dralatec.product.ProductActivity;
import com.dralatec.tools.Constant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MonthProductTest extends LoggedIn {

	/** The user's products with their state against the server's date, a product's detail, and the buy button. */
	@Test
	public void productsDetailAndBuy() {
		MyMonthProduct mine = Robolectric.buildActivity(MyMonthProduct.class).setup().get();
		// States are asserted by row index, so these checks depend on the order in which the
		// server returns the user's four products.
		ListView list = waitForRows(mine, R.id.monthproductlist, 4);
		assertEquals("未支付", text(row(list, 0), R.id.state));
		assertEquals("西关什字地下停车场(月卡)", text(row(list, 1), R.id.parkname));
		assertEquals("未使用", text(row(list, 1), R.id.state));
		assertEquals("使用中", text(row(list, 2), R.id.state));
		assertEquals("退款成功", text(row(list, 3), R.id.state));

		// The view and the position both point at the second row, so the click listener sees the
		// same product as the row asserted above.
		list.performItemClick(row(list, 1), 1, 0);
		Intent open = started();
		MyMonthDetail detail = Robolectric.buildActivity(MyMonthDetail.class, open).setup().get();
		// The order id is compared with the list row rather than with a literal, so the check
		// holds for whatever id the server assigns.
		assertEquals(text(row(list, 1), R.id.orderid), text(detail, R.id.MYORDER_SCANNING_ID));
		assertEquals("包月停车", text(detail, R.id.MYORDER_SCANNING_PRODUCTNAME));
		assertEquals("月卡", text(detail, R.id.MYORDER_SCANNING_PRODUCTTYPE));
		assertEquals("全天有效", text(detail, R.id.MYORDER_SCANNING_EFFICTIVITETIME));
		assertEquals("300元", text(detail, R.id.MYORDER_SCANNING_MONEY));

		// The buy button's intent names an action, not a class; resolving it through the package
		// manager checks that the manifest maps that action to ProductActivity.
		mine.findViewById(R.id.bugproduct).performClick();
		Intent buy = started();
		assertEquals("com.dralatec.buyproduct", buy.getAction());
		assertEquals(ProductActivity.class.getName(),
				app.getPackageManager().resolveActivity(buy, 0).activityInfo.name);
	}

	/** A product's detail shows the order's own state and car, as the list does. */
	@Test
	public void detailShowsTheOrdersStateAndCar() {
		// The current car is changed before the list loads, so a detail that read Constant.usercar
		// would show 甘A54321 instead of the order's 甘A12345.
		Constant.usercar.setPlatenumber("甘A54321"); // the user's car has changed since
		MyMonthProduct mine = Robolectric.buildActivity(MyMonthProduct.class).setup().get();
		ListView list = waitForRows(mine, R.id.monthproductlist, 4);
		list.performItemClick(row(list, 3), 3, 0);
		MyMonthDetail detail = Robolectric.buildActivity(MyMonthDetail.class, started()).setup().get();
		assertEquals("退款成功", text(detail, R.id.MYORDER_SCANNING_STATE));
		assertEquals("甘A12345", text(detail, R.id.MYORDER_SCANNING_CARNUMBER));
	}

	/** A product is in use on its first and on its last day. */
	@Test
	public void inUseOnTheFirstAndLastDay() throws Exception {
		// The lambda edits the server's data before the restart; two products get new "begin"
		// values so the date boundaries can be checked.
		restartServer(data -> {
			JSONArray products = data.getJSONArray("products");
			for (int i = 0; i < products.length(); i++) {
				JSONObject p = products.getJSONObject(i);
				if (p.getString("productid").equals("2101")) {
					p.put("begin", -29); // 30 days, the last today
				} else if (p.getString("productid").equals("1103")) {
					// A begin of 0 puts the product's first day on today, so row 2 must read 使用中
					// on its first day, as row 1 does on its last.
					p.put("begin", 0);
				}
			}
		});
		try {
			MyMonthProduct mine = Robolectric.buildActivity(MyMonthProduct.class).setup().get();
			ListView list = waitForRows(mine, R.id.monthproductlist, 4);
			assertEquals("使用中", text(row(list, 1), R.id.state));
			assertEquals("使用中", text(row(list, 2), R.id.state));
			list.performItemClick(row(list, 2), 2, 0);
			MyMonthDetail detail = Robolectric.buildActivity(MyMonthDetail.class, started()).setup().get();
			assertEquals("使用中", text(detail, R.id.MYORDER_SCANNING_STATE));
		} finally {
			// Restarting in finally brings back the unedited data even when an assertion above
			// fails.
			StubServer.stop();
			StubServer.start();
		}
	}
}
