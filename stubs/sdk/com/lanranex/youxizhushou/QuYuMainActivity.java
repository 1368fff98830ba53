/*
 * Stand-in for the game-recommendation SDK's "more games" screen (an ad service that is not rebuilt here):
 * a plain screen that says what it stands for.
 */
package com.lanranex.youxizhushou;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class QuYuMainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("更多游戏（推荐 SDK 的替身页面）");
		setContentView(text);
	}
}
