/*
 * A vertical layout holding a text view and an arrow image, which expands and collapses the text
 * with a height animation. The constructor creates both views first and then reads the styled
 * attributes and applies them through bindTextView. After layout, bindTextView sizes the text to
 * maxLine lines and shows the arrow only when the text has more lines than that. The constructor
 * last attaches a click handler to the whole layout, and each click toggles between the full
 * laid-out height and the maxLine height, animating the height and rotating the arrow 180 degrees.
 */
package com.ralrovex.thumbup.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrovex.thumbup.R;

// 带了一个三角形，可以进行动画的展开收起的效果
public class MoreTextView extends LinearLayout {

	protected TextView contentView; // 内容部分
	protected ImageView expandView; // 展开收起部分
	protected String text; // 文本内容
	public int defaultTextSize = 30;
	public int defaultLine = 1;
	protected int textColor;
	protected float textSize;
	protected int maxLine; // 最大显示行数

	public MoreTextView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		initalize(); // 初始化界面内容
		initWithAttrs(context, attrs);
		bindListener(); // 设置监听事件

	}

	protected void initWithAttrs(final Context context, AttributeSet attrs) {

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MoreTextStyle);
		int textColor = a.getColor(R.styleable.MoreTextStyle_textColor, getResources().getColor(R.color.black));
		textSize = a.getDimensionPixelSize(R.styleable.MoreTextStyle_textSize, getResources().getDimensionPixelSize(R.dimen.officetextsize));
		// maxLine is kept as a field because collapsing animates back to its height; it defaults
		// to defaultLine, which is 1.
		maxLine = a.getInt(R.styleable.MoreTextStyle_maxLine, defaultLine);
		text = a.getString(R.styleable.MoreTextStyle_text);
		bindTextView(textColor, textSize, maxLine, text);
		a.recycle();
	}

	protected void initalize() {
		setOrientation(VERTICAL);
		setGravity(Gravity.RIGHT);
		contentView = new TextView(getContext());
		addView(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		expandView = new ImageView(getContext());
		// The content view is not laid out yet, so getHeight() is 0 and the padding works out to
		// (int)(0 × density + 0.5) = 0.
		int padding = dip2px(getContext(), contentView.getHeight());
		expandView.setPadding(padding, padding, padding, padding);
		// 展开收缩按钮的样式
		expandView.setImageResource(R.drawable.tv_downup); 
		LinearLayout.LayoutParams expandParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(expandView, expandParams);
	}

	// 绑定textview相关属性
	protected void bindTextView(final int color, final float size,
			final int line, String text) {
		contentView.setTextColor(color);
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		contentView.setText(text);
		// Line × line height until the text is laid out; the posted runnable then sets the height
		// of the first lines as laid out.
		contentView.setHeight(contentView.getLineHeight() * line);
		post(new Runnable() {
			@Override
			public void run() {
				contentView.setHeight(linesHeight(line));
				expandView
						.setVisibility(contentView.getLineCount() > line ? VISIBLE
								: GONE);

			}
		});
	}

	// 监听事件
	protected void bindListener() {
		setOnClickListener(new View.OnClickListener() {
			// Starts false, so the first click expands; the flag lives in this one listener
			// instance.
			boolean isExpand;

			@Override
			public void onClick(View v) {
				isExpand = !isExpand;
				// Clearing a running height animation first means startValue is the height reached
				// so far, so a click in mid-animation reverses from that point.
				contentView.clearAnimation(); // 清除动画特效
				final int startValue = contentView.getHeight();
				int durationMillis = 350; // 展开和收起的动画时间
				// endValue is a change in height, not a target: the laid-out height of all lines
				// (expanding) or of maxLine lines (collapsing), less the height now.
				int endValue;// 高度变化量
				// 展开
				if (isExpand) {
					// 实际高度：全部行排版后的高度
					endValue = linesHeight(contentView.getLineCount())
							- startValue;
					RotateAnimation animation = new RotateAnimation(0f, 180f,
							Animation.RELATIVE_TO_SELF, .5f,
							Animation.RELATIVE_TO_SELF, .5f);
					animation.setDuration(durationMillis);
					// setFillAfter keeps the arrow at its end angle, so the collapse rotation
					// starts from the 180 degrees the expand left it at.
					animation.setFillAfter(true);
					expandView.startAnimation(animation);

				}
				// 收起
				else {
					// 设定的高度：最大行数的行排版后的高度
					endValue = linesHeight(maxLine)
							- startValue;
					RotateAnimation animation = new RotateAnimation(180f, 0f,
							Animation.RELATIVE_TO_SELF, .5f,
							Animation.RELATIVE_TO_SELF, .5f);
					animation.setDuration(durationMillis);
					animation.setFillAfter(true);
					expandView.startAnimation(animation);
				}
				Animation animation = new Animation() {
					@Override
					protected void applyTransformation(float interpolatedTime,
							Transformation t) {
						// Example: startValue 60 px and a full height of 200 px give endValue 140,
						// so at interpolatedTime 0.5 the height is 60 + 140 × 0.5 = 130.
						contentView.setHeight((int) (startValue + endValue
								* interpolatedTime)); // 根据动画进度逐步改变高度
						expandView.setMaxHeight(contentView.getHeight());
					}

				};
				animation.setDuration(durationMillis);
				contentView.startAnimation(animation);

			}
		});
	}

	// 前 lines 行排版后的高度（行高之外还有行距、字体留白），加上内边距
	private int linesHeight(int lines) {
		// getLineTop(n) is the top of line n, that is the bottom of line n - 1, and accepts n up
		// to getLineCount(). The min clamps the request, so asking for 10 lines of 4-line text
		// gives the bottom of the last line. getLayout() is null before layout, which is why
		// callers wait for the post or a click.
		return contentView.getLayout().getLineTop(Math.min(lines, contentView.getLineCount()))
				+ contentView.getCompoundPaddingTop() + contentView.getCompoundPaddingBottom();
	}

	public TextView getTextView() {
		return contentView;
	}

	public void setText(CharSequence charSequence) {
		// Sets only the text; the height and arrow visibility from bindTextView are not
		// recomputed.
		contentView.setText(charSequence);
	}

	// dip 转像素
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5 + 0.5 = 5.0, so 5
		// px.
		return (int) (dipValue * scale + 0.5f);
	}
}
