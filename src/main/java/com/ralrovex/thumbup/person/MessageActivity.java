/*
 * Feedback screen where the user types a suggestion and taps the submit text in the title bar. The
 * tap checks that the trimmed text is 5 to 500 characters long before commit posts it. commit
 * shows a progress overlay and sends a form POST with the text and current user id through the
 * shared Volley queue. A "success" state toasts thanks and closes the screen; any other state,
 * unparsable JSON or network error is logged to the error file and toasted as a failure.
 */
package com.ralrovex.thumbup.person;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MessageActivity extends Activity {

    private EditText messageText;
    private TextView adviceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commit);
        this.initTitle();
        this.init();
    }

    private void init() {
        messageText = (EditText) findViewById(R.id.edt_search_message);
        adviceView = (TextView) findViewById(R.id.tv_search_main);
        adviceView.setText("意见或建议");
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.title_tv);
        title.setText("意见建议");
        ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
        TextView tv_commit = (TextView) findViewById(R.id.right_tv);
        tv_commit.setText("提交");
        tv_commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = messageText.getText().toString().trim();
                // Both bounds are inclusive: 5 or 500 characters pass, while 4 or 501 show the
                // hint toast and nothing is sent.
                if (content == null || content.length() < 5 || content.length() > 500) {
                    Toast.makeText(MessageActivity.this, "请输入意见或建议(5-500)", Toast.LENGTH_SHORT).show();
                } else {
                    commit();
                }
            }
        });
        backImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void commit() {
        // The HUD is final so both callbacks can reach it, and every path through either listener
        // ends by dismissing it.
        final ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true, false, null);
        Uri.Builder uriBuild = Uri.parse("http://campus-server.example/app/advice/add").buildUpon();
        StringRequest strRequest = new StringRequest(Request.Method.POST, uriBuild.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    LogUtil.logD("提交 info.\n" + response);
                    JSONObject json = new JSONObject(response);
                    // optString returns a default instead of throwing, so a response without a
                    // "state" field is treated as a failure.
                    if (!json.optString("state").equals("success")) {
                        ErrorLogUtil.memoryErrorFile(response);
                        Toast.makeText(MessageActivity.this, "提交失败！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MessageActivity.this, "非常感谢您的意见或建议，我们会尽快处理。", Toast.LENGTH_SHORT).show();
                        // Closing only on success leaves the typed text on screen after a failure,
                        // so the user can submit again.
                        MessageActivity.this.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure logs the raw response, just like a non-success state.
                    ErrorLogUtil.memoryErrorFile(response);
                    Toast.makeText(MessageActivity.this, "提交失败！", Toast.LENGTH_SHORT).show();
                }
                mProgressHUD.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorLogUtil.memoryErrorFile(error.getMessage());
                LogUtil.logD("提交 fail.\n" + error.getMessage());
                Toast.makeText(MessageActivity.this, "提交失败！", Toast.LENGTH_SHORT).show();
                mProgressHUD.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("content", messageText.getText().toString());
                // The user id is read from a shared static field, so the request carries whatever
                // value it holds when the body is built.
                params.put("createdby", Constants.userid);
                return params;
            }
        };
        VolleyUtil.getInstance(this).addToRequestQueue(strRequest);
    }
}
