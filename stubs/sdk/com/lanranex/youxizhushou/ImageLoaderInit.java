/*
 * Stand-in for the game-recommendation SDK's image-loader set-up (an ad service that is not rebuilt here).
 * It only logs that the loader was asked for.
 */
package com.lanranex.youxizhushou;

import android.content.Context;
import android.util.Log;

public class ImageLoaderInit {
	public static void initLoader(Context context) {
		Log.i("ImageLoaderInit", "initLoader for " + context.getPackageName());
	}
}
