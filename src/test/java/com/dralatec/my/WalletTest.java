/*
 * Tests a logged-in user's wallet: the balance, a history paged five entries at a time through a
 * footer row that loads more, and the top-up link.
 */
package com.dralatec.my;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.dralatec.itravel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalletTest extends LoggedIn {

	private static String footer(ListView list) {
		// The footer is the adapter's last item, after the entries.
		return text(row(list, list.getAdapter().getCount() - 1), R.id.footercontent);
	}

	/** The balance and the history, five entries at a time, newest first; top-up opens the recharge. */
	@Test
	public void balanceAndHistoryPageByPage() {
		MyWallet wallet = Robolectric.buildActivity(MyWallet.class).setup().get();
		ListView list = waitForRows(wallet, R.id.listview, 5);
		assertEquals("407.0", text(wallet, R.id.walletremain));
		assertEquals("支付成功", text(row(list, 0), R.id.paystate));
		assertEquals("￥300.00", text(row(list, 0), R.id.money));
		assertEquals("加载更多", footer(list));

		// After five entries, row 5 is the footer; tapping it loads the sixth and last entry.
		row(list, 5).performClick();
		waitForRows(wallet, R.id.listview, 6);
		assertEquals("已全部加载完", footer(list));
		assertEquals("充值成功", text(row(list, 5), R.id.paystate));

		wallet.findViewById(R.id.pushmoenylayout).performClick();
		assertEquals(PushMoney_N.class.getName(), started().getComponent().getClassName());
	}
}
