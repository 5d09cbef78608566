/*
 * Shows the activities of one model, whose id arrives in the launching intent's "id" extra, as a
 * list that grows page by page. The first request posts only that id; each tap on the footer posts
 * the id with a start index and a page length. Both kinds of reply land in the same handler, which
 * appends the parsed items to the shared activities list and advances currenttotal. The server's
 * total then decides whether the footer offers more, is marked finished, or is taken off. Tapping
 * a row opens that activity's page URL in a web view activity.
 */
package com.dralatec.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dralatec.itravel.R;
import com.dralatec.tools.Constant;
import com.dralatec.tools.CustomProgressDialog;
import com.dralatec.tools.FunctionSource;
import com.dralatec.tools.Para;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ActivActivity extends Activity {

    private ListView activlistview;
    private ListAdapter mylistadapter;
    LinearLayout footerParent;
    private TextView noact, footer;
    /**
     * Backing list of the adapter; items are only ever appended, so row positions stay the same as
     * more pages arrive.
     */
    private List<Activities> activities;
    CustomProgressDialog progressdialog;
    private String modelid;
    /**
     * total is the server's count of all activities for the model; currenttotal counts the items
     * received so far and doubles as the start index of the next page request.
     */
    private int total, currenttotal = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activ_activity);
        initview();

    }

    private void initview() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100);
        params.gravity = Gravity.CENTER;
        // The footer is inflated once and kept; the handler adds it to or removes it from the list
        // as paging requires.
        footerParent = (LinearLayout) LayoutInflater.from(
                this.getApplicationContext()).inflate(R.layout.footer, null);
        footer = (TextView) footerParent.findViewById(R.id.footercontent);
        // Clicking the footer loads the next page of activities
        footerParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                footer.setText("加载中...");
                footer.setTextColor(getResources().getColor(R.color.normalfontcolor));
                // The start index is the number of items already held, so with 5 items loaded the
                // next request asks for up to five items starting at index 5.
                int startindex = currenttotal, partlength = 5;
                List<Para> paras = new ArrayList<Para>();
                paras.add(new Para("id", modelid));
                paras.add(new Para("startindex", "" + startindex));
                paras.add(new Para("partlength", "" + partlength));
                // A fresh dialog replaces the field, so the handler's cancel closes the dialog
                // shown for this request.
                progressdialog = CustomProgressDialog.createDialog(ActivActivity.this);
                progressdialog.show();
                // The version name in the shared Constant is refreshed before every post, as in
                // the initial request below.
                Constant.VersionName = FunctionSource.getversionName(getApplicationContext());
                FunctionSource.PostData("http://app.itravelserver.example:8000/get_activity_json_item/", paras, myhandler);
            }
        });
        noact = (TextView) this.findViewById(R.id.noact);
        progressdialog = CustomProgressDialog.createDialog(this);
        this.findViewById(R.id.back).setVisibility(View.VISIBLE);
        activlistview = (ListView) ActivActivity.this.findViewById(R.id.activitylist);
        activities = new ArrayList<Activities>();
        modelid = getIntent().getStringExtra("id");
        activlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the list size belong to the footer row, which has its own
                // click listener, so they are ignored here.
                if (position >= activities.size())
                    return;
                Intent intent = new Intent(ActivActivity.this, BaseWebViewActivity.class);
                startActivity(intent.putExtra("url", activities.get(position).getUrl()));
            }
        });
        // The first request carries no startindex or partlength, so the size of the first page is
        // left to the server.
        List<Para> paras = new ArrayList<Para>();
        paras.add(new Para("id", modelid));
        Constant.VersionName = FunctionSource.getversionName(getApplicationContext());
        FunctionSource.PostData("http://app.itravelserver.example:8000/get_activity_json_item/", paras, myhandler);
        // The reply is delivered through myhandler, which cancels this dialog.
        progressdialog.show();
    }

    public void back(View v) {
        finish();
    }

    /**
     * Receives the replies of both the initial and the paging requests. NETWORK_ERROR only closes
     * the dialog; every other what value is handled as a reply whose obj is JSON text.
     */
    Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == Constant.NETWORK_ERROR) {
                if (progressdialog != null) {
                    progressdialog.cancel();
                }
            } else {
                if (progressdialog != null) {
                    progressdialog.cancel();
                }
                JSONTokener jsonParser = new JSONTokener(msg.obj.toString());
                try {
                    JSONObject response_data = (JSONObject) jsonParser.nextValue();
                    String result = response_data.getString("result");
                    Log.v("activ_log", msg.obj.toString());
                    // Any result other than "0" is handled as success; "0" shows the no-data
                    // message instead.
                    if (!result.equals("0")) {
                        total = response_data.getInt("total");
                        JSONArray array = new JSONArray(response_data.getString("activity_item_data"));
                        if (array.length() > 0) {
                            noact.setVisibility(View.GONE);
                        } else {
                            noact.setVisibility(View.GONE);
                        }
                        for (int i = 0; i < array.length(); i++) {
                            Activities act = new Activities();
                            act.setTitle(array.getJSONObject(i).getString("pname"));
                            act.setDate(array.getJSONObject(i).getString("pdatetime"));
                            // Image paths come back relative and are prefixed with the server
                            // root.
                            act.setImagetitle("http://app.itravelserver.example:8000/" + array.getJSONObject(i).getString("img"));
                            // Server-created pages carry a relative URL
                            if (array.getJSONObject(i).getString("pCreate").equals("1"))
                                act.setUrl("http://app.itravelserver.example:8000/" + array.getJSONObject(i).getString("htmlURL"));
                            else
                                act.setUrl(array.getJSONObject(i).getString("htmlURL"));
                            activities.add(act);
                        }
                        // The adapter is created on the first successful reply only; later pages
                        // reuse it over the same list.
                        if (mylistadapter == null)
                            mylistadapter = new ListAdapter(getApplicationContext(), activities);

                        currenttotal += array.length();
                        Log.v("activ_log", currenttotal + "");
                        // With a total under 4 the footer is removed, though the branch below adds
                        // it back while currenttotal is still below total.
                        if (total < 4)
                            activlistview.removeFooterView(footerParent);
                        // Example: with total 7 and a first reply of 5 items, currenttotal becomes
                        // 5, so the footer asks for more; a tap then fetches from index 5, a reply
                        // of 2 items brings currenttotal to 7, and the footer is marked fully
                        // loaded and made unclickable.
                        if (currenttotal < total) {
                            footer.setText("加载更多");
                            footer.setTextColor(getResources().getColor(R.color.toplayoutbg));
                            // The footer is added only when the list has none, so later pages do
                            // not stack footers.
                            if (activlistview.getFooterViewsCount() == 0)
                                activlistview.addFooterView(footerParent);
                        } else if (currenttotal == total) {
                            footer.setText("已全部加载完");
                            footerParent.setClickable(false);
                        }
                        mylistadapter.notifyDataSetChanged();
                        // The adapter is set again after every page, after any footer change made
                        // above.
                        activlistview.setAdapter(mylistadapter);
                    } else {
                        noact.setVisibility(View.VISIBLE);
                        noact.setText("没有获取到活动数据，请重试");
                    }

                } catch (JSONException e) {
                    // Parse failures are only logged; the dialog is already closed, so the list
                    // stays as it was.
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics session reporting, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
