/*
 * Forwards each page-load progress value, from 0 to 100, to the entry, and hides its progress bar
 * once loading reaches 100.
 */
package ru.tordeza.app.posts;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressChromeClient extends WebChromeClient {
    final OpenEntry entry;

    ProgressChromeClient(OpenEntry entry) {
        this.entry = entry;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        entry.setValue(progress);
        super.onProgressChanged(view, progress);

        if (progress == 100) {
            entry.hideProgressBar();
        }
    }
}
