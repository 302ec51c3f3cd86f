/*
 * Sends each click on its view to the entry's onBackPressed, just like a back press.
 */
package ru.tordeza.app.posts;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final OpenEntry entry;

    BackClickListener(OpenEntry entry) {
        this.entry = entry;
    }

    @Override
    public void onClick(View view) {
        entry.onBackPressed();
    }
}
