/*
 * Shows the signed-in user's profile screen using values held in static fields of Constants:
 * nickname and avatar, a five-slot star rating, up to two labels with a popup that lists all of
 * them, and a three-row menu. onCreate builds the title bar and the fixed views once, while
 * onStart reloads the nickname and avatar each time the screen becomes visible. The menu's update
 * row goes through Update() to a prompt dialog and then a progress dialog. Both dialogs are held
 * in mDialog and shown by showProcessDialog, and DownloadHelper then fetches the package. The
 * logout button clears login state and returns to Login, and onStop and onBackPressed close any
 * dialog or popup still open.
 */
package com.ralrovex.thumbup.person;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovex.thumbup.Login;
import com.ralrovex.thumbup.MainActivity;
import com.ralrovex.thumbup.R;
import com.ralrovex.thumbup.customview.LabelShowView;
import com.ralrovex.thumbup.customview.XCFlowLayout;
import com.ralrovex.thumbup.javabean.CommentLabelInfo;
import com.ralrovex.thumbup.util.CircleImageView;
import com.ralrovex.thumbup.util.Constants;
import com.ralrovex.thumbup.util.DownloadHelper;
import com.ralrovex.thumbup.util.LogUtil;
import com.ralrovex.thumbup.util.Util;
import com.ralrovex.thumbup.util.VolleyUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads all user data from static fields of Constants rather than from its Intent, so it expects
 * those fields to be set before it starts.
 */
public class PersonActivity extends Activity {
    /**
     * Row that receives the star images built in initview.
     */
    private LinearLayout ll_user_star;
    /**
     * Flow layout on the main screen that holds at most two labels.
     */
    private XCFlowLayout xcf_label;
    /**
     * Opens the popup of all labels. It is hidden when there are two or fewer labels, since the
     * main area already shows them all.
     */
    private ImageView iv_open_more;

    private ListView mListView;
    private Button buttonout;
    /**
     * Holds whichever update dialog is showing, first the prompt and then the download progress
     * dialog. showProcessDialog sets it, and the dialog's buttons null it when they dismiss it.
     */
    private Dialog mDialog;
    private RelativeLayout headLayout;
    /**
     * Rebuilt on each tap of iv_open_more and kept so that onStop and onBackPressed can dismiss
     * it.
     */
    private PopupWindow LaberShowPopupWindow;
    /**
     * Assigned in onStart rather than onCreate, so showAvatar can only run after that assignment.
     */
    private CircleImageView AvatarImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        initTitle();
        initview();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AvatarImage = (CircleImageView) findViewById(R.id.avatar_headimg_main);
        TextView nicknameTv = (TextView) findViewById(R.id.textView1);
        // Reloaded on every start, so a nickname or avatar changed on another screen, such as
        // ResivePerson, appears on return.
        nicknameTv.setText(Constants.nickname);

        showAvatar();
        LogUtil.logD("onStart--->");
        LogUtil.logD("getAvatar1()--->");
    }

    private void showAvatar() {


        String imageUrl;
        // An empty userimage means the URL in Constants.avatar is used. Otherwise the file name is
        // appended to the upload directory URL, so "a.jpg" gives a URL ending in "/student/a.jpg".
        if (Constants.userimage.isEmpty()) {
            imageUrl = Constants.avatar;
        } else {
            imageUrl = "http://uploads.example/home/upload/student/" + Constants.userimage;
        }
        // The same placeholder is shown while the image loads and after a failed load.
        AvatarImage.setDefaultImageResId(R.drawable.tx_yuan);
        AvatarImage.setErrorImageResId(R.drawable.tx_yuan);
        // Volley's shared ImageLoader fetches the image asynchronously and fills the view when it
        // arrives.
        AvatarImage.setImageUrl(imageUrl, VolleyUtil.getInstance(PersonActivity.this).getImageLoader());
        LogUtil.logD("http://uploads.example/home/upload/student/" + Constants.userimage);

    }
    /**
     * Returns the text after the last slash, so "dir/x.apk" gives "x.apk". With no slash,
     * lastIndexOf returns -1 and the whole path comes back.
     */
    public String getFileName(String path) {
        int index = path.lastIndexOf("/");
        return path.substring(index + 1);
    }
    private void initview() {
        ll_user_star = (LinearLayout) findViewById(R.id.ll_user_star);
        // Each star is a square xing_with pixels wide and high, spaced by xing_margin_left. One
        // params object is shared by every star view.
        android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.xing_with), getResources().getDimensionPixelOffset(R.dimen.xing_with));
        lp.leftMargin = getResources().getDimensionPixelOffset(R.dimen.xing_margin_left);
        int i;
        // Adds Constants.star filled stars, then 5 minus that many empty ones, so a rating of 3
        // gives three filled and two empty. A rating above 5 adds no empty stars and more than
        // five filled ones.
        for (i = 0; i < Constants.star; i++) {
            ImageView iv = new ImageView(this);
            iv.setImageResource(R.drawable.xing_1);
            ll_user_star.addView(iv, lp);
            LogUtil.logD("添加星星1了2131361808");
        }

        for (i = 0; i < 5 - Constants.star; i++) {
            ImageView iv = new ImageView(this);
            iv.setImageResource(R.drawable.xing_2);
            ll_user_star.addView(iv, lp);
            LogUtil.logD("添加星星2了2131361808");
        }
        xcf_label = (XCFlowLayout) findViewById(R.id.xcf_label);
        LinearLayout.LayoutParams lpXcf = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lpXcf.setMargins(getResources().getDimensionPixelOffset(R.dimen.label_margin_left_right), getResources()
                .getDimensionPixelOffset(R.dimen.label_margin_top), getResources()
                .getDimensionPixelOffset(R.dimen.label_margin_left_right), 0);

        LogUtil.logD("Constants.labelList.size() = " + Constants.labelList.size());
        // min caps the count at two, so only the first two labels appear here and only cases 0 and
        // 1 of the switch are reached. An empty list adds nothing.
        for (i = 0; i < min(Constants.labelList.size()); i++) {
            CommentLabelInfo info = Constants.labelList.get(i);

            LabelShowView ls = new LabelShowView(this, info);

            // The label style cycles through four pairs of background and text colour, chosen by
            // position.
            switch (i % 4) {
                case 0:
                    ls.setShow(R.drawable.label_1_bg, getResources().getColor(R.color.label_1_text));
                    break;
                case 1:
                    ls.setShow(R.drawable.label_2_bg, getResources().getColor(R.color.label_2_text));
                    break;
                case 2:
                    ls.setShow(R.drawable.label_3_bg, getResources().getColor(R.color.label_3_text));
                    break;
                case 3:
                    ls.setShow(R.drawable.label_4_bg, getResources().getColor(R.color.label_4_text));
                    break;
            }
            ls.setLayoutParams(lpXcf);

            ls.setPadding(getResources().getDimensionPixelOffset(R.dimen.label_left), getResources()
                    .getDimensionPixelOffset(R.dimen.label_top), getResources().getDimensionPixelOffset(
                    R.dimen.label_left), getResources().getDimensionPixelOffset(R.dimen.label_top));
            xcf_label.addView(ls);
        }

        iv_open_more = (ImageView) findViewById(R.id.iv_open_more);
        iv_open_more.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                initLaberShowPopupWindow();//显示popupWindow
            }
        });
        // With two or fewer labels the main area already shows every one, so the expand icon is
        // hidden.
        if (Constants.labelList.size() <= 2) {
            iv_open_more.setVisibility(View.GONE);
        }

        headLayout = (RelativeLayout) findViewById(R.id.rl_main_person);
        headLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the profile header opens ResivePerson.
                Intent intent = new Intent(PersonActivity.this, ResivePerson.class);
                startActivity(intent);

            }
        });
        headLayout = (RelativeLayout) findViewById(R.id.rl_main_person);
        headLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonActivity.this, ResivePerson.class);
                startActivity(intent);


            }
        });


        buttonout = (Button) findViewById(R.id.btn_person);
        buttonout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logout runs in this order: clear the flag, start Login, close MainActivity
                // through its static instance, clear userid, then finish this activity.
                Util.putBoolean("isSelfLogin", false, PersonActivity.this);
                Intent intent = new Intent(PersonActivity.this, Login.class);
                startActivity(intent);
                // Skips the finish when no MainActivity instance is recorded.
                if (MainActivity.instance != null) {
                    MainActivity.instance.finish();
                }
                Constants.userid = null;
                finish();
            }
        });


        mListView = (ListView) findViewById(R.id.lv_main_person);
        List<Map<String, Object>> data = getData();
        // SimpleAdapter binds each map's "title" string and "image" drawable id to the row's text
        // view and image view.
        SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.itemperson,
                new String[]{"title", "image"},
                new int[]{R.id.tv_check_update, R.id.img_person_message});
        // The header and footer shift positions by one. The header is position 0, the three rows
        // from getData are 1 to 3, and the footer is 4, which falls to the default case.
        mListView.addHeaderView(View.inflate(this, R.layout.line_view, null));
        mListView.addFooterView(View.inflate(this, R.layout.line_view, null));
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 1:
                        startActivity(new Intent(PersonActivity.this, MessageActivity.class));
                        break;
                    case 2:
                        // Missing version info and an up-to-date version each end with a toast.
                        // Only an available update reaches Update().
                        if (Constants.versionInfo == null) {
                            Toast.makeText(PersonActivity.this, "没有检测到版本信息，请退出重新登录", Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        }
                        if (!Constants.versionInfo.isUpdate()) {
                            Toast.makeText(PersonActivity.this, "已是最新版本，无需升级", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        Update();
                        break;

                    case 3:
                        startActivity(new Intent(PersonActivity.this, AboutActivity.class));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Sets the alpha of the whole activity window: 0.5 while the label popup is open and 1 after
     * it closes. The dim-behind flag is added again on every call.
     */
    public void backgroundAlpha(float bgAlpha) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    private void initLaberShowPopupWindow() {
        LogUtil.logD("111");
        // A new popup and fresh label views are built on every tap.
        LaberShowPopupWindow = new PopupWindow(PersonActivity.this);
        View view = View.inflate(PersonActivity.this, R.layout.popup_laben_show, null);
        intlabelPopupView(view);
        LaberShowPopupWindow.setContentView(view);
        LaberShowPopupWindow.setWidth(LayoutParams.WRAP_CONTENT);
        LaberShowPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        LaberShowPopupWindow.setOutsideTouchable(true);//设置点击屏幕其它地方弹出框消失
        LaberShowPopupWindow.setFocusable(true);//如果不设置，就是按 返回键才会消失，而不是点击周边消失

        LaberShowPopupWindow.setAnimationStyle(R.style.mypopupwindow_anim_style);

        // A background drawable is needed for the popup to receive outside touches and dismiss
        // itself. Using transparent leaves the popup's own layout as the visible surface.
        LaberShowPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        // Dismissal by any route, whether an outside tap, the back key or onStop, restores full
        // window brightness.
        LaberShowPopupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        // Centred in the window, after which the activity behind it is dimmed.
        LaberShowPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        backgroundAlpha(0.5f);
    }

    private void intlabelPopupView(View view) {
        XCFlowLayout xcf_label_more = (XCFlowLayout) view.findViewById(R.id.xcf_label_more);
        LinearLayout.LayoutParams lpXcf = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lpXcf.setMargins(getResources().getDimensionPixelOffset(R.dimen.label_margin_left_right), getResources()
                .getDimensionPixelOffset(R.dimen.label_margin_top), getResources()
                .getDimensionPixelOffset(R.dimen.label_margin_left_right), 0);

        LogUtil.logD("Constants.labelList.size() = " + Constants.labelList.size());
        // Unlike the main area, this lists every label in one fixed style.
        for (int i = 0; i < Constants.labelList.size(); i++) {
            CommentLabelInfo info = Constants.labelList.get(i);
            LogUtil.logD("Constants.labelList.size()+i = " + Constants.labelList.size() + i);
            LabelShowView ls = new LabelShowView(this, info);

            ls.setShow(R.drawable.label_2_bg, getResources().getColor(R.color.register));
            ls.setLayoutParams(lpXcf);

            ls.setPadding(getResources().getDimensionPixelOffset(R.dimen.label_left), getResources()
                    .getDimensionPixelOffset(R.dimen.label_top), getResources().getDimensionPixelOffset(
                    R.dimen.label_left), getResources().getDimensionPixelOffset(R.dimen.label_top));

            xcf_label_more.addView(ls);
        }
    }

    /**
     * Examples: 5 gives 2, 2 gives 2, 1 gives 1 and 0 gives 0.
     */
    private int min(int size) {
        return size >= 2 ? 2 : size;//选择最多显示标签数量2
    }

    private void Update() {
        // Repeats the caller's checks, so Update() returns quietly when no update is available.
        if (Constants.versionInfo == null || !Constants.versionInfo.isUpdate()) {
            LogUtil.logD("不需要升级");
            return;
        }
        LogUtil.logD("升级");
        View view = LayoutInflater.from(this).inflate(R.layout.upgrade_dialog, null);
        Button cancelButton = (Button) view.findViewById(R.id.btn_upgrade);
        Button upButton = (Button) view.findViewById(R.id.btn_cancel);

        // cancelButton only closes the prompt, and nulling mDialog leaves no stale reference
        // behind.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        });
        // A forced update hides cancelButton. The only ways out are then the download or the back
        // key, which finishes this activity.
        if (Constants.versionInfo.isForce()) {
            cancelButton.setVisibility(View.GONE);
        }

        TextView msgTextView = (TextView) view.findViewById(R.id.tv_msg);
        msgTextView.setText(Constants.versionInfo.getContent());

        TextView tv_update_version = (TextView) view.findViewById(R.id.tv_update_version);
        tv_update_version.setText("v" + Constants.versionInfo.getVersionno());

        TextView tv_update_time = (TextView) view.findViewById(R.id.tv_update_time);
        tv_update_time.setText(Constants.versionInfo.getDate());
        upButton.requestFocus();
        upButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The prompt is closed first because showProcessDialog overwrites mDialog with the
                // progress dialog.
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                View upView = LayoutInflater.from(PersonActivity.this).inflate(R.layout.upgrade_app_dialog, null);
                TextView rateView = (TextView) upView.findViewById(R.id.tv_rate);
                ProgressBar bar = (ProgressBar) upView.findViewById(R.id.pb_dialog);

                // Downloads to thumbup.apk on external storage. If an existing file there cannot
                // be deleted, it stays and the name becomes "aqh_" plus the current time in
                // milliseconds plus ".apk".
                String path = Environment.getExternalStorageDirectory().getPath() + "/" + "thumbup.apk";
                File f = new File(path);
                if (f.exists() && !f.delete()) {
                    path = Environment.getExternalStorageDirectory().getPath() + "/"
                            + "aqh_" + System.currentTimeMillis() + ".apk";
                }

                // Must run before downloadApp so that the mDialog passed along is the progress
                // dialog, matching the bar and rate text from the same layout.
                showProcessDialog(PersonActivity.this, upView);
                DownloadHelper.downloadApp(PersonActivity.this, "https://updates.example/iorder/" + Constants.versionInfo.getUrl(),
                        path, mDialog, bar, rateView);
            }
        });

        showProcessDialog(this, view);
    }

    /**
     * Creates an AlertDialog that outside touches cannot cancel, stores it in mDialog and shows
     * the given layout in it.
     */
    public void showProcessDialog(Context mContext, View layout) {

        // Home and search keys are consumed. Back finishes this activity, which then closes the
        // dialog in onStop, and all other keys pass through.
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean isCatch = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_HOME:
                    case KeyEvent.KEYCODE_SEARCH:
                        isCatch = true;
                        break;
                    case KeyEvent.KEYCODE_BACK:
                        finish();
                        isCatch = true;
                        break;
                    default:
                        break;
                }
                return isCatch;
            }
        };
        mDialog = new AlertDialog.Builder(mContext).create();


        mDialog.setOnKeyListener(keyListener);
        mDialog.setCancelable(false);

        // The attributes come from the window of mContext cast to Activity, so mContext must be an
        // Activity. Both callers pass this activity.
        Window mWindow = ((Activity) mContext).getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.x = 1; // 新位置X坐标
        lp.y = 80; // 新位置Y坐标
        mDialog.onWindowAttributesChanged(lp);
        // The content view is set after show() because AlertDialog installs its own layout when
        // first shown, and that layout would replace a view set earlier.
        mDialog.show();
        mDialog.setContentView(layout);

    }

    private void initTitle() {
        TextView titleText = (TextView) findViewById(R.id.title_tv);
        // The back arrow finishes the activity directly, with no check for an open popup.
        titleText.setText("个人中心");
        ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
        backImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStop() {
        // Closing the dialog and popup here keeps their windows from outliving the visible
        // activity. mDialog itself is not nulled.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (LaberShowPopupWindow != null && LaberShowPopupWindow.isShowing()) {
            LaberShowPopupWindow.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the label popup if it is showing, and leaves the screen only
        // otherwise.
        if (LaberShowPopupWindow != null && LaberShowPopupWindow.isShowing()) {
            LaberShowPopupWindow.dismiss();//点击返回键，如果弹窗显示，则隐藏弹窗
            return;
        }
        super.onBackPressed();
    }

    /**
     * The order of these three rows fixes the click positions handled in initview: feedback at 1,
     * update check at 2 and about at 3.
     */
    private List<Map<String, Object>> getData() {
        Map<String, Object> feedbackItem = new HashMap<String, Object>();
        feedbackItem.put("title", "意见反馈");
        feedbackItem.put("image", R.drawable.yjfk);
        Map<String, Object> updateItem = new HashMap<String, Object>();
        updateItem.put("title", "检查更新");
        updateItem.put("image", R.drawable.jcgx);
        Map<String, Object> aboutItem = new HashMap<String, Object>();
        aboutItem.put("title", "关于我们");
        aboutItem.put("image", R.drawable.we);

        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        data.add(feedbackItem);
        data.add(updateItem);
        data.add(aboutItem);
        return data;
    }
}
