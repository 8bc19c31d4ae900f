/*
 * Shows one web page full screen. onCreate reads a title and an address from the launching
 * intent's WEB_TITLE and WEB_URL extras, shows the title, turns on JavaScript and loads the
 * address. The inner chrome client drives the progress bar while the page loads. Back, from the
 * system key or from backAction, stops and destroys the web view before the activity closes with a
 * fade and slide-out animation.
 */
package com.talrenor.publish;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talrenor.wificamera.R;

public class WebViewActivity extends FragmentActivity {
    private WebView mWebView;
    private TextView mTitleLabel;
    private ProgressBar mProgressBar;
    public static final String WEB_TITLE = "web_title";
    public static final String WEB_URL = "web_url";
    private String sTitle;
    private String mainURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives null, and setText(null) then shows an empty label.
        sTitle = getIntent().getStringExtra(WEB_TITLE);
        mainURL = getIntent().getStringExtra(WEB_URL);
        setContentView(R.layout.web_view_layout);
        mTitleLabel = (TextView)findViewById(R.id.web_title_label);
        mTitleLabel.setText(sTitle);
        mWebView = (WebView)findViewById(R.id.web_view);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // The client is set before loadUrl so that progress from the first load reaches it. It
        // uses mProgressBar, which is found only after loadUrl; this works because progress
        // callbacks run on the main thread after onCreate returns.
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.loadUrl(mainURL);
        mProgressBar = (ProgressBar)findViewById(R.id.web_progress_bar);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void backAction(View view){
        onBackPressed();
    }

    @Override
    public void onBackPressed(){
        mWebView.stopLoading();
        // Once destroyed, the view must not be touched again, so this stays the last use of
        // mWebView.
        mWebView.destroy();
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in,R.anim.right_out);
    }

    public class WebChromeClient extends android.webkit.WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Any lower value shows the bar again if it was hidden and
            // sets its level, so a new load after a finished one brings the bar back.
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
            }else{
                if(mProgressBar.getVisibility() == View.GONE){
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                mProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
