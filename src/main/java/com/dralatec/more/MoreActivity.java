/*
 * Lists activity models: an auto-scrolling banner, built from image and link URL lists passed in
 * the intent, sits above a grid filled from a server reply. initview wires the views, starts the
 * banner and posts the request; the handler parses the reply into ActivityData items and sets a
 * new GridViewAdapter over them. Tapping a grid cell opens ActivActivity with that model's id.
 * Both the back button and the system back key return to HomeTabActivity, tagged with the my
 * string resource.
 */
package com.dralatec.more;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dralatec.itravel.HomeTabActivity;
import com.dralatec.itravel.R;
import com.dralatec.tools.Constant;
import com.dralatec.tools.FunctionSource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MoreActivity extends Activity {

    private GridView gridview;
    private GridViewAdapter gridadapter;
    private List<ActivityData> activitydatas;
    private ViewFlow mViewFlow;
    private CircleFlowIndicator mFlowIndicator;
    private Resources res;
    private TextView toptitle;
    /**
     * Both lists are replaced in initview by the intent's extras, so these empty lists are not
     * what the banner uses.
     */
    private ArrayList<String> imageUrlList = new ArrayList<String>();
    private ArrayList<String> linkUrlArray = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);
        initview();
    }

    private void initview() {
        res = getResources();
        Intent intent = getIntent();
        // The intent must carry the "imageurl" list: initBanner calls size() on it, which fails if
        // the extra is absent.
        imageUrlList = intent.getStringArrayListExtra("imageurl");
        linkUrlArray = intent.getStringArrayListExtra("htmlurl");
        findViewById(R.id.back).setVisibility(View.VISIBLE);
        toptitle = (TextView) findViewById(R.id.toptitle);
        toptitle.setText(res.getString(R.string.activitys));
        mViewFlow = (ViewFlow) findViewById(R.id.viewflow);
        mFlowIndicator = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
        gridview = (GridView) findViewById(R.id.gridview);
        activitydatas = new ArrayList<ActivityData>();
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MoreActivity.this, ActivActivity.class);
                // The numeric model id is passed as a string, which ActivActivity reads back with
                // getStringExtra("id").
                startActivity(intent.putExtra("id", activitydatas.get(position).getId() + ""));
            }
        });
        initBanner(imageUrlList);
        Constant.VersionName = FunctionSource.getversionName(this.getApplicationContext());
        // No parameters are posted; the reply comes back through myhandler_activity.
        FunctionSource.PostData("http://app.itravelserver.example:8000/get_activity_json/", null, myhandler_activity);
    }

    /**
     * Only what 200 is parsed; a network error shows a toast and other codes are ignored. Items
     * are added only when result is "1", and a new adapter is then set over the filled list.
     */
    Handler myhandler_activity = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == Constant.NETWORK_ERROR)
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
            else if (msg.what == 200) {
                JSONTokener jsonParser = new JSONTokener(msg.obj.toString());
                try {
                    JSONObject response_data = (JSONObject) jsonParser.nextValue();
                    String result = response_data.getString("result");
                    if (result.equals("1")) {
                        JSONArray array = new JSONArray(response_data.getString("aty_model_data"));
                        for (int i = 0; i < array.length(); i++) {
                            ActivityData actData = new ActivityData();
                            actData.setMaintitle(array.getJSONObject(i).getString("pname"));
                            actData.setTitleimage("http://app.itravelserver.example:8000/" + array.getJSONObject(i).getString("img"));
                            // A missing or non-numeric id throws JSONException, which skips the
                            // adapter creation below, so the grid stays empty.
                            actData.setId(array.getJSONObject(i).getInt("id"));
                            activitydatas.add(actData);
                        }
                        gridadapter = new GridViewAdapter(getApplicationContext(), activitydatas);
                        gridview.setAdapter(gridadapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    // Initialize the transition banner  
    private void initBanner(ArrayList<String> imageUrlList) {
        mViewFlow.setAdapter(new ImagePagerAdapter(this, imageUrlList, linkUrlArray, null).setInfiniteLoop(true));
        mViewFlow.setmSideBuffer(imageUrlList.size()); // Actual number of images
        mViewFlow.setFlowIndicator(mFlowIndicator);
        mViewFlow.setTimeSpan(4500);
        // Starting at a large multiple of the image count (3 images give position 3000) leaves
        // many positions before it, so the looping banner can also be scrolled backwards.
        mViewFlow.setSelection(imageUrlList.size() * 1000); // Set the initial position
        mViewFlow.startAutoFlowTimer(); // Start automatic playback  

    }

    /**
     * Returns by starting HomeTabActivity tagged with the my string and finishing; unlike
     * onBackPressed it adds no CLEAR_TOP flag.
     */
    public void back(View v) {
        Intent intent = new Intent(getApplicationContext(), HomeTabActivity.class);
        startActivity(intent.putExtra("tag", getResources().getString(R.string.my)));
        finish();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), HomeTabActivity.class);
        // CLEAR_TOP brings an existing HomeTabActivity in the task to the front and closes the
        // activities above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent.putExtra("tag", getResources().getString(R.string.my)));
        finish();
    }
}
