/*
 * Backs the product list by turning each ProductDetailData into a row with validity dates, price,
 * remaining count and a buy button. When the shared list is empty it reports one row and draws a
 * placeholder using the text and colours passed to setContent, setBackgroundcolor and
 * setTextcolor. These setters must be called before the list first draws. The buy button opens
 * SubmitOrderOfProduct with the item's fields as extras while places remain, and otherwise shows a
 * toast.
 */
package com.dralatec.product;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.itravel.R;
import com.dralatec.my.ProductDetailData;
import com.dralatec.my.SubmitOrderOfProduct;

import java.util.List;

public class ProductDetailAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<ProductDetailData> productDatas;
	private String content = "";
	private int backgroundcolor;
	private int textcolor;

	private boolean isparkcross;

	/**
	 * Leaves productDatas unset, and getCount and getView read it, so the list must be supplied
	 * through the other constructor before the adapter is attached.
	 */
	public ProductDetailAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list by reference, so changes the activity makes appear after
	 * notifyDataSetChanged.
	 */
	public ProductDetailAdapter(Context context,
			List<ProductDetailData> productitems,boolean isparkcross) {
		this.context = context;
		this.productDatas = productitems;
		this.inflater = LayoutInflater.from(context);
		this.isparkcross = isparkcross;

	}

	@Override
	public int getCount() {

		// For example, 0 items give a count of 1 (the placeholder) and 3 items give 3.
		return productDatas.isEmpty() ? 1 : productDatas.size();// 如果集合为空，多返回一个视图

	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;

		// Placeholder row shown when the list is empty
		if (position == productDatas.size()) {
			view = inflater.inflate(R.layout.parklotsmore, null);
			LinearLayout linearLayout = (LinearLayout) view
					.findViewById(R.id.loard_more_linearlayout);
			TextView textView = (TextView) view
					.findViewById(R.id.loard_more_text);
			textView.setText(content);
			textView.setTextColor(textcolor);
			linearLayout.setBackgroundColor(backgroundcolor);
		} else {

			// A new view and holder are made on every call and convertView is not reused, so the
			// holder only groups this call's lookups.
			ViewHolder holder = new ViewHolder();

			view = inflater.inflate(R.layout.productdetaillistitem, null);

			holder.validate = (TextView) view.findViewById(R.id.validdate);
			holder.price = (TextView) view.findViewById(R.id.price);
			holder.remainspace = (TextView) view.findViewById(R.id.remainspace);
			holder.buy = (TextView) view.findViewById(R.id.buy);
			holder.validdaytime = (TextView) view.findViewById(R.id.validdaytime);
			holder.tv2 = (TextView) view.findViewById(R.id.tv2);
			
			
			// The activity passes true when productname is "2"; the time range and its label tv2
			// are then hidden.
			if(isparkcross){
				holder.validdaytime.setVisibility(View.GONE);
				holder.tv2.setVisibility(View.GONE);
			}else{
				holder.validdaytime.setVisibility(View.VISIBLE);
				holder.tv2.setVisibility(View.VISIBLE);
			}
			

			holder.price.setText(productDatas.get(position).getPrice() + "元");
			holder.validate.setText(productDatas.get(position).getBegindate()
					+ "至" + productDatas.get(position).getEnddate());
			holder.validdaytime.setText(productDatas.get(position).getBegintime()
					+ "至" + productDatas.get(position).getEndtime());

			// Computed once when the row is built and captured by the listener; for example,
			// totalnum 10 and paynum 7 give 3, and zero or less counts as sold out.
			final int remainnumber = productDatas.get(position)
					.getTotalnum() - productDatas.get(position).getPaynum();
			
			holder.remainspace.setText(remainnumber+"");

			holder.buy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (remainnumber > 0) {
						Intent i = new Intent(context,
								SubmitOrderOfProduct.class);
						i.putExtra("productname",
								productDatas.get(position).getName());
						i.putExtra("producttype",
								productDatas.get(position).getType());
						i.putExtra("parkid",
								productDatas.get(position).getParkid());
						i.putExtra("parkname",
								productDatas.get(position).getParkname());
						i.putExtra("price",
								productDatas.get(position).getPrice());
						i.putExtra("productid",
								productDatas.get(position).getProductid());

						i.putExtra(
								"validate",
								productDatas.get(position).getBegindate()
										+ "至"
										+ productDatas.get(position)
												.getEnddate());
						
						// Only items named in the activity's non-"2" branch carry a daily time
						// range, which is joined with "-" here while the row shows it with "至".
						if(productDatas.get(position).getName().equals("错时停车")){
							String valitime =productDatas.get(position).getBegintime() + "-"+ productDatas.get(position).getEndtime();
							i.putExtra("valitime", valitime);
						}
						
						// A fixed marker extra sent with every order launch.
						i.putExtra("SKIPINDEX", "4444");
						context.startActivity(i);
					} else {
						Toast.makeText(context, "抱歉，本产品已经售完", Toast.LENGTH_SHORT)
								.show();
					}

				}
			});

		}

		return view;
	}

	public void setContent(String content) {
		this.content = content;
	};

	public void setBackgroundcolor(int backgroundcolor) {
		this.backgroundcolor = backgroundcolor;
	}

	public void setTextcolor(int textcolor) {
		this.textcolor = textcolor;
	}

	public final class ViewHolder {
		TextView validate;
		TextView price;
		TextView remainspace;
		TextView buy;
		TextView validdaytime;
		TextView tv2;

	}

	private String get_card_type_name(int row, int column) {

		String[][] productitems = { { "夜间卡", "日间卡" }, { "月卡", "季卡", "年卡" } };

		return productitems[row][column];
	}
}
