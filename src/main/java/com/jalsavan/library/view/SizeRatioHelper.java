package com.jalsavan.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.jalsavan.library.R;

public class SizeRatioHelper extends AbstractViewHelper {
	
	private float sizeRatio;
	private Context context;

	public SizeRatioHelper(Context context){
		this.context = context;
	}
	
	@Override
	public void init(TypedArray array) {
		//cast ratio to float for fast calculate size
		//remember ratio is calulated as HEIGHT: WIDTH
		sizeRatio = -1f;
		String sizeRatio_s = array.getString(R.styleable.customView_sizeRatio);
		if (!TextUtils.isEmpty(sizeRatio_s)){
			try{
				String[] ratio = sizeRatio_s.split(":");
				// "4:3" gives 3 / 4 = 0.75. A missing part or a non-number throws and is
				// swallowed, leaving -1 (disabled).
				sizeRatio = Float.parseFloat(ratio[1]) / Float.parseFloat(ratio[0]);
			} catch (Exception e) {
				//do nothing, the ratio stays disabled
			}
		}
	}

}
