package ru.tordeza.app.utils.taldetra;

import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.Log;

import com.taldetra.mob.android.scheduler.NotificationMessage;
import com.taldetra.mob.android.scheduler.task.RssReaderTask;

import ru.tordeza.app.ImamAliRUActivity;
import ru.tordeza.app.R;

public class BuzzRssReaderTask extends RssReaderTask {

    /**
     * A fixed id makes each new post notification replace the previous one instead of stacking.
     */
    public static final int ALL_NOTIFICATION_ID = 149192333;

    /**
     * Only the link is stored, under "url"; the other arguments are ignored.
     */
    @Override
    public Bundle getBundle(boolean isWebPage, String link, int entries) {
        Bundle bundle = new Bundle();
        bundle.putString("url", link);
        return bundle;
    }

    @Override
    public Class<?> getIntentClass() {
        return ImamAliRUActivity.class;
    }

    @Override
    public void createNotificationMessages(ContextWrapper context) {
        // No message is added when parsedResults is null or empty.
        if (parsedResults != null) {
            if (parsedResults.size() == 0) {
                // no new entries since the last check
                Log.i("RssTask", "no new stories");
            } else {
                // new entries found
                String description = myXMLHandler.getResult().items.get(0).description;
                // The notification title comes from the feed itself, and its text and link from
                // the first feed item.
                String title = myXMLHandler.getResult().title;
                String link = parsedResults.get(0).link;

                Log.i("RssTask", "new stories");
                NotificationMessage msg = new NotificationMessage(title, description);
                msg.setNotificationSettings(true, true, true);
                msg.setNotificationClickIntentClass(getIntentClass());
                msg.setNotificationIconResource(R.drawable.ic_stat_ali_notification);
                msg.setNotificationId(ALL_NOTIFICATION_ID);
                // One new entry opens its own link; several open the feed address instead.
                msg.setNotificationClickIntentBundle(getBundle(true, parsedResults.size() == 1 ? link : "http://news-site.example/feed", 1));
                res.addMessage(msg);
            }

        }
    }
}
