package ru.tordeza.app.posts;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import ru.tordeza.app.R;

/**
 * Shows the post at the "post_url" extra. ProgressChromeClient drives the progress bar.
 */
public class OpenEntry extends Activity {
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_entry);

        progressBar = findViewById(R.id.progressBar);
        findViewById(R.id.back).setOnClickListener(new BackClickListener(this));

        WebView webView = findViewById(R.id.webView);
        // Links inside the post open in this view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient(this));
        webView.loadUrl(getIntent().getStringExtra("post_url"));
    }

    void setValue(int progress) {
        progressBar.setProgress(progress);
    }

    void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }
}
