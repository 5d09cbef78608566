/*
 * Binds parks to rows of shake_item, showing name, address, free spaces or an offline mark, and
 * distance. A row's button asks AMapNavi for a driving route from the user's position to that
 * park, with this adapter as the listener. On success it opens NaviActivity with activityindex 4
 * and unregisters itself. On failure it only shows a toast with the error code.
 */
package com.dralatec.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviLatLng;
import com.dralatec.itravel.R;
import com.dralatec.tools.Park;

import java.util.ArrayList;
import java.util.List;

// Rows of the parks found by shaking; a row's button navigates there from the user's position
public class ShakeAdapter extends BaseAdapter implements AMapNaviListener {
	private Context context;
	/**
	 * Kept as given and read directly by getCount and getView, so it must not be null.
	 */
	private List<Park> parks;

	public ShakeAdapter(Context context, List<Park> parks) {
		this.context = context;
		this.parks = parks;
	}

	@Override
	public int getCount() {
		return parks.size();
	}

	@Override
	public Object getItem(int position) {
		return parks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// A new row and holder are created only when no recycled view comes in. The holder
			// stored as the tag saves repeating the findViewById lookups.
			convertView = LayoutInflater.from(context).inflate(R.layout.shake_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.shake_item_name);
			holder.address = (TextView) convertView.findViewById(R.id.shake_item_address);
			holder.space = (TextView) convertView.findViewById(R.id.shake_item_space);
			holder.distance = (TextView) convertView.findViewById(R.id.shake_item_distance);
			holder.navi = (Button) convertView.findViewById(R.id.shake_item_navi);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Park park = parks.get(position);
		holder.name.setText(park.getParkname());
		holder.address.setText(park.getParkaddress());
		// Parks that are not joined have no live space count, so their row shows the not-networked
		// text instead.
		if (park.isIsjoin()) {
			holder.space.setText("剩余车位:" + park.getRemainspace());
		} else {
			holder.space.setText("未联网");
		}
		double distance = park.getCurrentdistance();
		// Below 1000 m the distance is cut to whole metres, so 850.7 shows as "850m". From 1000 m
		// on it is shown in kilometres with two decimals, so 1234 shows as "1.23km".
		if (distance < 1000) {
			holder.distance.setText((int) distance + "m");
		} else {
			holder.distance.setText(String.format("%.2fkm", distance / 1000));
		}
		// The click listener is set on every bind, so a reused row's button always refers to the
		// park at the current position.
		holder.navi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// region/tradecircle hold the user's latitude/longitude
				ArrayList<NaviLatLng> start = new ArrayList<NaviLatLng>();
				// Both fields must hold numbers, because Double.parseDouble throws otherwise.
				start.add(new NaviLatLng(Double.parseDouble(park.getRegion()),
						Double.parseDouble(park.getTradecircle())));
				ArrayList<NaviLatLng> end = new ArrayList<NaviLatLng>();
				end.add(new NaviLatLng(park.getLatitude(), park.getLongitude()));
				// The adapter registers before requesting the route so that it receives that
				// request's success or failure callback.
				AMapNavi.getInstance(context).setAMapNaviListener(ShakeAdapter.this);
				// The null is the waypoint list, so the route runs straight from start to end.
				AMapNavi.getInstance(context).calculateDriveRoute(start, end, null,
						AMapNavi.DrivingDefault);
			}
		});
		return convertView;
	}

	public void removelistener() {
		AMapNavi.getInstance(context).removeAMapNaviListener(this);
	}

	@Override
	public void onCalculateRouteSuccess() {
		Intent intent = new Intent(context, NaviActivity.class);
		Bundle bundle = new Bundle();
		// Because 4 is not 0, back in NaviActivity only finishes and returns here instead of
		// opening the home tab.
		bundle.putInt("activityindex", 4);
		intent.putExtras(bundle);
		context.startActivity(intent);
		removelistener();
	}

	@Override
	public void onCalculateRouteFailure(int errorInfo) {
		// The error code from AMapNavi is appended to the failure text.
		Toast.makeText(context, context.getResources().getString(R.string.planroutefailure)
				+ errorInfo, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The remaining callbacks are unused and exist only because AMapNaviListener requires them.
	 */
	@Override
	public void onArriveDestination() {
	}

	@Override
	public void onArrivedWayPoint(int wayID) {
	}

	@Override
	public void onEndEmulatorNavi() {
	}

	@Override
	public void onGetNavigationText(int type, String text) {
	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo naviinfo) {
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onStartNavi(int type) {
	}

	@Override
	public void onTrafficStatusUpdate() {
	}

	/**
	 * Row views looked up once at inflation and kept as the row's tag.
	 */
	final class ViewHolder {
		TextView name;
		TextView address;
		TextView space;
		TextView distance;
		Button navi;
	}
}
