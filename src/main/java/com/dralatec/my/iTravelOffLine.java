/*
 * Shows an expandable list whose first row is a province-wide group and whose remaining rows are
 * that province's cities, and drives their offline map downloads through OfflineMapManager. init
 * builds city_list from the manager, and the adapter, the Handler and onDownload all read and
 * change that same list before calling notifyDataSetChanged. The adapter is given the Handler,
 * whose messages 1 to 3 update one row, start every city or pause every city. onDownload gets
 * progress from the manager, updates the matching row, saves every row's state code to the
 * "statues" preferences keyed by row name and starts the next waiting city. Expanding the group
 * reloads states from those preferences; collapsing it or pressing back writes them.
 */
package com.dralatec.my;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.dralatec.itravel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the manager's download listener in init, so onDownload receives the status,
 * progress and city name of whichever city the manager is working on.
 */
public class iTravelOffLine extends Activity implements OfflineMapManager.OfflineMapDownloadListener {
    private OfflineMapManager offlineMapManager = null;// 地图下载管理类
    private List<OfflineMapCity> provinceCities;
    private List<iTravelOffLineItemData> city_list;// 城市列表，二级列表
    private ExpandableListView lv;// 父级列表
    private Resources res;// 资源
    private TextView tvTitle;
    private iTravelOffLineAdapter iAdapter;
    /**
     * Last status handled by onDownload; -100 differs from every status code handled here, so the
     * first callback always takes the full update path.
     */
    private int memory_statues = -100;
    /**
     * Row of the city last reported by onDownload; if a reported name matches no row, the previous
     * value is kept.
     */
    private int index = 0;
    /**
     * Reset by message 2 to the number of rows already in state 4, then raised by one for each
     * completion reported to onDownload.
     */
    private int success_number = 0; // 下载完成的数量
    /**
     * Created along with the activity, so messages run on the UI thread, where changing city_list
     * and notifying the adapter is allowed.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // 下载第二级列表中某个item
            if (msg.what == 1) {
                // 改变某个item的下载状态
                city_list.get(msg.arg1).setState(msg.arg2);
                city_list.get(msg.arg1).setStatues((String) msg.obj);
            }

            // 全部下载
            if (msg.what == 2) {
                // The string "null" marks that no city has been chosen yet; the first row that is
                // not finished replaces it.
                success_number = 0;// 已下载完成的city数量
                String cityname = "null";
                // Putting the group row in state 7 makes getstatues and onDownload choose the
                // running labels for the city rows.
                city_list.get(0).setStatues("暂停");
                city_list.get(0).setState(7);
                // Row 0 is the group row, so cities start at 1. Example: with 3 of 10 cities in
                // state 4, success_number ends at 3, the other 7 become state 7, and the first of
                // them is the one whose download starts.
                for (int i = 1; i < city_list.size(); i++) {
                    if (city_list.get(i).getState() != 4) {
                        city_list.get(i).setStatues("等待下载");
                        city_list.get(i).setState(7);
                        if ("null".equals(cityname)) {
                            cityname = city_list.get(i).getName();
                        }
                    } else if (city_list.get(i).getState() == 4) {
                        city_list.get(i).setStatues("已下载");
                        city_list.get(i).setState(4);
                        success_number++;
                    }

                    else if (city_list.get(i).getState() == -1) {
                        city_list.get(i).setState(-1);
                        city_list.get(i).setStatues("等待下载");
                        offlineMapManager.remove(city_list.get(i).getName());

                    }
                }
                try {
                    // Only the chosen city is started here; each other row in state 7 is started
                    // in turn by startNextWaitingDownload when the previous one finishes, fails or
                    // pauses.
                    offlineMapManager.downloadByCityName(cityname);
                } catch (AMapException e) {
                    e.printStackTrace();

                }

                iAdapter.notifyDataSetChanged();
            }

            // 全部暂停
            if (msg.what == 3) {
                // Pausing everything stops the manager and moves only rows in state 7 to state 3;
                // rows in other states keep their state.
                city_list.get(0).setState(3);
                city_list.get(0).setStatues("继续");
                offlineMapManager.stop();
                for (int i = 1; i < city_list.size(); i++) {
                    if (city_list.get(i).getState() == 7) {
                        city_list.get(i).setStatues("继续下载");
                        city_list.get(i).setState(3);
                    }

                    else if (city_list.get(i).getState() == 4) {
                        city_list.get(i).setStatues("已下载");
                        city_list.get(i).setState(4);
                    }

                    else if (city_list.get(i).getState() == -1) {
                        city_list.get(i).setState(-1);
                        city_list.get(i).setStatues("下载失败");
                        offlineMapManager.remove(city_list.get(i).getName());
                    }

                }

                iAdapter.notifyDataSetChanged();
            }

            // 当有分组被下载的时候，点击二级item的统一提示
            if (msg.what == 4) {
                // Messages 4 and 5 only log and change no state.
                Log.v("TAG", "the item is clicked when the province downing ");
            }
            // 已下载完成
            if (msg.what == 5) {
                Log.v("TAG", "game over");

            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // init must run before addlistener, because the listeners are attached to lv, which init
        // looks up.
        setContentView(R.layout.offline_map);
        // 初始化控件，设置监听器
        init();
        addlistener();

    }

    private void init() {
        res = getResources();
        // 列表
        lv = (ExpandableListView) findViewById(R.id.offline_list);
        tvTitle = (TextView) findViewById(R.id.toptitle);
        findViewById(R.id.back).setVisibility(View.VISIBLE);
        tvTitle.setText(res
                .getString(R.string.str_my_setting_downLoadMap_title));
        // 离线地图下载管理类
        offlineMapManager = new OfflineMapManager(getApplicationContext(), this);
        // 城市列表
        city_list = new ArrayList<iTravelOffLineItemData>();
        // 初始化所有的城市
        provinceCities = offlineMapManager.getOfflineMapProvinceList().get(2)
                .getCityList();
        // 第一级是个分组，即全部下载的分组
        iTravelOffLineItemData data = new iTravelOffLineItemData();
        // The group row always sits at index 0 of city_list; every city loop in this class starts
        // at 1 because of that.
        data.setName("甘肃省");
        data.setSize(offlineMapManager.getOfflineMapProvinceList().get(2)
                .getSize());
        city_list.add(data);

        // Each city row copies name, progress, size and state from the manager; getstatues later
        // replaces the state with the saved value.
        for (int i = 0; i < provinceCities.size(); i++) {
            iTravelOffLineItemData iData = new iTravelOffLineItemData(); //新建成员做属性赋值
            iData.setName(provinceCities.get(i).getCity()); //从下载管理类得到城市名称
            iData.setCompletecode(provinceCities.get(i).getcompleteCode());//完成的进度
            iData.setSize(provinceCities.get(i).getSize());//整个文件大小
            iData.setState(provinceCities.get(i).getState());//状态
            city_list.add(iData);
        }

        // The adapter gets the same list and the Handler, so row changes made here or there show
        // after notifyDataSetChanged.
        iAdapter = new iTravelOffLineAdapter(this, offlineMapManager,
                city_list, handler);
        lv.setAdapter(iAdapter);

    }

    private void addlistener() {
        // Expanding reloads saved states into the rows; collapsing saves the current ones.
        lv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                getstatues();

            }
        });

        lv.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {

                savestatues();
            }
        });
    }

    /**
     * Reads each row's saved code, using 0 when the name has no key yet, then sets label, colours
     * and progress-bar visibility from it. For codes 3 and 7 a city's label depends on the group
     * row. Example: a city saved as 7 shows the waiting label when the group is also 7, and the
     * pause label otherwise.
     */
    private void getstatues() {

        SharedPreferences mySharedPreferences = iTravelOffLine.this
                .getSharedPreferences("statues", Activity.MODE_PRIVATE);
        // 第一栏全部下载
        city_list.get(0).setState(
                mySharedPreferences.getInt(city_list.get(0).getName(), 0));
        // The group row handles only codes 0, 3, 4 and 7; any other code leaves its visuals
        // unchanged.
        switch (city_list.get(0).getState()) {
            case 0:// 未下载
                city_list.get(0).setStatues("下载");
                city_list.get(0).setBackgroundcolor(R.drawable.offlinemap_statues_backgroud_pause);
                city_list.get(0).setTextcolor(R.color.register);
                city_list.get(0).setProgressbar_visible(true);
                break;
            case 3:// 暂停
                city_list.get(0).setStatues("继续");
                city_list.get(0).setBackgroundcolor(R.drawable.offlinemap_statues_backgroud_pause);
                city_list.get(0).setTextcolor(R.color.register);
                city_list.get(0).setProgressbar_visible(true);
                break;
            case 4:// 已经下载
                city_list.get(0).setStatues("已下载");
                city_list.get(0).setProgressbar_visible(false);

                city_list.get(0).setBackgroundcolor(R.drawable.offlinemap_statues_backgroud_done);
                city_list.get(0).setTextcolor(R.color.downloardsuccess);
                break;

            case 7:// 等待下载，下载中
                city_list.get(0).setStatues("暂停");
                city_list.get(0).setBackgroundcolor(R.drawable.offlinemap_statues_backgroud_pause);
                city_list.get(0).setTextcolor(R.color.register);
                city_list.get(0).setProgressbar_visible(true);
                break;
            default:
                break;
        }

        // 后面的列表
        for (int i = 1; i < city_list.size(); i++) {
            // The group row was restored first, and that is required because cases 3 and 7 below
            // read its state.
            city_list.get(i).setState(
                    mySharedPreferences.getInt(city_list.get(i).getName(), 0));
            switch (city_list.get(i).getState()) {
                case -1:// 下载失败
                    city_list.get(i).setStatues("下载失败");
                    city_list.get(i).setBackgroundcolor(
                            R.drawable.offlinemap_statues_backgroud_failed);
                    city_list.get(i).setTextcolor(R.color.appred);
                    city_list.get(i).setProgressbar_visible(true);
                    break;
                case 0:// 未下载
                    city_list.get(i).setStatues("下载");
                    city_list.get(i)
                            .setBackgroundcolor(R.drawable.offlinemap_statues_backgroud_pause);
                    city_list.get(i).setTextcolor(R.color.register);
                    city_list.get(i).setProgressbar_visible(true);
                    break;
                case 1:// 下载完成 后解压
                    city_list.get(i).setStatues("正在解压");
                    city_list.get(i)
                            .setBackgroundcolor(R.drawable.offlinemap_statues_backgroud_pause);
                    city_list.get(i).setTextcolor(R.color.register);
                    city_list.get(i).setProgressbar_visible(true);
                    break;
                case 3:// 暂停
                    if (city_list.get(0).getState() == 3) {
                        city_list.get(i).setStatues("继续下载");
                        city_list.get(i).setBackgroundcolor(
                                R.drawable.offlinemap_statues_backgroud_pause);
                        city_list.get(i).setTextcolor(R.color.register);
                        city_list.get(i).setProgressbar_visible(true);
                    } else {
                        city_list.get(i).setStatues("继续");
                        city_list.get(i).setBackgroundcolor(
                                R.drawable.offlinemap_statues_backgroud_pause);
                        city_list.get(i).setTextcolor(R.color.register);
                        city_list.get(i).setProgressbar_visible(true);
                    }
                    break;

                case 4:// 已经下载
                    city_list.get(i).setStatues("已下载");
                    city_list.get(i).setProgressbar_visible(false);
                    city_list.get(i).setBackgroundcolor(
                            R.drawable.offlinemap_statues_backgroud_done);
                    city_list.get(i).setTextcolor(R.color.downloardsuccess);
                    break;
                case 7:// 等待下载，下载中
                    if (city_list.get(0).getState() == 7) {
                        city_list.get(i).setStatues("等待下载");
                        city_list.get(i).setBackgroundcolor(
                                R.drawable.offlinemap_statues_backgroud_pause);
                        city_list.get(i).setTextcolor(R.color.register);
                        city_list.get(i).setProgressbar_visible(true);
                    } else {
                        city_list.get(i).setStatues("暂停");
                        city_list.get(i).setBackgroundcolor(
                                R.drawable.offlinemap_statues_backgroud_pause);
                        city_list.get(i).setTextcolor(R.color.register);
                        city_list.get(i).setProgressbar_visible(true);
                    }
                    break;
                default:
                    break;
            }

        }

        iAdapter.notifyDataSetChanged();
    }

    /**
     * Writes every row, including the group row, keyed by its name; rows sharing a name overwrite
     * each other's entry. commit writes synchronously before returning.
     */
    private void savestatues() {
        SharedPreferences mySharedPreferences = iTravelOffLine.this
                .getSharedPreferences("statues", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();

        for (int i = 0; i < city_list.size(); i++) {
            editor.putInt(city_list.get(i).getName(), city_list.get(i)
                    .getState());
        }
        editor.commit();

    }

    /**
     * 返回按钮事件
     * 
     * @param v
     */
    public void back(View v) {
        // States are saved before finishing so getstatues can restore them on the next visit.
        savestatues();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDownload(int statues, int completeCode, String cityname) {

        // Row visuals and saved state change only when the status differs from the last one
        // handled or the city differs from the row at index; repeated callbacks with the same
        // status reach only the progress update at the end.
        if (statues - memory_statues != 0 || !cityname.equals(city_list.get(index).getName())) {
            memory_statues = statues;
            // Looks up the reported city by name, which also lets the group row match if its name
            // is reported.
            for (int i = 0; i < city_list.size(); i++) {

                if (cityname.equals(city_list.get(i).getName())) {
                    index = i;
                    break;
                }
            }
            // 用来识别暂停，默认是0，这里写7是代表等待下载
            if (statues == 0) {
                statues = 7;
            }
            city_list.get(index).setState(statues);
            // Each state change is saved right away, so states survive even if the activity is
            // left without collapsing or pressing back.
            savestatues();
            switch (city_list.get(index).getState()) {
                case -1:// 下载失败
                    city_list.get(index).setStatues("下载失败");
                    city_list.get(index).setBackgroundcolor(
                            R.drawable.offlinemap_statues_backgroud_failed);
                    city_list.get(index).setTextcolor(R.color.appred);
                    city_list.get(index).setProgressbar_visible(true);
                    iAdapter.notifyDataSetChanged();
                    // After a failure the next city in state 7 is started.
                    startNextWaitingDownload();
                    break;
                case 1:// 下载完成 后解压
                    city_list.get(index).setStatues("正在解压");
                    city_list.get(index)
                            .setBackgroundcolor(R.drawable.offlinemap_statues_backgroud_pause);
                    city_list.get(index).setTextcolor(R.color.register);
                    city_list.get(index).setProgressbar_visible(true);
                    break;

                case 3:// 暂停
                    // With the group paused the row gets the group-pause label, otherwise the
                    // single-pause label; in both cases the progress bar is hidden.
                    if (city_list.get(0).getState() == 3) {
                        city_list.get(index).setStatues("继续下载");
                        city_list.get(index).setBackgroundcolor(
                                R.drawable.offlinemap_statues_backgroud_pause);
                        city_list.get(index).setTextcolor(R.color.register);
                        city_list.get(index).setProgressbar_visible(false);
                    } else {

                        city_list.get(index).setStatues("继续");
                        city_list.get(index).setBackgroundcolor(
                                R.drawable.offlinemap_statues_backgroud_pause);
                        city_list.get(index).setTextcolor(R.color.register);
                        city_list.get(index).setProgressbar_visible(false);
                    }

                    iAdapter.notifyDataSetChanged();
                    startNextWaitingDownload();
                    break;
                case 4:// 已经下载
                    city_list.get(index).setProgressbar_visible(false);
                    city_list.get(index).setStatues("已下载");
                    city_list.get(index).setBackgroundcolor(
                            R.drawable.offlinemap_statues_backgroud_done);
                    city_list.get(index).setTextcolor(R.color.downloardsuccess);
                    iAdapter.notifyDataSetChanged();
                    // Completions are counted here; once the counter reaches 14, the group row is
                    // also shown as downloaded.
                    success_number++;
                    // 全部下载
                    if (success_number == 14) {
                        city_list.get(0).setState(4);
                        city_list.get(0).setStatues("已下载");
                        city_list.get(0).setBackgroundcolor(
                                R.drawable.offlinemap_statues_backgroud_done);
                        city_list.get(0).setTextcolor(R.color.downloardsuccess);
                        iAdapter.notifyDataSetChanged();
                    }
                    startNextWaitingDownload();
                    break;
                case 7:// 等待下载，下载中
                    // While the group is in state 7 the row is labelled as downloading, otherwise
                    // as paused.
                    if (city_list.get(0).getState() == 7) {
                        city_list.get(index).setStatues("正在下载");
                        city_list.get(index).setBackgroundcolor(
                                R.drawable.offlinemap_statues_backgroud_pause);
                        city_list.get(index).setTextcolor(R.color.register);
                        city_list.get(index).setProgressbar_visible(true);
                    } else {
                        city_list.get(index).setStatues("暂停");
                        city_list.get(index).setBackgroundcolor(
                                R.drawable.offlinemap_statues_backgroud_pause);
                        city_list.get(index).setTextcolor(R.color.register);
                        city_list.get(index).setProgressbar_visible(true);
                    }
                    break;
                default:
                    break;
            }
        }

        // During status 1 the code is raised by 100, e.g. 60 becomes 160, so this stage's values
        // are kept apart from ordinary progress values.
        if (statues == 1) {
            completeCode = completeCode + 100;
        }
        // Progress is stored on every callback, even when the status update above was skipped.
        city_list.get(index).setCompletecode(completeCode);

        iAdapter.notifyDataSetChanged();

    }

    // 找到第一个等待下载的城市并开始下载
    private void startNextWaitingDownload() {
        // Skips the group row and starts only the first city in state 7, stopping the manager
        // first. On an AMapException the error is only logged and the row stays in state 7.
        for (int i = 1; i < city_list.size(); i++) {
            if (city_list.get(i).getState() == 7) {
                try {
                    Log.v("TAG", "the city name" + city_list.get(i).getName());
                    offlineMapManager.stop();
                    offlineMapManager.downloadByCityName(city_list.get(i)
                            .getName());
                } catch (AMapException e) {
                    Log.e("TAG", "error");
                    e.printStackTrace();
                }
                break;
            }
        }
    }

}
