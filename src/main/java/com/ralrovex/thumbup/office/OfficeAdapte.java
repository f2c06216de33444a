/*
 * An adapter that turns a list of OfficeResevation records into department rows, each with an
 * image, name, description, five star icons and an expand toggle. getView inflates item_office
 * only when it gets no recycled view, caches the children in a Ralative holder stored as the
 * view's tag, then rebinds every field for the current position. The description starts collapsed
 * at two lines, and tapping the XiaLaImageView toggles it between two and ten lines with a
 * highlight background. The star icons follow the record's star string, and the picture is loaded
 * by BitmapUtils from the dept upload path plus the record's image name.
 */
package com.ralrovex.thumbup.office;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrovex.thumbup.R;
import com.ralrovex.thumbup.customview.XiaLaImageView;
import com.ralrovex.thumbup.javabean.OfficeResevation;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 主页部门的适配器
 */
public class OfficeAdapte extends BaseAdapter {
    private Context context;
    private List<OfficeResevation> officeReseData;
    private View.OnClickListener listener;

    /**
     * The list is held by reference, so getCount follows later changes to it once the caller
     * notifies the adapter.
     */
    public OfficeAdapte(Context context,
            List<OfficeResevation> officeReseData) {
        super();
        this.context = context;
        this.officeReseData = officeReseData;
    }

    @Override
    public int getCount() {
        return officeReseData.size();

    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the OfficeResevation at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Ralative ralative = null;

        if (view == null) {
            ralative = new Ralative();
            ralative.position = position;
            // Inflation casts context to Activity, so the adapter must be built with an Activity.
            view = ((Activity) context).getLayoutInflater().inflate(
                    R.layout.item_office, null);
            ralative.imageView = (ImageView) view
                    .findViewById(R.id.imag_office_main);
            ralative.image_office_xiala = (XiaLaImageView) view
                    .findViewById(R.id.image_office_xiala);
            ralative.title = (TextView) view
                    .findViewById(R.id.tv_office_title_main);
            ralative.description = (TextView) view
                    .findViewById(R.id.tv_office_describ_main);
            ralative.star1 = (ImageView) view
                    .findViewById(R.id.image_office_star1);
            ralative.star2 = (ImageView) view
                    .findViewById(R.id.image_office_star2);
            ralative.star3 = (ImageView) view
                    .findViewById(R.id.image_office_star3);
            ralative.star4 = (ImageView) view
                    .findViewById(R.id.image_office_star4);
            ralative.star5 = (ImageView) view
                    .findViewById(R.id.image_office_star5);
            // The holder stored as the tag lets a recycled row skip the findViewById calls.
            view.setTag(ralative);

        } else if (view != null) {
            ralative = (Ralative) view.getTag();
            ralative.position = position;

        }
        /* 填充数据 */
        ralative.title.setText(officeReseData.get(position).getName());
        ralative.description.setText(officeReseData.get(position)
                .getDescription());
        // Captured as final so the click listener below changes this row's description view.
        final TextView tv = ralative.description;
        // a recycled row starts collapsed again
        ralative.image_office_xiala.setXialaState(false);
        // Resetting background and line count together with the toggle state keeps the row's look
        // matching the collapsed state on every bind.
        tv.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        tv.setMaxLines(2);
        // A new listener is set on each bind and replaces the one from the row's previous
        // position.
        ralative.image_office_xiala.setOnClickListener(new View.OnClickListener() {

            // 切换描述显示为2行或10行
            @Override
            public void onClick(View v) {
                // A true state means expanded, so the tap collapses the row back to two lines and
                // a transparent background.
                if (((XiaLaImageView) v).getXialaState()) {

                    ((XiaLaImageView) v).setXialaState(false);
                    tv.setBackgroundColor(context.getResources().getColor(
                            R.color.transparent));
                    tv.setMaxLines(2);

                } else {
                    ((XiaLaImageView) v).setXialaState(true);
                    tv.setBackgroundColor(context.getResources().getColor(
                            R.color.xiala));
                    tv.setMaxLines(10);
                }

            }
        });

        // A value of 0 or an empty string greys all five stars. A value of n from 1 to 5 fills the
        // first n with xing_1 and leaves the rest xing_2, so 3 gives star1 to star3 filled and
        // star4 and star5 grey. getStar must not be null, since equals is called on it.
        if (officeReseData.get(position).getStar().equals("0")
                || officeReseData.get(position).getStar().isEmpty()) {
            // 设置星星为0状态
            ralative.star1.setImageResource(R.drawable.xing_2);
            ralative.star2.setImageResource(R.drawable.xing_2);
            ralative.star3.setImageResource(R.drawable.xing_2);
            ralative.star4.setImageResource(R.drawable.xing_2);
            ralative.star5.setImageResource(R.drawable.xing_2);
        } else if (officeReseData.get(position).getStar().equals("1")) {
            // 设置星星为一星状态
            ralative.star1.setImageResource(R.drawable.xing_1);
            ralative.star2.setImageResource(R.drawable.xing_2);
            ralative.star3.setImageResource(R.drawable.xing_2);
            ralative.star4.setImageResource(R.drawable.xing_2);
            ralative.star5.setImageResource(R.drawable.xing_2);
        } else if (officeReseData.get(position).getStar().equals("2")) {
            // 设置星星为二星状态
            ralative.star1.setImageResource(R.drawable.xing_1);
            ralative.star2.setImageResource(R.drawable.xing_1);
            ralative.star3.setImageResource(R.drawable.xing_2);
            ralative.star4.setImageResource(R.drawable.xing_2);
            ralative.star5.setImageResource(R.drawable.xing_2);
        } else if (officeReseData.get(position).getStar().equals("3")) {
            // 设置星星为三状态
            ralative.star1.setImageResource(R.drawable.xing_1);
            ralative.star2.setImageResource(R.drawable.xing_1);
            ralative.star3.setImageResource(R.drawable.xing_1);
            ralative.star4.setImageResource(R.drawable.xing_2);
            ralative.star5.setImageResource(R.drawable.xing_2);
        } else if (officeReseData.get(position).getStar().equals("4")) {
            // 设置星星为四星状态
            ralative.star1.setImageResource(R.drawable.xing_1);
            ralative.star2.setImageResource(R.drawable.xing_1);
            ralative.star3.setImageResource(R.drawable.xing_1);
            ralative.star4.setImageResource(R.drawable.xing_1);
            ralative.star5.setImageResource(R.drawable.xing_2);
        } else if (officeReseData.get(position).getStar().equals("5")) {
            // 设置星星为五星状态
            ralative.star1.setImageResource(R.drawable.xing_1);
            ralative.star2.setImageResource(R.drawable.xing_1);
            ralative.star3.setImageResource(R.drawable.xing_1);
            ralative.star4.setImageResource(R.drawable.xing_1);
            ralative.star5.setImageResource(R.drawable.xing_1);
        }
        /* 显示图片 */
        BitmapUtils mBitmapUtils = new BitmapUtils(context);
        // The URL is the fixed dept upload path followed by the record's image name, so an image
        // of a.png loads …/upload/dept/a.png.
        mBitmapUtils.display(ralative.imageView, "http://queue-service.example/upload/dept/"
                + officeReseData.get(position).getImage());

        return view;
    }

    /**
     * 设置点击监听器
     * 
     * @param listener
     */
    public void setOnClickListener(View.OnClickListener listener) {
        // Only stores the listener.
        this.listener = listener;

    }

    /**
     * ViewHolder优化
     */
    class Ralative {
        /**
         * Position of the row last bound to this holder, updated both on inflate and on reuse.
         */
        int position;
        ImageView imageView;
        /**
         * The expand toggle, whose state getView resets on every bind.
         */
        XiaLaImageView image_office_xiala;
        TextView title;
        TextView description;
        ImageView star1;
        ImageView star2;
        ImageView star3;
        ImageView star4;
        ImageView star5;
    }

}
