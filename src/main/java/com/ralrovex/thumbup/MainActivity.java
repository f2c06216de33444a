/*
 * The home screen sends each of its nine entries to onClick, which maps the view id to the
 * activity to open, or for the scan entry asks an external scanner app for a result. A start
 * carrying the bindPhone extra first copies the new third-party account from the intent into the
 * shared Constants and opens the profile screen. A successful scan comes back through
 * onActivityResult and opens the business detail for the scanned teacher.
 */
package com.ralrovex.thumbup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovex.thumbup.college.CollegeMainActivity;
import com.ralrovex.thumbup.hall.HallActivity;
import com.ralrovex.thumbup.mine.MainActivity1;
import com.ralrovex.thumbup.mine.MainActivity2;
import com.ralrovex.thumbup.mine.MainActivity3;
import com.ralrovex.thumbup.office.OfficeDetailBusiness;
import com.ralrovex.thumbup.office.OfficeMainActivity;
import com.ralrovex.thumbup.person.PersonActivity;
import com.ralrovex.thumbup.person.ResivePerson;
import com.ralrovex.thumbup.person.SearchActivity;
import com.ralrovex.thumbup.util.Constants;

/**
 * 首页：服务大厅、办公室、学院、我的预约、个人中心、搜索、扫一扫的入口
 */
public class MainActivity extends Activity implements View.OnClickListener {

	// 退出登录时由个人中心关闭首页
	public static MainActivity instance;
	// 扫一扫：向扫码应用要老师的二维码（内容是老师的 id）
	private static final int REQUEST_SCAN = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set on each creation, so it always points at the newest home screen.
		instance = this;
		setContentView(R.layout.activity_main);
		TextView title = (TextView) findViewById(R.id.title_tv);
		title.setText("首页");
		int[] ids = { R.id.tv_main_hall, R.id.tv_main_office, R.id.tv_main_college,
				R.id.tv_main_mine_hall, R.id.tv_main_mine_office, R.id.tv_main_mine_college,
				R.id.tv_main_person, R.id.tv_main_search, R.id.tv_main_scan };
		// All entries share this listener, so a new entry needs its id both in this array and in
		// the onClick switch.
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		if (getIntent().getBooleanExtra("bindPhone", false)) {
			bindPhone();
		}
	}

	// 第三方登录的新账户：记下用户信息，去完善资料并绑定手机号
	private void bindPhone() {
		Intent it = getIntent();
		Constants.userid = it.getStringExtra("id");
		Constants.nickname = it.getStringExtra("nickname");
		Constants.avatar = it.getStringExtra("headimgurl");
		Constants.utype = it.getStringExtra("loginType");
		// 新账户还没有的信息，不留上一个用户的
		Constants.mobile = null;
		Constants.stunumber = null;
		Constants.userimage = "";
		Constants.star = 0;
		Constants.labelList.clear();
		Intent intent = new Intent(this, ResivePerson.class);
		intent.putExtra("isCheck", 1);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Stays null for the scan entry, so only the branches that pick a class reach
		// startActivity below.
		Class<?> target = null;
		switch (v.getId()) {
		case R.id.tv_main_hall:
			target = HallActivity.class;
			break;
		case R.id.tv_main_office:
			target = OfficeMainActivity.class;
			break;
		case R.id.tv_main_college:
			target = CollegeMainActivity.class;
			break;
		case R.id.tv_main_mine_hall:
			target = MainActivity1.class;
			break;
		case R.id.tv_main_mine_office:
			target = MainActivity2.class;
			break;
		case R.id.tv_main_mine_college:
			target = MainActivity3.class;
			break;
		case R.id.tv_main_person:
			target = PersonActivity.class;
			break;
		case R.id.tv_main_search:
			target = SearchActivity.class;
			break;
		case R.id.tv_main_scan:
			try {
				// This is an implicit action; when no installed app handles it,
				// startActivityForResult throws and the toast below is shown instead.
				startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_SCAN);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "您还没有安装扫码应用，请先安装", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		if (target != null) {
			startActivity(new Intent(this, target));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled scans and other request codes are ignored.
		if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK) {
			Intent intent = new Intent(this, OfficeDetailBusiness.class);
			// SCAN_RESULT is the scanned text, passed on unchanged.
			intent.putExtra("teacher", data.getStringExtra("SCAN_RESULT"));
			startActivity(intent);
		}
	}
}
