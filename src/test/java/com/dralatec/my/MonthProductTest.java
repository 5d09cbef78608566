package com.dralatec.my;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.dralatec.itravel.R;
import com.dralatec.product.ProductActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MonthProductTest extends LoggedIn {

	/** The user's products with their state against the server's date, a product's detail, and the buy button. */
	@Test
	public void productsDetailAndBuy() {
		MyMonthProduct mine = Robolectric.buildActivity(MyMonthProduct.class).setup().get();
		ListView list = waitForRows(mine, R.id.monthproductlist, 4);
		assertEquals("未支付", text(row(list, 0), R.id.state));
		assertEquals("西关什字地下停车场(月卡)", text(row(list, 1), R.id.parkname));
		assertEquals("未使用", text(row(list, 1), R.id.state));
		assertEquals("使用中", text(row(list, 2), R.id.state));
		assertEquals("退款成功", text(row(list, 3), R.id.state));

		list.performItemClick(row(list, 1), 1, 0);
		Intent open = started();
		MyMonthDetail detail = Robolectric.buildActivity(MyMonthDetail.class, open).setup().get();
		assertEquals(text(row(list, 1), R.id.orderid), text(detail, R.id.MYORDER_SCANNING_ID));
		assertEquals("包月停车", text(detail, R.id.MYORDER_SCANNING_PRODUCTNAME));
		assertEquals("月卡", text(detail, R.id.MYORDER_SCANNING_PRODUCTTYPE));
		assertEquals("全天有效", text(detail, R.id.MYORDER_SCANNING_EFFICTIVITETIME));
		assertEquals("300元", text(detail, R.id.MYORDER_SCANNING_MONEY));

		mine.findViewById(R.id.bugproduct).performClick();
		Intent buy = started();
		assertEquals("com.dralatec.buyproduct", buy.getAction());
		assertEquals(ProductActivity.class.getName(),
				app.getPackageManager().resolveActivity(buy, 0).activityInfo.name);
	}
}
