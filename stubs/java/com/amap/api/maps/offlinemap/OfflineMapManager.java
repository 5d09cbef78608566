// Stand-in for the AMap offline map manager (outside SDK): the province/city list and the download states are
// kept in memory for the process; a download is a run of progress reports on the main Looper, nothing is fetched.
// One city downloads at a time: a city asked for meanwhile waits its turn.
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineMapManager {
	// Listener states: -1 error (a failed fetch; nothing is fetched here), 0 downloading, 1 unzipping, 3 paused, 4 done,
	// 7 waiting for the city before it.
	public interface OfflineMapDownloadListener {
		void onDownload(int status, int completeCode, String cityName);
	}

	private static final long STEP_MILLIS = 100;
	private static final List<OfflineMapProvince> PROVINCES = new ArrayList<OfflineMapProvince>();
	private static final Map<OfflineMapCity, Download> RUNNING = new HashMap<OfflineMapCity, Download>();
	private static final List<Download> WAITING = new ArrayList<Download>();

	static {
		province("北京市", "北京市", 68);
		province("青海省", "西宁市", 21, "海东市", 9, "海西蒙古族藏族自治州", 12);
		province("甘肃省", "兰州市", 27, "嘉峪关市", 4, "金昌市", 5, "白银市", 11, "天水市", 14, "武威市", 10,
				"张掖市", 11, "平凉市", 10, "酒泉市", 15, "庆阳市", 13, "定西市", 11, "陇南市", 12,
				"临夏回族自治州", 8, "甘南藏族自治州", 9);
	}

	// Cities with their data size in megabytes.
	private static void province(String name, Object... cities) {
		OfflineMapProvince province = new OfflineMapProvince(name);
		for (int i = 0; i < cities.length; i += 2) {
			province.getCityList().add(new OfflineMapCity((String) cities[i], (Integer) cities[i + 1] * 1000000L));
		}
		PROVINCES.add(province);
	}

	private final OfflineMapDownloadListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
		this.listener = listener;
	}

	public List<OfflineMapProvince> getOfflineMapProvinceList() {
		return PROVINCES;
	}

	// Cities whose download runs, waits or was paused or stopped before the end.
	public List<OfflineMapCity> getDownloadingCityList() {
		List<OfflineMapCity> list = new ArrayList<OfflineMapCity>();
		for (OfflineMapProvince province : PROVINCES) {
			for (OfflineMapCity city : province.getCityList()) {
				if (RUNNING.containsKey(city) || waiting(city) != null || (city.progress > 0 && city.progress < 200)) {
					list.add(city);
				}
			}
		}
		return list;
	}

	// Starts or resumes a city's download, or puts it in the queue while another city downloads;
	// a name matches the city it begins ("兰州" is 兰州市). A name that matches no city is an invalid argument.
	public void downloadByCityName(final String cityName) throws AMapException {
		final OfflineMapCity city = find(cityName);
		if (city == null) {
			throw new AMapException();
		} else if (city.progress >= 200) {
			handler.post(() -> listener.onDownload(4, 100, city.getCity()));
		} else if (RUNNING.isEmpty()) {
			WAITING.remove(waiting(city));
			new Download(city).start();
		} else if (!RUNNING.containsKey(city) && waiting(city) == null) {
			Download download = new Download(city);
			WAITING.add(download);
			city.setState(7);
			download.report(7);
		}
	}

	// The data held here has a single version, so there is never an update.
	public boolean updateOfflineCityByName(String cityName) throws AMapException {
		return false;
	}

	public void pause() {
		for (Download download : new ArrayList<Download>(RUNNING.values())) {
			download.cancel(3);
			download.report(3);
		}
	}

	public void stop() {
		for (Download download : new ArrayList<Download>(RUNNING.values())) {
			download.cancel(3);
		}
		for (Download download : WAITING) {
			download.city.setState(3);
		}
		WAITING.clear();
	}

	public void remove(String cityName) {
		OfflineMapCity city = find(cityName);
		if (city != null) {
			if (RUNNING.containsKey(city)) {
				RUNNING.get(city).cancel(0);
				next();
			}
			WAITING.remove(waiting(city));
			city.progress = 0;
			city.setState(0);
		}
	}

	private static Download waiting(OfflineMapCity city) {
		for (Download download : WAITING) {
			if (download.city == city) {
				return download;
			}
		}
		return null;
	}

	// The first city in the queue starts when the one before it ends.
	private static void next() {
		if (!WAITING.isEmpty()) {
			WAITING.remove(0).start();
		}
	}

	private static OfflineMapCity find(String cityName) {
		for (OfflineMapProvince province : PROVINCES) {
			for (OfflineMapCity city : province.getCityList()) {
				if (city.getCity().startsWith(cityName)) {
					return city;
				}
			}
		}
		return null;
	}

	// One step every STEP_MILLIS: download 10% at a time, then unzip in two halves, then done.
	private final class Download implements Runnable {
		private final OfflineMapCity city;

		Download(OfflineMapCity city) {
			this.city = city;
		}

		void start() {
			RUNNING.put(city, this);
			city.setState(0);
			handler.postDelayed(this, STEP_MILLIS);
		}

		@Override
		public void run() {
			if (city.progress < 100) {
				city.progress += 10;
				city.setState(0);
			} else if (city.progress < 200) {
				city.progress += 50;
				city.setState(1);
			} else {
				RUNNING.remove(city);
				city.setState(4);
				report(4);
				next();
				return;
			}
			report(city.getState());
			handler.postDelayed(this, STEP_MILLIS);
		}

		void report(int status) {
			final int completeCode = city.getcompleteCode();
			handler.post(() -> listener.onDownload(status, completeCode, city.getCity()));
		}

		void cancel(int state) {
			handler.removeCallbacks(this);
			RUNNING.remove(city);
			city.setState(state);
		}
	}
}
