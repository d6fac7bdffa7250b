package com.jalsavan.library.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Cache of Typefaces loaded from assets, one per asset path.
 */
public class Typefaces {
	private static final String TAG = Typefaces.class.getSimpleName();
	private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

	/**
	 * The Typeface of the font file at assetPath (under assets/), or null when it cannot be loaded.
	 */
	public static Typeface get(Context context, String assetPath) {
		synchronized (cache) {
			if (!cache.containsKey(assetPath)) {
				try {
					cache.put(assetPath, Typeface.createFromAsset(context.getAssets(), assetPath));
				} catch (Exception e) {
					Log.e(TAG, "Could not get typeface '" + assetPath + "': " + e.getMessage());
					return null;
				}
			}
			return cache.get(assetPath);
		}
	}
}
