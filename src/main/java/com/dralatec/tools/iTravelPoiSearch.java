package com.dralatec.tools;

import android.content.Context;
import android.os.Handler;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

/** Searches the parking places around a point; the handler gets what=1 with the List<PoiItem>. */
public class iTravelPoiSearch implements PoiSearch.OnPoiSearchListener {
	private final Context context;
	private final Handler handler;

	public iTravelPoiSearch(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/** Searches within 1 km of point. */
	public void search_by_arround(LatLonPoint point) {
		PoiSearch search = new PoiSearch(context, new PoiSearch.Query("停车场", ""));
		search.setBound(new PoiSearch.SearchBound(point, 1000));
		search.setOnPoiSearchListener(this);
		search.searchPOIAsyn();
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		if (rCode == 0) {
			handler.obtainMessage(1, result.getPois()).sendToTarget();
		}
	}
}
