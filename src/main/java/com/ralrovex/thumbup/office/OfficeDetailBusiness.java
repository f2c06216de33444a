/*
 * Lists the businesses linked to one teacher, named by the "teacher" intent extra, in a grid, and
 * opens OfficeDetail with the id of the item tapped. Each onResume clears the grid and calls
 * getOfficeDetailBusiness, so the list reloads on first show and on every return from
 * OfficeDetail. A successful reply copies the teacher's fields into the static Constants, draws
 * the header through initData, and appends one grid item per business entry. initView must run in
 * onCreate before onResume, because onResume notifies the adapter that initView creates.
 */
package com.ralrovex.thumbup.office;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralrovex.thumbup.R;
import com.ralrovex.thumbup.customview.ProgressHUD;
import com.ralrovex.thumbup.util.Constants;
import com.ralrovex.thumbup.util.ErrorLogUtil;
import com.ralrovex.thumbup.util.LogUtil;
import com.ralrovex.thumbup.util.VolleyUtil;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfficeDetailBusiness extends Activity {
    private static final String TAG = OfficeDetailBusiness.class.getSimpleName();
    private ProgressHUD mProgressHUD;
    private Intent intent;
    private ImageView imagestatus, imaghead;
    private ImageView star1, star2, star3, star4, star5;
    private TextView textname,textstar;
    private int count;
    private OfficeDetailBusinessAdapte offDatadapter;
    private GridView fGridView;
    /**
     * The last request sent, kept so that the next reload can cancel it.
     */
    private StringRequest strRequest;
    /**
     * Backs the grid. It is only ever cleared or appended to, and each change is followed by
     * notifyDataSetChanged.
     */
    private List<OfficeDetailBusinessModel.ContentEntity.BusinessEntity> data = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.officedetail_business);
        initView();
        initTitle();


    }

    @Override
    protected void onResume() {
        super.onResume();
        data.clear();
        offDatadapter.notifyDataSetChanged();
        getOfficeDetailBusiness();
    }

    private void initView() {
        fGridView = (GridView) findViewById(R.id.business_gridview);
        offDatadapter = new OfficeDetailBusinessAdapte(OfficeDetailBusiness.this, data);
        fGridView.setAdapter(offDatadapter);

        fGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OfficeDetailBusiness.this, OfficeDetail.class);
                // The adapter shows data in the same order, so position indexes data.
                intent.putExtra("ID", data.get(position).getId());

                startActivity(intent);
            }
        });
    }

    /**
     * Fetches the teacher and their businesses using the "teacher" extra and the user id as
     * createdby.
     */
    private void getOfficeDetailBusiness() {
        // a request still pending from the last return is dropped with its progress dialog
        if (strRequest != null) {
            // Volley delivers no callback for a cancelled request, so the old dialog is dismissed
            // here or it would stay on screen.
            strRequest.cancel();
            mProgressHUD.dismiss();
        }
        // Each load stores its dialog in the field, and every branch of both callbacks dismisses
        // it.
        mProgressHUD = ProgressHUD.show(OfficeDetailBusiness.this, "", true, false, null);
        intent = getIntent();
        String teacher = intent.getStringExtra("teacher");
        Uri.Builder uriBuild = Uri.parse("http://office.campus.example/app/qrcode/business").buildUpon();
        uriBuild.appendQueryParameter("teacher", teacher);
        uriBuild.appendQueryParameter("createdby", Constants.userid);
        LogUtil.logD("url:" + uriBuild.toString());
        strRequest = new StringRequest(Request.Method.GET, uriBuild.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            LogUtil.logD("initdetail info.\n" + response);
                            JSONObject respon = new JSONObject(response);
                            // On state "success" the teacher is stored and the businesses
                            // appended; any other state saves the raw reply to the error file and
                            // shows a toast.
                            if (respon.optString("state").equals("success")) {

                                OfficeDetailBusinessModel.ContentEntity.UserEntity model = new OfficeDetailBusinessModel.ContentEntity.UserEntity();
                                model.setRealname(respon.optJSONObject("content").optJSONObject("user")
                                        .optString("realname"));

                                JSONObject content = respon.optJSONObject("content");
                                count = content.optInt("count");
                                JSONObject user = content.optJSONObject("user");
                                Constants.teachername = user.optString("realname");
                                Constants.teacherstar = user.optString("star");
                                Constants.teacherstatus = user.optString("state");
                                Constants.teacheravatar = user.optString("image");
                                Constants.id = user.optString("id");
                                // Both Constants.id and Constants.teacherid take the user's id
                                // here. OfficeDetail overwrites them with the business id and
                                // teacher id when it loads.
                                Constants.teacherid = user.optString("id");
                                // The header is drawn before the business array is read, so it
                                // still shows if the array turns out to be missing.
                                initData();
                                JSONObject object = respon.optJSONObject("content");
                                Log.e(TAG, "object---++++-->" + object);
                                // If the reply has no business array, optJSONArray returns null
                                // and array.length() throws. That ends in the catch branch with
                                // its toast, and the header drawn by initData stays.
                                JSONArray array = object.optJSONArray("business");
                                Log.e(TAG, "object---++++-->" + array);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    OfficeDetailBusinessModel.ContentEntity.BusinessEntity business =
                                            new OfficeDetailBusinessModel.ContentEntity.BusinessEntity();
                                    business.setTitle(obj.optString("title"));
                                    business.setCountnum(obj.optInt("countnum"));
                                    business.setId(obj.optString("id"));
                                    data.add(business);
                                }
                                offDatadapter.notifyDataSetChanged();
                                mProgressHUD.dismiss();
                            } else {
                                ErrorLogUtil.memoryErrorFile(response);
                                Toast.makeText(OfficeDetailBusiness.this, "网络错误，请检查您的 网络连接5！", Toast.LENGTH_SHORT).show();
                                mProgressHUD.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorLogUtil.memoryErrorFile(response);
                            Toast.makeText(OfficeDetailBusiness.this, "该老师尚未关联业务！！", Toast.LENGTH_SHORT).show();
                            mProgressHUD.dismiss();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorLogUtil.memoryErrorFile(error.getMessage());
                LogUtil.logD("initdetail fail.\n" + error.getMessage());
                Toast.makeText(OfficeDetailBusiness.this, "网络错误，请检查您的 网络连接！", Toast.LENGTH_SHORT).show();
                mProgressHUD.dismiss();

            }
        }

        );
        VolleyUtil.getInstance(OfficeDetailBusiness.this).
                addToRequestQueue(strRequest);

    }

    /**
     * Binds the teacher header from Constants: name, avatar, filled stars and status image.
     */
    private void initData() {
        imaghead = (ImageView) findViewById(R.id.image_office_detail);
        star1 = (ImageView) findViewById(R.id.image_office_detail_star1);
        star2 = (ImageView) findViewById(R.id.image_office_detail_star2);
        star3 = (ImageView) findViewById(R.id.image_office_detail_star3);
        star4 = (ImageView) findViewById(R.id.image_office_detail_star4);
        star5 = (ImageView) findViewById(R.id.image_office_detail_star5);
        textname = (TextView) findViewById(R.id.tv_office_detail_teacher);
        textname.setText("负责老师：" + Constants.teachername);

        BitmapUtils mBitmapUtils = new BitmapUtils(OfficeDetailBusiness.this);
        mBitmapUtils.display(imaghead, "http://office.campus.example/upload/teacher/" + Constants.teacheravatar);

        imagestatus = (ImageView) findViewById(R.id.image_office_detail_status);
        // For rating N, only the first N stars are set to xing_1 and the rest keep their current
        // images. For example, "2" fills star1 and star2 and leaves star3 to star5 unchanged; "0"
        // or any other value sets none.
        if (!Constants.teacherstar.equals("0")) {
            if (Constants.teacherstar.equals("1")) {
                star1.setImageResource(R.drawable.xing_1);
            } else if (Constants.teacherstar.equals("2")) {
                star1.setImageResource(R.drawable.xing_1);
                star2.setImageResource(R.drawable.xing_1);
            } else if (Constants.teacherstar.equals("3")) {
                star1.setImageResource(R.drawable.xing_1);
                star2.setImageResource(R.drawable.xing_1);
                star3.setImageResource(R.drawable.xing_1);
            } else if (Constants.teacherstar.equals("4")) {
                star1.setImageResource(R.drawable.xing_1);
                star2.setImageResource(R.drawable.xing_1);
                star3.setImageResource(R.drawable.xing_1);
                star4.setImageResource(R.drawable.xing_1);
            } else if (Constants.teacherstar.equals("5")) {
                star1.setImageResource(R.drawable.xing_1);
                star2.setImageResource(R.drawable.xing_1);
                star3.setImageResource(R.drawable.xing_1);
                star4.setImageResource(R.drawable.xing_1);
                star5.setImageResource(R.drawable.xing_1);
            }
        }

        // Status "1" shows zaig, while "3", "4" and "2" show lig. Any other value keeps the
        // current image.
        if (Constants.teacherstatus.equals("1")) {  //在岗
            imagestatus.setImageResource(R.drawable.zaig);
        } else if (Constants.teacherstatus.equals("3")) {
            imagestatus.setImageResource(R.drawable.lig);
        } else if (Constants.teacherstatus.equals("4")) {
            imagestatus.setImageResource(R.drawable.lig);
        } else if (Constants.teacherstatus.equals("2")) {
            imagestatus.setImageResource(R.drawable.lig);
        }
    }


    /**
     * Sets the title text and makes the back image finish this activity.
     */
    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.title_tv);
        title.setText("业务选择");
        ImageView imageView = (ImageView) findViewById(R.id.title_back_img);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OfficeDetailBusiness.this.finish();
            }
        });

    }
}
