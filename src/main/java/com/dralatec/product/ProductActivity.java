/*
 * Shows a list of parking card products fetched from a server, filtered by product kind, by card
 * item and by a region or trade circle picked from locally stored region data. Every filter change
 * calls get_product_from_network, which clears the list and posts the filters. The reply arrives
 * on myhandler, which fills productAdapterDatas (the same list ProductAdapter reads) and sets the
 * footer text. Tapping the footer row pages in ten more items through
 * get_product_from_network_more, and isnextarrive blocks a second page request until a reply comes
 * back. Region lists come from DataBase, and when they are missing a Region_TradeCircle sync is
 * started whose completion message 127 reloads them.
 */
package com.dralatec.product;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dralatec.itravel.R;
import com.dralatec.my.ProductAdapterData;
import com.dralatec.park.MyPopWindow;
import com.dralatec.park.MyPopWindow.MyListClick;
import com.dralatec.park.RegionData;
import com.dralatec.park.Region_TradeCircle;
import com.dralatec.park.ThreeList;
import com.dralatec.park.ThreeList.ThreeListListener;
import com.dralatec.park.TradeCircleData;
import com.dralatec.tools.CustomProgressDialog;
import com.dralatec.tools.DataBase;
import com.dralatec.tools.FunctionSource;
import com.dralatec.tools.Para;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ProductActivity extends Activity {
	private int[] memory_third;
	private Resources res;
	private TextView toptitle,block, producttype, productitem;
	private LinearLayout footerParent;
	private TextView footer;
	/**
	 * Index of the region highlighted in the ThreeList popup; memory_group_postion keeps the last
	 * one committed by a third-level pick so onDismiss can roll back to it.
	 */
	private int group_position = 0;
	private String[] producttypes = { "包月停车", "错时停车" };
	private String[][] productitems = { { "月卡", "季卡", "年卡" }, { "夜间卡", "日间卡" } };
	private String[] productitems_rent = { "月卡", "季卡", "半年卡", "年卡" };
	private String[] productitems_cross = { "夜间卡", "日间卡" };
	/**
	 * productname 2 selects the monthly kind and 1 the off-peak kind, matching the adapter's
	 * productname-1 row lookup. type_int is the 1-based card item within that kind, and count_post
	 * counts region sync requests made from get_group_child_list_from_database.
	 */
	private int productname = 2, type_int, count_post = 0;
	private ListView productlist;
	private List<ProductAdapterData> productAdapterDatas;
	private ProductAdapter productadapter;

	private CustomProgressDialog mydialog;
	private int currenttotal;
	/**
	 * Below this many loaded rows the footer is hidden instead of offering more.
	 */
	private final int TOTAL = 8;

	private List<RegionData> group;
	private List<List<TradeCircleData>> child;
	/**
	 * Trade circles per region, keyed by the region's list index as a string ("0", "1", ...), as
	 * the ThreeList popup receives them.
	 */
	private Map<String, List<TradeCircleData>> third;
	/**
	 * isall 1 filters by the whole region code (str_block), 0 by the single trade circle
	 * (str_tradecircle).
	 */
	private int memory_group_postion = 0, totalnum = 0, isall = 1;

	/**
	 * Set true once get_group_child_list_from_database found more than one region, so the product
	 * type button skips reloading.
	 */
	private boolean isok;
	private boolean isfirst = true;
	private boolean ischildclicked = false;

	private String str_block, str_tradecircle;

	/**
	 * False while a page request from get_product_from_network_more is outstanding; myhandler sets
	 * it back to true.
	 */
	private boolean isnextarrive = true;

	private ArrayAdapter<String> pitemadapter,ptypeadapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.product);
		get_group_child_list_from_database();
		initview();
	}

	private void initview() {

		// Initial filter is the first region and the second trade circle of that region; if the
		// lists are absent or too short the exception is printed and the ids stay null.
		try {
			str_block = group.get(0).getCode();
			str_tradecircle = child.get(0).get(1).getTradecircle_id();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Passed to every ThreeList the block button opens.
		memory_third = new int[5];
		res = getResources();
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		toptitle=(TextView)findViewById(R.id.toptitle);
		toptitle.setText(res.getString(R.string.product));
		producttype = (TextView) findViewById(R.id.producttype);
		productitem = (TextView) findViewById(R.id.productitem);
		footerParent = (LinearLayout) LayoutInflater.from(
				getApplicationContext()).inflate(R.layout.footer, null);
		footer = (TextView) footerParent.findViewById(R.id.footercontent);
		mydialog = CustomProgressDialog.createDialog(this);

		productlist = (ListView) findViewById(R.id.productlist);
		productAdapterDatas = new ArrayList<ProductAdapterData>();
		productadapter = new ProductAdapter(this, productAdapterDatas);
		
		productlist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the footer row sits right after the last product and loads the next page
				if(position==productAdapterDatas.size()){
					// Only asks when the server's total is larger, starting at the current size,
					// e.g. 8 rows loaded asks for rows 8 to 17.
					if (productAdapterDatas.size() < totalnum) {
						get_product_from_network_more(productname, type_int,
								productAdapterDatas.size(), 10,
								str_block, str_tradecircle, isall);
					}
				}else{
					// Without header views, a row position equals the product's index in
					// productAdapterDatas.
					Intent intent=new Intent(ProductActivity.this,ProductDetail.class);
					intent.putExtra("parkname", productAdapterDatas.get(position).getParkname());
					intent.putExtra("cardtype", productAdapterDatas.get(position).getCardtype());
					intent.putExtra("parkid", productAdapterDatas.get(position).getParkid());
					intent.putExtra("productname", productAdapterDatas.get(position).getProductname());
					startActivity(intent);
				}

			}
		});
		// Added before setAdapter so the ListView wraps the adapter with footer support; later
		// calls only change its text and visibility.
		productlist.addFooterView(footerParent);
		productlist.setAdapter(productadapter);
		block = (TextView) findViewById(R.id.block_produt);

		block.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					// Rebuilds group and third on every open; if this throws, the catch below
					// starts a region sync instead of showing the popup.
					get_group_child_list_from_database1();

					ThreeList tList = new ThreeList(ProductActivity.this,
							group, third, v, memory_third, group_position);
					tList.memory_first = group_position;
					tList.setOnThreeListListener(new ThreeListListener() {

						@Override
						public void onThirdItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							memory_group_postion = group_position;
							ischildclicked = true;
							// Position 0 of the third list stands for the whole region, any other
							// position for one of its trade circles.
							if (position == 0) {

								try {
									block.setText(""
											+ group.get(group_position)
													.getName());
									str_block = group.get(group_position)
											.getCode();
									isall = 1;

								} catch (Exception e) {
									e.printStackTrace();
								}

							} else {
								try {
									block.setText(""
											+ child.get(
													group_position)
													.get(position).getTradecircle_name());

									str_tradecircle = child.get(
													group_position)
													.get(position).getTradecircle_id();
									isall = 0;

								} catch (Exception e) {
									e.printStackTrace();
								}

							}
							productAdapterDatas.clear();
							get_product_from_network(productname, type_int,
									str_block, str_tradecircle, isall);
						}

						@Override
						public void onFirstItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Picking a region only moves the highlight and label; no product
							// request is made until a third-level item is picked.
							group_position = position;
							ischildclicked = false;
							try {

								str_block = group.get(position).getCode();
								str_tradecircle = child.get(position).get(0)
										.getTradecircle_id();
								block.setText(""
										+ group.get(position).getName());

							} catch (Exception e) {
								block.setText("区域");
								e.printStackTrace();
							}

						}

						@Override
						public void onDismiss() {
							// Closing the popup without a third-level pick puts back the label and
							// index of the last committed region.
							if (!ischildclicked) {
								block.setText(group.get(memory_group_postion)
										.getName());
								group_position = memory_group_postion;
							}
						}
					});

				} catch (Exception e) {
					// 获取更新数据
					Region_TradeCircle rTradeCircle = new Region_TradeCircle(
							ProductActivity.this, myhandler);
					rTradeCircle.doget();

				}
			}
		});

		producttype.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries loading regions if the earlier load found too few.
				if(!isok){
					get_group_child_list_from_database();
				}
				final MyPopWindow mWindow = new MyPopWindow(ProductActivity.this, v, 0, 0,
						getWindowManager().getDefaultDisplay().getWidth() / 3);
				
				mWindow.setcontent(producttypes);
				mWindow.setMyListClick(new MyListClick() {
					@Override
					public void onMyListClick(AdapterView<?> parent, View view,
							int position, long id) {
						producttype.setText(producttypes[position]);
						mWindow.dis();

						// Switching kind resets to its first card item (type_int 1) before
						// fetching.
						type_int = 1;
						if (position == 0) {
							productname = 2;
							productitem.setText(productitems_rent[0]);
						}
						if (position == 1) {
							productname = 1;
							productitem.setText(productitems_cross[0]);
						}
						
						get_product_from_network(productname, type_int,
								str_block, str_tradecircle, isall);
					}

		
				});

			}

		});

		productitem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Card items depend on the kind; type_int is the popup position plus one, e.g. the
				// third monthly item gives 3.
				if (productname == 2) {
					final MyPopWindow mWindow = new MyPopWindow(ProductActivity.this, v, 0, 0,
							getWindowManager().getDefaultDisplay().getWidth() / 3);
					
					mWindow.setcontent(productitems_rent);
					mWindow.setMyListClick(new MyListClick() {
						@Override
						public void onMyListClick(AdapterView<?> parent, View view,
								int position, long id) {
							type_int = position + 1;
							productitem.setText(productitems_rent[position]);
							mWindow.dis();
							
							get_product_from_network(productname, type_int,
									str_block, str_tradecircle, isall);
						}

					
					});
				}
				if (productname == 1) {
					final MyPopWindow mWindow = new MyPopWindow(ProductActivity.this, v, 0, 0,
							getWindowManager().getDefaultDisplay().getWidth() / 3);
					
					mWindow.setcontent(productitems_cross);
					mWindow.setMyListClick(new MyListClick() {
						@Override
						public void onMyListClick(AdapterView<?> parent, View view,
								int position, long id) {
							type_int = position + 1;
							productitem.setText(productitems_cross[position]);
							mWindow.dis();
							
							
							get_product_from_network(productname, type_int,
									str_block, str_tradecircle, isall);
						}

					
					});
				}
			
			}
		});
		// Starts with the monthly kind and its first card item, then makes the first request.
		productname = 2;
		type_int = 1;
		get_product_from_network(productname, type_int, str_block,
				str_tradecircle, isall);

	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void get_product_from_network(int name, int producttype,
			String block_id, String circle_id, int isall) {
		mydialog.show();
		// 每次选择后都要清空一下productdatas；
		productAdapterDatas.clear();

		// disnum carries the region code and circlenum the trade circle id; isall tells which of
		// the two the list is filtered by.
		List<Para> paras = new ArrayList<Para>();
		paras.add(new Para("producttype", Integer.toString(producttype)));
		paras.add(new Para("productname", Integer.toString(name)));
		paras.add(new Para("isall", Integer.toString(isall)));
		paras.add(new Para("disnum", block_id));
		paras.add(new Para("circlenum", circle_id));
		if (FunctionSource.isNetworkAvailable(this)) {
			FunctionSource.PostData2("http://app.example:8000/android/getallproduct/", paras,
					myhandler);
			// Temporary footer text, replaced by myhandler once the reply arrives.
			addfooter("加载中...", R.color.normalfontcolor);
		} else {
			addfooter("网络异常，请检查网络", R.color.register);
			if (mydialog != null && mydialog.isShowing()) {
				mydialog.cancel();
			}
		}

	}

	/**
	 * Fetches the next page; unlike get_product_from_network it keeps the current rows, so
	 * myhandler appends after them.
	 */
	private void get_product_from_network_more(int name, int producttype,
			int startindex, int partlength, String block_id, String circle_id,
			int isall) {
		mydialog.show();

		List<Para> paras = new ArrayList<Para>();
		paras.add(new Para("producttype", Integer.toString(producttype)));
		paras.add(new Para("productname", Integer.toString(name)));
		paras.add(new Para("startindex", Integer.toString(startindex)));
		paras.add(new Para("partlength", Integer.toString(partlength)));
		paras.add(new Para("isall", Integer.toString(isall)));
		paras.add(new Para("disnum", block_id));
		paras.add(new Para("circlenum", circle_id));
		if (FunctionSource.isNetworkAvailable(this)&&isnextarrive) {
			FunctionSource.PostData2("http://app.example:8000/android/getallproduct/", paras,
					myhandler);
			addfooter("加载中...", R.color.normalfontcolor);
			isnextarrive=false;
		} else {
			// With isnextarrive still true the network check failed; otherwise a page is already
			// loading and the tap is ignored.
			if(isnextarrive)
				addfooter(getResources().getString(R.string.hint_of_net_error), R.color.register);
		else
			addfooter(getResources().getString(R.string.hint_of_loading), R.color.register);
			if (mydialog != null && mydialog.isShowing()) {
				mydialog.cancel();
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 200: product list response; 127: region list has been synced
	Handler myhandler = new Handler() {
		String str;
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				str = (String) msg.obj;
				try {
					// total is read before result is checked, so totalnum updates even when result
					// is not "1"; only result "1" adds rows.
					JSONTokener jsonParser = new JSONTokener(str);
					JSONObject response_data = (JSONObject) jsonParser
							.nextValue();
					String result = response_data.getString("result");
					String productlist = response_data
							.getString("productlist");
					totalnum = response_data.getInt("total");
					if (result.equals("1")) {
						JSONArray array = new JSONArray(productlist);
						for (int i = 0; i < array.length(); i++) {
							ProductAdapterData pData = new ProductAdapterData(
									array.getJSONObject(i).getString("parkname"),
									array.getJSONObject(i).getString("producttype"));
							pData.setProductname(array.getJSONObject(i).getString("productname"));
							pData.setParkid(array.getJSONObject(i).getString("parkid"));
							productAdapterDatas.add(pData);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Footer rules, e.g. 5 of 5 rows hides it, 8 of 20 shows "load more", and 20
					// of 20 shows "all loaded".
					if (productAdapterDatas.size() < TOTAL) {
						removefooter();
					} else if (productAdapterDatas.size() < totalnum) {
						addfooter("加载更多", R.color.register);
					} else if (productAdapterDatas.size() == totalnum) {
						addfooter("已全部加载完", R.color.register);
					}
					// An empty result overrides the choice above with the no-data text.
					if (totalnum == 0) {
						addfooter("暂时没有数据", R.color.register);
					}

					productadapter.notifyDataSetChanged();
					if (mydialog != null && mydialog.isShowing()) {
						mydialog.cancel();
					}
				}

			} else {
				

				productadapter.notifyDataSetChanged();
				if (mydialog != null && mydialog.isShowing()) {
					mydialog.cancel();
				}
				addfooter("网络异常，请检查网络设置", R.color.register);
			}
			// Message 127 means the region sync finished and the popup data is reloaded; any other
			// message re-enables paging.
			if (msg.what == 127) {
				try {
					get_group_child_list_from_database1();

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				isnextarrive=true;
			}
		}

	};

	/**
	 * Builds group and the third map from DataBase, dropping the first region row; an empty region
	 * table makes remove(0) throw, which callers use to start a sync.
	 */
	private void get_group_child_list_from_database1() throws Exception {

		group = new ArrayList<RegionData>();
		third = new HashMap<String, List<TradeCircleData>>();
		group = DataBase.find_region(getApplicationContext());
		group.remove(0);
		for (int i = 0; i < group.size(); i++) {
			third.put(Integer.toString(i),
					DataBase.find_trade_circle(getApplicationContext(),
							group.get(i)));
		}

	}

	/**
	 * Needs more than one region left after dropping the first row; otherwise it shows a toast and
	 * starts a region sync, at most twice per activity through count_post, and leaves isok false.
	 */
	private void get_group_child_list_from_database() {

		group = new ArrayList<RegionData>();
		child = new ArrayList<List<TradeCircleData>>();
		group = DataBase.find_region(getApplicationContext());
		if (group.size() > 2) {
			group.remove(0);
			for (int i = 0; i < group.size(); i++) {
				child.add(DataBase.find_trade_circle(getApplicationContext(),
						group.get(i)));
			}
			isok=true;
		} else {

			Toast.makeText(ProductActivity.this, " 正在数据库同",
					Toast.LENGTH_SHORT).show();
			if (count_post < 2) {
				Region_TradeCircle rTradeCircle = new Region_TradeCircle(
						ProductActivity.this, myhandler);
				rTradeCircle.doget();
				count_post++;
			}
			isok=false;
		}

	}

	/**
	 * Re-adds the footer only if the list has none, so repeated calls just update text, colour and
	 * visibility.
	 */
	private void addfooter(String content, int fontcolor) {
		footer.setText("" + content);
		footer.setTextColor(getResources().getColor(fontcolor));
		footerParent.setVisibility(View.VISIBLE);
		if ((productlist.getFooterViewsCount()) == 0) {
			productlist.addFooterView(footerParent);
		}
	}

	/**
	 * Hides rather than removes the footer, so a later addfooter only has to make it visible
	 * again.
	 */
	private void removefooter() {
		if ((productlist.getFooterViewsCount()) != 0) {
			try {
				footerParent.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
