/*
 * Searches business entries by a typed description and shows the matches in up to three grids, one
 * per result type. A tap on the search button clears the three shared lists and detaches the
 * grids, and then loadHallData posts the trimmed text with Volley. The response fills hallData,
 * officeData and collegeData by each entry's type, and initgridview binds whichever lists are
 * non-empty. Tapping a hall result opens a dialog built from DialogLayout, while office and
 * college results start their detail activities with the entry's id.
 */
package com.ralrovex.thumbup.person;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralrovex.thumbup.R;
import com.ralrovex.thumbup.college.CollegeDetail;
import com.ralrovex.thumbup.customview.ProgressHUD;
import com.ralrovex.thumbup.hall.GridAdapter;
import com.ralrovex.thumbup.hall.Hall;
import com.ralrovex.thumbup.myview.DialogLayout;
import com.ralrovex.thumbup.office.OfficeDetail;
import com.ralrovex.thumbup.util.ErrorLogUtil;
import com.ralrovex.thumbup.util.LogUtil;
import com.ralrovex.thumbup.util.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends Activity implements View.OnClickListener {

	private EditText editText;
	private TextView searchButton;
	/**
	 * Read by position from the hall grid's click handler, so it must hold the same entries, in
	 * the same order, as gridAdapter.
	 */
	private List<Hall> hallData = new ArrayList<Hall>();
	private List<Hall> officeData = new ArrayList<Hall>();
	private List<Hall> collegeData = new ArrayList<Hall>();
	private AlertDialog alertDialog;
	private ImageView imag_cancel_all;
	private GridAdapter gridAdapter;
	private GridAdapter officeAdapter;
	private GridAdapter collegeAdapter;
	/**
	 * Each grid stays null until the first search that returns an entry of its type, which is why
	 * initgridview null-checks them before detaching.
	 */
	private GridView gridview, gv_search_office, gv_search_college;
	private TextView tv_search_hall, tv_search_office, tv_search_college;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initTitle();
		initview();
	}

	/**
	 * Detaches every grid already looked up, then, for each non-empty list, shows its heading,
	 * builds a fresh GridAdapter over that list and sets a click handler. A grid whose list is
	 * empty keeps no adapter, so calling this after the lists are cleared empties all three grids.
	 */
	private void initgridview() {
		if (gridview != null) {
			gridview.setAdapter(null);
		}
		if (gv_search_office != null) {
			gv_search_office.setAdapter(null);
		}
		if (gv_search_college != null) {
			gv_search_college.setAdapter(null);
		}

		if (hallData.size() > 0) {
			tv_search_hall.setVisibility(View.VISIBLE);
			gridview = (GridView) findViewById(R.id.gv_search_main);
			gridAdapter = new GridAdapter(hallData, this);
			gridview.setAdapter(gridAdapter);
			gridAdapter.notifyDataSetChanged();
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Passes the whole list and the tapped position so the dialog can pick out the
					// entry itself.
					PopupDialog(position, hallData);
				}
			});
		}
		if (officeData.size() > 0) {
			tv_search_office.setVisibility(View.VISIBLE);
			gv_search_office = (GridView) findViewById(R.id.gv_search_office);
			officeAdapter = new GridAdapter(officeData, this);
			gv_search_office.setAdapter(officeAdapter);
			gv_search_office.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(SearchActivity.this, OfficeDetail.class);
					// The click position indexes officeData directly, which lines up because
					// officeAdapter was built over this same list.
					intent.putExtra("ID", officeData.get(position).getId());
					startActivity(intent);
				}
			});
		}

		if (collegeData.size() > 0) {
			tv_search_college.setVisibility(View.VISIBLE);
			gv_search_college = (GridView) findViewById(R.id.gv_search_college);
			collegeAdapter = new GridAdapter(collegeData, this);
			gv_search_college.setAdapter(collegeAdapter);
			gv_search_college.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					Intent intent = new Intent(SearchActivity.this, CollegeDetail.class);
					intent.putExtra("ID", collegeData.get(position).getId());
					startActivity(intent);
				}
			});
		}
	}

	private void initview() {
		tv_search_hall = (TextView) findViewById(R.id.tv_search_hall);
		tv_search_office = (TextView) findViewById(R.id.tv_search_office);
		tv_search_college = (TextView) findViewById(R.id.tv_search_college);
		searchButton = (TextView) findViewById(R.id.imag_search_main);
		editText = (EditText) findViewById(R.id.edt_search_main);
		imag_cancel_all = (ImageView) findViewById(R.id.imag_cancel_all);
		imag_cancel_all.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		// Shows the clear icon whenever the box holds at least one character and hides it when it
		// becomes empty, including when the icon's own click empties it.
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() != 0) {
					imag_cancel_all.setVisibility(View.VISIBLE);
				} else {
					imag_cancel_all.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				LogUtil.logD("count before = " + count);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Shows an empty AlertDialog, replaces its window content with the DialogLayout view, fills
	 * it, and sizes the window from dimension resources. The field keeps only the most recent
	 * dialog.
	 */
	private void PopupDialog(int position, List<Hall> hallData) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		alertDialog = builder.create();
		alertDialog.show();

		DialogLayout dialogLayout = new DialogLayout(this, alertDialog);
		alertDialog.getWindow().setContentView(dialogLayout.getView());
		dialogLayout.setData(position, hallData);

		alertDialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.alert_dialog_width),
				getResources().getDimensionPixelSize(R.dimen.alert_dialog_height));
	}

	/**
	 * Shows a progress HUD and posts the search. Every outcome dismisses it: an empty result, a
	 * non-success state, a parse exception and a network error.
	 */
	private void loadHallData() {
		final ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true, false, null);
		Uri.Builder uriBuild = Uri.parse("http://favor.university.example/app/business/listByDescription").buildUpon();

		StringRequest strRequest = new StringRequest(Method.POST, uriBuild.toString(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					LogUtil.logD("search info.\n" + response);

					JSONObject respon = new JSONObject(response);
					if (respon.optString("state").equals("success")) {
						JSONArray array = respon.optJSONArray("content");

						// If "content" is missing, optJSONArray returns null and this length call
						// throws, which the catch below turns into the failure toast. An empty
						// array only shows a toast, leaving the grids that onClick already
						// cleared.
						if (array.length() == 0) {
							Toast.makeText(SearchActivity.this, "没有搜索到相关业务", Toast.LENGTH_SHORT).show();
							mProgressHUD.dismiss();
							return;
						} else {

							// Appends each entry to the list for its type and skips any other type
							// value. The lists are appended to and never reset here, so onClick
							// must clear them before each request.
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								Hall hall = new Hall();
								hall.setTitle(obj.optString("title"));
								hall.setId(obj.optString("id"));
								hall.setQueueCounter(obj.optInt("countnum"));
								hall.setDescription(obj.optString("description"));
								// type: 1 = hall, 2 = office, 3 = college
								if ("1".equals(obj.optString("type"))) {
									hallData.add(hall);
								} else if ("2".equals(obj.optString("type"))) {
									officeData.add(hall);
								} else if ("3".equals(obj.optString("type"))) {
									collegeData.add(hall);
								}
							}
							initgridview();
						}

					} else {
						// Stores the raw response through ErrorLogUtil before the user sees the
						// failure toast.
						ErrorLogUtil.memoryErrorFile(response);
						Toast.makeText(SearchActivity.this, "搜索失败！", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ErrorLogUtil.memoryErrorFile(response);
					Toast.makeText(SearchActivity.this, "搜索失败！", Toast.LENGTH_SHORT).show();
				}
				mProgressHUD.dismiss();
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ErrorLogUtil.memoryErrorFile(error.getMessage());
				LogUtil.logD("Login fail.\n" + error.getMessage());
				Toast.makeText(SearchActivity.this, "搜索失败！", Toast.LENGTH_SHORT).show();
				mProgressHUD.dismiss();
			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// The description is read from the box when Volley builds the request body, not at
				// the moment the search was tapped.
				params.put("description", editText.getText().toString().trim());
				return params;
			};

		};

		VolleyUtil.getInstance(this).addToRequestQueue(strRequest);
	}

	private void initTitle() {
		((TextView) findViewById(R.id.title_tv)).setText("搜索");
		ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The clear icon only empties the box, and the text watcher then hides the icon.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imag_cancel_all:
			editText.setText("");
			break;
		case R.id.imag_search_main:
			// The length is taken before trimming, so a box of only spaces passes this check but
			// sends an empty description.
			if (editText.length() == 0) {
				Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			} else if (editText.length() != 0) {
				hallData.clear();
				officeData.clear();
				collegeData.clear();
				// With all three lists just cleared, this only detaches the grids' adapters, and
				// the headings are hidden next.
				initgridview();
				tv_search_hall.setVisibility(View.GONE);
				tv_search_office.setVisibility(View.GONE);
				tv_search_college.setVisibility(View.GONE);
				loadHallData();
			}
			break;

		default:
			break;
		}
	}
}
