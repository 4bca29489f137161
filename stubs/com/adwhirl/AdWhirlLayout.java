/*
 * Stand-in for the AdWhirl ad SDK, which is not rebuilt here: a plain solid bar in place of an
 * ad, no higher than setMaxHeight allows. It uses no network.
 */
package com.adwhirl;

import android.app.Activity;
import android.graphics.Color;
import android.widget.RelativeLayout;

public class AdWhirlLayout extends RelativeLayout
{
	private int mMaxHeight = Integer.MAX_VALUE;

	/**
	 * The key is ignored here, unlike AdWhirl, which uses it to fetch the app's ad settings.
	 */
	public AdWhirlLayout(Activity context, String key)
	{
		super(context);
		setBackgroundColor(Color.rgb(255, 140, 0));
	}

	public void setMaxHeight(int height)
	{
		mMaxHeight = height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int size = MeasureSpec.getSize(heightMeasureSpec);
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? mMaxHeight : Math.min(size, mMaxHeight);
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
