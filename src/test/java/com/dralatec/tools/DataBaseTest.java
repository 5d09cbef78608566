/*
 * Tests DataBase's region and trade circle helpers directly on the app's database, with no server
 * involved. Rows are inserted, and the update helpers then change a row in place when its code or
 * tradecircle_id is already stored and add it otherwise. The test checks that find_trade_circle
 * puts an entry with id 0 before a region's stored circles, and that clearing both tables empties
 * the regions while that leading entry remains.
 */
package com.dralatec.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.dralatec.park.RegionData;
import com.dralatec.park.TradeCircleData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Arguments alternate as column, value; an odd count throws ArrayIndexOutOfBoundsException
	 * when it reads pairs[k + 1].
	 */
	private static ContentValues values(String... pairs) {
		ContentValues values = new ContentValues();
		for (int k = 0; k < pairs.length; k += 2) {
			values.put(pairs[k], pairs[k + 1]);
		}
		return values;
	}

	private List<String> regions() {
		List<String> names = new ArrayList<>();
		for (RegionData region : DataBase.find_region(app)) {
			names.add(region.getName() + "/" + region.getCode());
		}
		return names;
	}

	private List<String> circles(RegionData region) {
		List<String> names = new ArrayList<>();
		for (TradeCircleData circle : DataBase.find_trade_circle(app, region)) {
			names.add(circle.getTradecircle_id() + "/" + circle.getTradecircle_belong() + "/" + circle.getTradecircle_name());
		}
		return names;
	}

	@Test
	public void regionAndTradeCircleHelpers() {
		String[] cols = { "name", "code" };
		DataBase.inserttable(app, "region", cols, new String[] { "兰州市", "620100" });
		DataBase.inserttable(app, "region", cols, new String[] { "城关区", "620102" });
		DataBase.inserttable(app, "region", cols, new String[] { "七里河区", "620103" });
		// find_region returns rows in the order they were inserted.
		assertEquals(List.of("兰州市/620100", "城关区/620102", "七里河区/620103"), regions());

		// the sync's updates: the same code or id changes the row in place, a new one is added
		DataBase database = new DataBase(app);
		// Code 620102 already exists, so this renames it in its position; 620105 is new and is
		// added last.
		database.updateregion(app, values("name", "城关", "code", "620102"));
		database.updateregion(app, values("name", "安宁区", "code", "620105"));
		assertEquals(List.of("兰州市/620100", "城关/620102", "七里河区/620103", "安宁区/620105"), regions());
		database.updatetradecircle(app, values("tradecircle_id", "1", "tradecircle_belong", "620102", "tradecircle_name", "东方红"));
		database.updatetradecircle(app, values("tradecircle_id", "2", "tradecircle_belong", "620103", "tradecircle_name", "西站"));
		// Id 1 again, so this replaces the first circle's name instead of adding a third circle.
		database.updatetradecircle(app, values("tradecircle_id", "1", "tradecircle_belong", "620102", "tradecircle_name", "东方红广场"));

		// Index 1 is region 620102, renamed above.
		RegionData chengguan = DataBase.find_region(app).get(1);
		// The id-0 entry leads the list although no circle with id 0 was stored, and circle 2
		// belongs to another region.
		assertEquals(List.of("0/620102/全部", "1/620102/东方红广场"), circles(chengguan));
		// Index 3 is the region added by update; it has no circles, yet it still gets the leading
		// entry.
		assertEquals(List.of("0/620105/全部"), circles(DataBase.find_region(app).get(3)));

		DataBase.cleartable(app, "region");
		DataBase.cleartable(app, "tradecircle");
		assertTrue(DataBase.find_region(app).isEmpty());
		// The RegionData kept from before still queries, and with the tables empty only the entry
		// built from its code is left.
		assertEquals(List.of("0/620102/全部"), circles(chengguan));
	}
}
