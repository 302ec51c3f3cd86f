/*
 * A scheduled feed task that turns new video entries into one notification, which opens the
 * activity given by getIntentClass. A null result list produces nothing, and an empty one only
 * logs. Otherwise the notification names the feed and counts the new entries. Its click bundle
 * carries the single entry's link when there is one entry, or the channel feed address when there
 * are several.
 */
package ru.tordeza.app.utils.taldetra;

import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.Log;

import com.taldetra.mob.android.scheduler.NotificationMessage;
import com.taldetra.mob.android.scheduler.task.RssReaderTask;

import ru.tordeza.app.ImamAliRUActivity;
import ru.tordeza.app.R;

public class BuzzYoutubeTask extends RssReaderTask {

    public static final int ALL_NOTIFICATION_ID = 1491923543;

    /**
     * Only link is stored, under the "youtube" key; the other arguments are ignored.
     */
    @Override
    public Bundle getBundle(boolean isWebPage, String link, int entries) {
        Bundle bundle = new Bundle();
        bundle.putString("youtube", link);
        return bundle;
    }

    @Override
    public Class<?> getIntentClass() {
        return ImamAliRUActivity.class;
    }

    @Override
    public void createNotificationMessages(ContextWrapper context) {

        if (parsedResults != null) {

            if (parsedResults.size() == 0) {
                // no new entries since the last check
                Log.i("RssTask", "no new videos");
            } else {

                // new entries found
                String link = parsedResults.get(0).link;
                String title = myXMLHandler.getResult().title;

                Log.i("RssTask", "new videos");
                // With 3 new entries and a feed titled "Talks", the text reads "Talks: you've got
                // 3 new Video", and the first entry's title is passed as well.
                NotificationMessage msg = new NotificationMessage(
                        "all",
                        "New video from " + title,
                        title + ": you've got " + parsedResults.size() + " new Video",
                        parsedResults.get(0).title, R.drawable.imamali
                );
                // One new video opens its own link; several open the channel feed address.
                msg.setNotificationClickIntentBundle(getBundle(true, parsedResults.size() == 1 ? link : "https://www.youtube.com/feeds/videos.xml?channel_id=UC0000000000000000000000", 1));
                msg.setNotificationSettings(true, true, true);
                // Every message from this task uses this same fixed id.
                msg.setNotificationId(ALL_NOTIFICATION_ID);
                msg.setNotificationIconResource(R.drawable.imamali);
                msg.setNotificationClickIntentClass(getIntentClass());

                res.addMessage(msg);

            }
        }
    }
}
