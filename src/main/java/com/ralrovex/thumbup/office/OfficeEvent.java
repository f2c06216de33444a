/*
 * Shows the businesses of one department in a grid and opens a detail screen for the tapped entry.
 * The department id arrives as the "id" extra, which OfficeMainActivity sets. Each onResume
 * empties the shared list, cancels any request still pending and asks the server for that
 * department's businesses with Volley. Each element of the reply's content array becomes an
 * OfficeGidJb appended to the list the OfficeGridAdapter reads, and the progress dialog is
 * dismissed on a good reply, an error state, a parse failure or a network error.
 */
package com.ralrovex.thumbup.office;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralrovex.thumbup.R;
import com.ralrovex.thumbup.customview.ProgressHUD;
import com.ralrovex.thumbup.util.ErrorLogUtil;
import com.ralrovex.thumbup.util.LogUtil;
import com.ralrovex.thumbup.util.VolleyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfficeEvent extends Activity {

    private GridView gridoffice;//事务
    private OfficeGridAdapter adapter;
    /**
     * The adapter keeps this same list object, so appending here and then calling
     * notifyDataSetChanged is enough to redraw the grid.
     */
    private List<OfficeGidJb> listData = new ArrayList<OfficeGidJb>();
    private Intent intent;
    /**
     * Holds the dialog of the latest request so that initdept can dismiss it when it cancels that
     * request.
     */
    private ProgressHUD mProgressHUD;
    private StringRequest strrequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_dept);
        initTitle();
        // Both setup steps must finish in onCreate, because onResume, which runs after onCreate,
        // calls notifyDataSetChanged on the adapter that initview creates.
        initview();
    }

    private void initview() {
        gridoffice = (GridView) findViewById(R.id.gv_office);
        adapter = new OfficeGridAdapter(listData, OfficeEvent.this);
        gridoffice.setAdapter(adapter);

        gridoffice.setOnItemClickListener(new AdapterView.OnItemClickListener() {//详情
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(OfficeEvent.this, OfficeDetail.class);
                // The tapped item's id is passed under the uppercase key "ID", which is a
                // different key from the lowercase "id" this screen reads.
                intent.putExtra("ID", listData.get(position).getId());
                startActivity(intent);
            }
        });
    }

    private void initTitle() {
        TextView tv = (TextView) findViewById(R.id.title_tv);
        tv.setText("校机关业务预约");
        ImageView img = (ImageView) findViewById(R.id.title_back_img);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing before the fetch keeps the list from filling twice: without it, every return to
        // this screen would append the same items again.
        listData.clear();
        adapter.notifyDataSetChanged();
        initdept();
    }

    private void initdept() {//部门
        // Reassigned on every onResume: a request still pending from the last one is dropped
        // with its progress dialog, so only the current reply fills the list.
        if (strrequest != null) {
            strrequest.cancel();
            mProgressHUD.dismiss();
        }
        mProgressHUD = ProgressHUD.show(OfficeEvent.this, "", true, false,
                null);

        intent = getIntent();
        String urlid = intent.getStringExtra("id");
        // The department id goes both into the path and into the deptId query parameter; for id 7
        // the path ends in /findByDeptId/7 and the query is deptId=7.
        Uri.Builder uribuild = Uri.parse("http://booking.example/app/business/findByDeptId/" + urlid).buildUpon();
        uribuild.appendQueryParameter("deptId", urlid);//部门Id
        LogUtil.logD("url-----++++----->:" + uribuild.toString());

        strrequest = new StringRequest(Method.GET, uribuild.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            LogUtil.logD("initdept info.\n" + response);
                            JSONObject respon = new JSONObject(response);
                            // Only the state "success" fills the list. Any other state writes the
                            // raw reply to the error log, shows a toast and leaves the list empty.
                            if (respon.optString("state").equals("success")) {
                                // If content is absent or not an array, optJSONArray returns null
                                // and array.length() throws; the catch below then gives the same
                                // toast as a failed state.
                                JSONArray array = respon.optJSONArray("content");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    OfficeGidJb gidjb = new OfficeGidJb();
                                    gidjb.setTitle(obj.optString("title"));
                                    // countnum is read as a string, so the grid adapter decides
                                    // its color by comparing the text with "0".
                                    gidjb.setCountnum(obj.optString("countnum"));
                                    gidjb.setId(obj.optString("id"));
                                    listData.add(gidjb);
                                }
                                adapter.notifyDataSetChanged();
                                mProgressHUD.dismiss();
                            } else {
                                ErrorLogUtil.memoryErrorFile(response);
                                Toast.makeText(OfficeEvent.this, "获取数据出错！",
                                        Toast.LENGTH_SHORT).show();
                                mProgressHUD.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorLogUtil.memoryErrorFile(response);
                            Toast.makeText(OfficeEvent.this, "获取数据出错！",
                                    Toast.LENGTH_SHORT).show();
                            mProgressHUD.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorLogUtil.memoryErrorFile(error.getMessage());
                LogUtil.logD("initdept fail.\n" + error.getMessage());
                Toast.makeText(OfficeEvent.this, "连接服务器失败，请检查您的 网络连接！",
                        Toast.LENGTH_SHORT).show();
                mProgressHUD.dismiss();
            }
        });
        // The request is only enqueued here; its listeners run later on a reply, after initdept
        // and onResume have returned.
        VolleyUtil.getInstance(OfficeEvent.this).addToRequestQueue(strrequest);
    }
}
