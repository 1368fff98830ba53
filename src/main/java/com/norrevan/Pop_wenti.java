/*
 * Shows the bundled question page from the assets folder in a WebView, and back closes the screen.
 * Text without a declared charset is read as UTF-8.
 */
package com.norrevan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

public class Pop_wenti extends Activity {
    WebView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.our_activity);
        view = (WebView) findViewById(R.id.our_webview);
        view.getSettings().setDefaultTextEncodingName("utf-8");
        view.loadUrl("file:///android_asset/question.html");

    }

    public void back(View view) {
        finish();
    }

}
