/*
 * Drives the product catalogue, which lists park cards filtered by product kind, card type and
 * area, and the product detail screen that a catalogue row opens, all against the stub server.
 * Each test assigns the products field before the helpers read it. rows() waits until the list has
 * the expected count and no request is pending, then renders each row to "park card" strings.
 * choose() and area() click a filter button and pick entries in the popup it shows. The catalogue
 * needs a filled region table: one test syncs it first, and another shows that an empty table
 * starts the sync.
 */
package com.dralatec.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatec.itravel.R;
import com.dralatec.my.SubmitOrderOfProduct;
import com.dralatec.park.ParkBrowseTest;
import com.dralatec.testing.ServerTest;
import com.dralatec.tools.DataBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductCatalogueTest extends ServerTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set by each catalogue test before rows, loading, choose or area use it.
	 */
	private ProductActivity products;

	/** The catalogue as MyMonthProduct's "buy a product" opens it (the implicit action). */
	private ProductActivity openCatalogue() {
		Intent buy = new Intent("com.dralatec.buyproduct");
		// The component is resolved from the action through the package manager, the way an
		// implicit start would find it.
		buy.setComponent(buy.resolveActivity(app.getPackageManager()));
		return Robolectric.buildActivity(ProductActivity.class, buy).setup().get();
	}

	/** "park card" per row, once the list has n rows and no request is pending. */
	private List<String> rows(int n) {
		ListView list = products.findViewById(R.id.productlist);
		// The list wraps its adapter to add a footer, so the wrapped adapter counts data rows
		// only, and index n of the outer adapter is the footer that comes right after the n rows.
		ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Matching the count alone is not enough: after a filter changes, the old result can
		// already have the new count, as the two rows at both the card and kind asserts below
		// show, so the footer must also have stopped showing "loading".
		waitUntil(() -> a.getCount() == n && !loading(list.getAdapter().getView(n, null, list)));
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			View row = a.getView(i, null, list);
			// Each row is built afresh with a null convertView, so it reflects the adapter's
			// current data.
			rows.add(((TextView) row.findViewById(R.id.parkname)).getText() + " "
					+ ((TextView) row.findViewById(R.id.cardtype)).getText());
		}
		return rows;
	}

	/** The footer shows "loading" while a request is pending (it is hidden below 8 rows). */
	private boolean loading(View footer) {
		// A hidden footer counts as not loading, and the text is compared with the app's own
		// string resource.
		return footer.getVisibility() == View.VISIBLE && products.getString(R.string.hint_of_loading)
				.equals(((TextView) footer.findViewById(R.id.footercontent)).getText().toString());
	}

	/** Picks an entry in the kind or card popup. */
	private void choose(int button, int position) {
		products.findViewById(button).performClick();
		// The application shadow returns the popup just shown by the click.
		ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView1);
		items.performItemClick(null, position, position);
	}

	/** Picks a region (first list) and an entry of its trade circles (second list) in the area popup. */
	private void area(int region, int circle) {
		products.findViewById(R.id.block_produt).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) popup.findViewById(R.id.first)).performItemClick(null, region, region);
		((ListView) popup.findViewById(R.id.third)).performItemClick(null, circle, circle);
	}

	@Test
	public void catalogueFiltersByKindCardAndArea() {
		// Without a filled region table, the catalogue starts a sync instead, as
		// emptyRegionTableStartsTheSync shows.
		ParkBrowseTest.syncRegions();
		products = openCatalogue();
		// the first district, lease, month cards
		assertEquals("[西关什字地下停车场 月卡, 平凉路公共停车场 月卡, 甘南路地下停车场 月卡]", rows(3).toString());

		// Switching the kind also switches the card type: the rows then show the card that is at
		// position 0 of the card popup, since position 1 gives the other card below.
		choose(R.id.producttype, 1);
		assertEquals("错时停车", ((TextView) products.findViewById(R.id.producttype)).getText().toString());
		assertEquals("[东方红广场地下停车场 夜间卡, 平凉路公共停车场 夜间卡]", rows(2).toString());
		choose(R.id.productitem, 1);
		assertEquals("[东方红广场地下停车场 日间卡, 甘南路地下停车场 日间卡]", rows(2).toString());

		// Circle position 0 is the "全部" entry with id 0 that DataBase puts first for every region,
		// so the button shows the region's name.
		area(1, 0);
		assertEquals("七里河区", ((TextView) products.findViewById(R.id.block_produt)).getText().toString());
		assertEquals("[小西湖公园停车场 日间卡]", rows(1).toString());
		// A specific circle puts its own name on the button, and this one has no matching
		// products.
		area(0, 3);
		assertEquals("雁滩", ((TextView) products.findViewById(R.id.block_produt)).getText().toString());
		// Waits for an empty list with no request pending, which rows() supports for n of 0.
		rows(0);
		area(0, 2);
		assertEquals("[东方红广场地下停车场 日间卡, 甘南路地下停车场 日间卡]", rows(2).toString());

		((ListView) products.findViewById(R.id.productlist)).performItemClick(null, 1, 1);
		Intent detail = shadowOf(products).getNextStartedActivity();
		assertEquals(ProductDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("1016", detail.getStringExtra("parkid"));
		assertEquals("甘南路地下停车场", detail.getStringExtra("parkname"));
		assertEquals("1", detail.getStringExtra("productname"));
		// The kind and card reach the detail as string codes, not as the names shown in the rows.
		assertEquals("2", detail.getStringExtra("cardtype"));
	}

	@Test
	public void emptyRegionTableStartsTheSync() {
		// No sync has run, so the region table starts empty in this test.
		products = openCatalogue();
		assertEquals(" 正在数据库同", ShadowToast.getTextOfLatestToast());
		// The sync triggered by the toast fills the table with more than two regions.
		waitUntil(() -> DataBase.find_region(app).size() > 2);
	}

	/** A park's products of one kind and card type, as a catalogue row opens them. */
	private ProductDetail openDetail(String parkid, String productname, String cardtype) {
		ProductDetail detail = Robolectric.buildActivity(ProductDetail.class, new Intent()
				.putExtra("parkname", "西关什字地下停车场").putExtra("parkid", parkid)
				.putExtra("productname", productname).putExtra("cardtype", cardtype)).setup().get();
		// A filled address marks the park's data as loaded.
		waitUntil(() -> ((TextView) detail.findViewById(R.id.address)).length() > 0);
		return detail;
	}

	@Test
	public void parkProductsAreBoughtUnlessSoldOut() {
		// Kind "2" with card "1" at park 1001 is the lease month card with 13 left, product 2101,
		// the same one the park detail screen sells.
		ProductDetail detail = openDetail("1001", "2", "1");
		assertEquals("月卡", ((TextView) detail.findViewById(R.id.cardtype)).getText().toString());
		ListView list = detail.findViewById(R.id.productdetaillist);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("300元", ((TextView) row.findViewById(R.id.price)).getText().toString());
		assertEquals("13", ((TextView) row.findViewById(R.id.remainspace)).getText().toString());
		row.findViewById(R.id.buy).performClick();
		Intent buy = shadowOf(detail).getNextStartedActivity();
		assertEquals(SubmitOrderOfProduct.class.getName(), buy.getComponent().getClassName());
		assertEquals("2101", buy.getStringExtra("productid"));
		assertEquals("车位租赁", buy.getStringExtra("productname"));
		assertEquals("月卡", buy.getStringExtra("producttype"));
		// The price extra drops the unit that the row shows.
		assertEquals("300", buy.getStringExtra("price"));

		// Card "4" is that park's sold-out product.
		ProductDetail soldOut = openDetail("1001", "2", "4");
		list = soldOut.findViewById(R.id.productdetaillist);
		list.getAdapter().getView(0, null, list).findViewById(R.id.buy).performClick();
		assertEquals("抱歉，本产品已经售完", ShadowToast.getTextOfLatestToast());
		// A sold-out product only shows the toast and starts no activity.
		assertTrue(shadowOf(soldOut).getNextStartedActivity() == null);

		ProductDetail none = openDetail("1001", "1", "1");
		list = none.findViewById(R.id.productdetaillist);
		// With no product, the list's single row carries the message in its load-more text view.
		assertEquals("这个停车场暂时没有该产品",
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.loard_more_text)).getText().toString());
	}
}
