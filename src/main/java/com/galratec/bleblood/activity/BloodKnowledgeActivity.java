/*
 * Shows a bundled HTML page in a WebView and closes when the back text view is tapped.
 */
package com.galratec.bleblood.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galratec.bleblood.R;
import com.galratec.bleblood.utils.ApplicationUtils;

public class BloodKnowledgeActivity extends Activity {

    private WebView mWebView;
    private TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_knowledge);

        SharedPreferences sp = getSharedPreferences("Appmessege", MODE_PRIVATE);

        mWebView = (WebView) findViewById(R.id.blood_knowledge);
        // JavaScript stays off, so the asset pages render as static HTML only.
        mWebView.getSettings().setJavaScriptEnabled(false);

        // A plain WebViewClient makes link clicks load inside this WebView instead of being handed
        // to another app.
        mWebView.setWebViewClient(new WebViewClient());

        // The default "English ＞" cannot match "中文 ＞", so a missing setting picks blood.html only
        // when ApplicationUtils.isZh is true; every other case loads bloode.html.
        if (sp.getString("language", "English ＞").equals("中文 ＞") || ApplicationUtils.isZh(this)) {
            //加载需要显示的网页
            mWebView.loadUrl("file:///android_asset/blood.html");
        } else {
            //加载需要显示的网页
            mWebView.loadUrl("file:///android_asset/bloode.html");
        }

        mTextView = (TextView) findViewById(R.id.tv_btn_back);
        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

}
