/*
 * Shows the page named by the "web_url" intent extra in a WebView with JavaScript, file and
 * content access enabled. WebClient shows a progress bar when a page starts and hides it when the
 * page finishes. Without a network, a settings dialog is shown instead of loading anything. Back
 * and the cancel icon step through the WebView history before leaving, and a result for request
 * code 222 reloads the same URL one second later.
 */
package com.bs.apps;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.dialog.DialogHelper;

public class WebViewActivity extends AppCompatActivity {

    private String tag = this.getClass().getSimpleName();
    public Handler handler = new Handler();

    private String url;
    private ProgressBar progressBar;
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_url);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("web_url")) {
            url = getIntent().getExtras().getString("web_url");

        } else {
            finish();
        }

        ImageView imgCancel = (ImageView) findViewById(R.id.img_cancel);
        imgCancel.setOnClickListener(this::onCancelClicked);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebClient());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        Logger.log(tag, "web_url:" + url);
        if (AppUtils.isNetworkAvailable(getActivity())) {
            webView.loadUrl(url);

        } else {
            // show no connection dialog
            DialogHelper dh = new DialogHelper();
            dh.showSettingsDialog(getActivity(), getString(R.string.title_connection),
                    getString(R.string.msg_connection_not_available), true);
        }
    }

    private void onCancelClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back steps through pages visited inside the WebView; the activity closes only when there
        // is no history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            try {
                // Child views are removed before destroy, and errors are printed so
                // super.onDestroy is always reached.
                webView.removeAllViews();
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 222) {
            // Removing first means several results in quick succession produce a single reload,
            // 1000 ms after the last one.
            handler.removeCallbacks(reloadRunnable);
            handler.postDelayed(reloadRunnable, 1000);
        }
    }

    Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            // Reloads the url from the intent extra, not the page currently shown.
            handler.removeCallbacks(reloadRunnable);
            webView.loadUrl(url);
        }
    };

    private class WebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
            Logger.log(tag, "onPageFinished url:" + url);
        }
    }

    /**
     * Returns this activity for the helper calls that take an activity or context.
     */
    public AppCompatActivity getActivity() {
        return this;
    }
}
