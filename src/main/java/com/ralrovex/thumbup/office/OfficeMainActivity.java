/*
 * Lists every department, fetched once from the server, and opens OfficeEvent for the tapped one,
 * passing its id under "id". onCreate sets up the title bar, attaches the adapter to
 * officeReseData and then sends a JSONSessionRequest. The success listener appends one
 * OfficeResevation per element of the reply's content array and refreshes the list. Because the
 * fetch runs only in onCreate, coming back from OfficeEvent keeps the list already loaded and does
 * not request it again.
 */
package com.ralrovex.thumbup.office;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrovex.thumbup.R;
import com.ralrovex.thumbup.customview.ProgressHUD;
import com.ralrovex.thumbup.javabean.OfficeResevation;
import com.ralrovex.thumbup.util.ErrorLogUtil;
import com.ralrovex.thumbup.util.JSONSessionRequest;
import com.ralrovex.thumbup.util.LogUtil;
import com.ralrovex.thumbup.util.VolleyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 机构列表
 */

public class OfficeMainActivity extends Activity {//机关事务

    private ListView mlistView;
    private OfficeAdapte adapter;
    /**
     * This list is filled only by the success listener of initoffice, and each batch of appends is
     * followed by notifyDataSetChanged.
     */
    private List<OfficeResevation> officeReseData = new ArrayList<OfficeResevation>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office);//机关事务
        initTitle();
        // initview has to run before initoffice, so the adapter already exists when a reply calls
        // notifyDataSetChanged.
        initview();
        initoffice();
    }

    private void initview() {
        mlistView = (ListView) findViewById(R.id.lv_office_main);
        adapter = new OfficeAdapte(OfficeMainActivity.this, officeReseData);
        mlistView.setAdapter(adapter);
        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//进入事务详情
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(OfficeMainActivity.this, OfficeEvent.class);
                // The key "id" is the one OfficeEvent reads to build its department request.
                intent.putExtra("id", officeReseData.get(position).getId());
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

    private void initoffice() {//获取所有机构

        // The dialog is declared final so the anonymous listeners below can dismiss it.
        final ProgressHUD mProgressHUD = ProgressHUD.show(OfficeMainActivity.this, "", true, false,
                null);

        Uri.Builder uribuild = Uri.parse("http://booking.example/app/dept/findAll").buildUpon();
        LogUtil.logD("url:" + uribuild.toString());

        JSONSessionRequest jsonrequest = new JSONSessionRequest(uribuild.toString(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            LogUtil.logD("office info.\n" + response.toString());
                            // Any state other than "success" writes the reply to the error log and
                            // shows a toast, leaving the list as it was.
                            if (response.optString("state").equals("success")) {
                                JSONArray array = response.optJSONArray("content");
                                // A missing content array makes optJSONArray return null, so
                                // array.length() throws and the catch shows the same error toast.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    OfficeResevation officeRese = new OfficeResevation();
                                    officeRese.setDescription(obj.optString("description"));// 描述
                                    officeRese.setImage(obj.optString("image"));// 图片
                                    officeRese.setId(obj.optString("id"));//id
                                    officeRese.setName(obj.optString("name"));
                                    // optString turns a numeric star into its text form and turns
                                    // a missing key into an empty string, so every field set here
                                    // ends up non-null.
                                    officeRese.setStar(obj.optString("star"));// 星星
                                    officeReseData.add(officeRese);
                                }
                                adapter.notifyDataSetChanged();

                            } else {
                                ErrorLogUtil.memoryErrorFile(response.toString());
                                Toast.makeText(OfficeMainActivity.this, "获取数据出错！",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorLogUtil.memoryErrorFile(response.toString());
                            Toast.makeText(OfficeMainActivity.this, "获取数据出错！",
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Dismissing after the try and catch closes the dialog for success, a
                        // wrong state and a parse failure alike; the error listener dismisses it
                        // on its own.
                        mProgressHUD.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorLogUtil.memoryErrorFile(error.getMessage());
                LogUtil.logD("office fail.\n" + error.getMessage());
                Toast.makeText(OfficeMainActivity.this, "连接服务器失败，请检查网络连接！",
                        Toast.LENGTH_SHORT).show();
                mProgressHUD.dismiss();
            }
        });
        VolleyUtil.getInstance(OfficeMainActivity.this).addToRequestQueue(jsonrequest);
    }
}
