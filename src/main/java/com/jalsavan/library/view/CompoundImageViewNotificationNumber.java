/*
 * Builds a clickable image button with a number badge by inflating a merge layout into this
 * LinearLayout, which yields an image view and a text switcher inside a ratio-keeping container.
 * Styled attributes set the image, its scale type and the container's ratio. Each setText call
 * swaps the badge text through the switcher and replays a balloon animation on the container, and
 * click listeners are mirrored onto that container.
 */
package com.jalsavan.library.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.jalsavan.library.R;
import com.jalsavan.library.util.AnimationHelper;

/**
 * 圖片上面有數字氣球的按鈕
 */
@TargetApi(14)
public class CompoundImageViewNotificationNumber extends LinearLayout {
	protected ImageView imageView;
	protected TextSwitcher textSwitcher;
	protected SquareRelativeLayout layoutContainer;

	private float sizeRatio;
	private Animation mAniBallonAndNormal;
	private AnimationHelper mAnimationHelper;

	public CompoundImageViewNotificationNumber(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public CompoundImageViewNotificationNumber(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);

	}

	/**
	 * Runs from both constructors; the children must be inflated before findViewById can resolve
	 * them, and the typed array is recycled on each exit path.
	 */
	private void init(Context context, AttributeSet attrs) {
		setClickable(true);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.merge_imageview_textswitcher, this, true);

		final TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.customView, 0, 0);
		layoutContainer = (SquareRelativeLayout) findViewById(R.id.merge_imageview_textswitcher_rl_container);
		imageView = (ImageView) findViewById(R.id.merge_imageview_textswitcher_imageview);
		textSwitcher = (TextSwitcher) findViewById(R.id.merge_imageview_textswitcher_tw);

		// Image drawable
		Drawable d = array.getDrawable(R.styleable.customView_android_src);
		if (d != null) {
			imageView.setImageDrawable(d);
		}

		// ScaleType of the ImageView
		int index = array.getInt(R.styleable.customView_android_scaleType, -1);
		if (index >= 0) {
			imageView.setScaleType(CustomViewUtils.sScaleTypeArray[index]);
		}
		// Reading the ratio between width and height
		sizeRatio = -1;
		String strRatio = array.getString(R.styleable.customView_sizeRatio);
		if (TextUtils.isEmpty(strRatio)) {
			sizeRatio = -1;
		} else {
			// The ratio is the second number over the first, so "4:3" gives 3 / 4 = 0.75; a
			// missing value keeps -1.
			String[] arrRatio = strRatio.split(":");
			if (arrRatio.length != 2) {
				// Recycled before throwing, since the final recycle below is skipped on this path.
				array.recycle();
				throw new IllegalArgumentException(
						"\"sizeRatio\" parameter must be formated as [integer:integer], "
								+ "eg. customView:sizeRatio=\"4:3\"");
			}
			sizeRatio = Float.parseFloat(arrRatio[1])
					/ Float.parseFloat(arrRatio[0]);
		}
		// 設定預設比例
		layoutContainer.setSizeRatio(sizeRatio);
		array.recycle();

		/**
		 * 數字更新時的氣球動畫，結束後清除動畫
		 */
		mAnimationHelper = new AnimationHelper(getContext());
		mAniBallonAndNormal = mAnimationHelper.getBallonAndNormal();
		// Registered once; every setText restarts this same animation object.
		mAniBallonAndNormal.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				clearAnimation();

			}
		});

		// 讓數字 可以有自動補間
		textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			// Called by the TextSwitcher for each child it needs; each one fills the switcher with
			// centered white 9.5sp text.
			public View makeView() {
				TextView t = new TextView(getContext());
				t.setLayoutParams(new FrameLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				t.setGravity(Gravity.CENTER);
				t.setTextColor(getResources().getColorStateList(R.color.white));
				t.setTextSize(9.5f);
				return t;
			}
		});

		// Starts with an empty badge without running the switcher's transition.
		textSwitcher.setCurrentText("");

	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		// The container is null until init has looked it up, so an earlier call only sets the
		// listener on this layout.
		if (layoutContainer != null) {
			layoutContainer.setOnClickListener(l);
		}
	}

	public void setText(CharSequence cs) {
		textSwitcher.setText(cs);

		// Replays the balloon animation on the container for every new value, including a repeat
		// of the same text.
		layoutContainer.startAnimation(mAniBallonAndNormal);
	}

	public ImageView getImageView() {
		return imageView;
	}

	/**
	 * Only reassigns the field; the view shown in the layout is not replaced.
	 */
	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public TextSwitcher getTextSwitcher() {
		return textSwitcher;
	}

	public void setTextSwitcher(TextSwitcher textSwitcher) {
		this.textSwitcher = textSwitcher;
	}

	public SquareRelativeLayout getLayoutContainer() {
		return layoutContainer;
	}

	public void setLayoutContainer(SquareRelativeLayout layoutContainer) {
		this.layoutContainer = layoutContainer;
	}

	public float getSizeRatio() {
		return sizeRatio;
	}

	/**
	 * Only stores the value; the container keeps the ratio applied in init.
	 */
	public void setSizeRatio(float sizeRatio) {
		this.sizeRatio = sizeRatio;
	}

}
