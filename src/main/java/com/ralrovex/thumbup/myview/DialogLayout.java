/*
 * Builds a reservation dialog body from the my_dialog layout, fills it from one Hall in a list,
 * and sends a reservation when its order button is tapped. The constructor inflates the view and
 * finds its text views. setData fills the text and attaches the button listeners, so it must run
 * before the buttons do anything. getView hands the view to the caller. Cancel dismisses the
 * AlertDialog. Order dismisses it and posts the hall id and Constants.userid to the queue service
 * through Volley, showing a progress HUD until the reply or error arrives and then a toast with
 * the outcome.
 */
package com.ralrovex.thumbup.myview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralrovex.thumbup.R;
import com.ralrovex.thumbup.customview.ProgressHUD;
import com.ralrovex.thumbup.hall.Hall;
import com.ralrovex.thumbup.util.Constants;
import com.ralrovex.thumbup.util.LogUtil;
import com.ralrovex.thumbup.util.VolleyUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DialogLayout {
    private View view;
    private AlertDialog alertDialog;

    private TextView title, description, contentTitle, attntionNum, cancelBtn,
            orderBtn;
    private Context context;

    /**
     * The context is cast to Activity during init, so a non-Activity Context throws
     * ClassCastException here.
     */
    public DialogLayout(Context context, AlertDialog alertDialog) {
        this.alertDialog = alertDialog;
        this.context = context;
        init();
    }

    private void init() {
        // Inflated with a null root, so the layout parameters on my_dialog's root view are not
        // applied here.
        view = ((Activity) context).getLayoutInflater().inflate(
                R.layout.my_dialog, null);
        initWidget();
    }

    private void initWidget() {

        title = (TextView) view.findViewById(R.id.title_mydialog);
        description = (TextView) view.findViewById(R.id.content1_mydialog);
        contentTitle = (TextView) view.findViewById(R.id.content2_mydialog);
        attntionNum = (TextView) view.findViewById(R.id.attention_num_mydialog);
        cancelBtn = (TextView) view.findViewById(R.id.cancel_mydialog);
        orderBtn = (TextView) view.findViewById(R.id.order_mydialog);

    }

    /*
     * 显示数据
     */
    public void setData(int position, List<Hall> hallData) {
        // position must be a valid index into hallData, since every lookup below calls
        // hallData.get(position).
        title.setText(hallData.get(position).getTitle());
        attntionNum.setText("当前" + hallData.get(position).getQueueCounter()
                + "人等待");
        // start and end bracket the count inside the message. For a queue count of 12 the text is
        // 当前12人等待, start is 2 (the length of 当前) and end is 2 + 2 = 4, so only 12 turns red.
        int start = "当前".length();
        int end = start
                + (new StringBuilder(
                        String.valueOf(hallData.get(position).getQueueCounter()))
                        .toString()).length();
        SpannableStringBuilder style = new SpannableStringBuilder("当前"
                + hallData.get(position).getQueueCounter() + "人等待");// 实例化要显示的字符串
        // SPAN_EXCLUSIVE_EXCLUSIVE stops the red from spreading to text inserted at either edge of
        // the number.
        style.setSpan(new ForegroundColorSpan(Color.RED), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置指定位置文字的颜色
        attntionNum.setText(style);
        description.setText(hallData.get(position).getDescription());
        contentTitle.setText(hallData.get(position).getTitle());

        // Each button gets its own listener with the same position and list, and onClick tells the
        // buttons apart by comparing the clicked view with the stored fields.
        cancelBtn.setOnClickListener(new myListener(position, hallData));
        orderBtn.setOnClickListener(new myListener(position, hallData));

    }

    public View getView() {
        return view;
    }

    class myListener implements View.OnClickListener {

        private int position;
        private List<Hall> hallData;

        public myListener(int position, List<Hall> hallData) {
            this.position = position;
            this.hallData = hallData;
        }

        @Override
        public void onClick(View v) {
            if (v == cancelBtn) {

                alertDialog.dismiss();

            } else if (v == orderBtn) {

                alertDialog.dismiss();
                // Constants.userid is read when the button is clicked, not when setData ran.
                HallResevation(hallData.get(position).getId(),
                        Constants.userid);
            }

        }

    }

    /**
     * 实现预约功能，向服务器发送预约数据
     */
    public void HallResevation(final String id, final String createby) {
        // The HUD is dismissed at the end of both the success and the error listener, including
        // after a JSON parse failure.
        final ProgressHUD mProgressHUD = ProgressHUD.show(context, "",
                true, false, null);
        Uri.Builder uriBuild = Uri.parse("http://queue-service.example/app/queue/addOne")
                .buildUpon();
        // The POST body comes from getParams below, which Volley sends form-encoded.
        StringRequest strRequest = new StringRequest(Request.Method.POST,
                uriBuild.toString(), new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            LogUtil.logD("resevation info.\n" + response);
                            JSONObject respon = new JSONObject(response);
                            // Only a state of success counts as booked. A missing state gives an
                            // empty string from optString and falls into the failure branch.
                            if (respon.optString("state").equals("success")) {
                                Toast.makeText(context, "预约成功！",
                                        Toast.LENGTH_SHORT).show();
                                alertDialog.dismiss();
                            } else {
                                // Codes 403 and 404 show the server's content text. Any other
                                // code, including a missing one, shows the generic failure toast.
                                String code = respon.optString("code");
                                // 如果此时中心提交失败
                                if (code.equals("403")) {
                                    Toast.makeText(context, respon.optString("content"),
                                            Toast.LENGTH_SHORT).show();

                                } else if (code.equals("404")) {
                                    Toast.makeText(context, respon.optString("content"),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, "预约失败！",
                                            Toast.LENGTH_SHORT).show();
                                }

                            }
                        } catch (Exception e) {
                            // Malformed JSON lands here and gets the same failure toast.
                            e.printStackTrace();
                            Toast.makeText(context, "预约失败！", Toast.LENGTH_SHORT)
                                    .show();
                        }
                        mProgressHUD.dismiss();
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.logD("resevation fail.\n" + error.getMessage());
                Toast.makeText(context, "连接服务器失败，请检查网络连接！",
                        Toast.LENGTH_SHORT).show();
                mProgressHUD.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The keys businessid and createdby carry the hall id and user id passed to
                // HallResevation.
                params.put("businessid", id);
                params.put("createdby", createby);
                return params;
            }

        };
        // This sets a 10-second initial timeout, one retry and a backoff multiplier of 1.0. Volley
        // adds timeout × multiplier before retrying, so the retry waits 20 seconds.
        strRequest
                .setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
        // Volley delivers both callbacks on the main thread, which the Toast and dismiss calls
        // need.
        VolleyUtil.getInstance(context).addToRequestQueue(strRequest);

    }

}
