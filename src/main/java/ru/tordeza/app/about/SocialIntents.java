/*
 * Builds an Intent that opens one of eight external pages, chosen by an integer id from 0 to 7.
 * Most ids give a plain view intent for a web address. Ids 3, 4 and 5 first ask the package
 * manager whether a given app is installed; if it is, the intent targets that app, and if the
 * lookup throws, it falls back to a web address.
 */
package ru.tordeza.app.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SocialIntents {

    public static Intent getSocialIntent(Context context, int networkId) {

        // An id outside 0 to 7 matches no case, so this blank intent, with no action or data, is
        // returned.
        Intent intent = new Intent();

        switch (networkId) {
            case 0: {
                intent = createViewIntent("http://news-site.example/");
                break;
            }
            case 1: {
                intent = createViewIntent("http://vk.com/examplepage");
                break;
            }
            case 2: {
                intent = createViewIntent("https://www.youtube.com/user/examplechannel");
                break;
            }
            case 3: {
                // getPackageInfo throws when the package is not installed, which sends control to
                // the catch and its web address.
                try {
                    context.getPackageManager().getPackageInfo("com.twitter.android", 0);
                    intent = createViewIntent("twitter://user?user_id=123456789");
                } catch (Exception e) {
                    intent = createViewIntent("https://twitter.com/examplechannel");
                }
                break;
            }
            case 4: {
                try {
                    context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    intent = createViewIntent("fb://page/123456789012345");
                } catch (Exception e) {
                    intent = createViewIntent("https://www.facebook.com/examplechannel");
                }
                break;
            }
            case 5: {
                try {
                    context.getPackageManager().getPackageInfo("com.google.android.apps.plus", 0);
                    // Unlike the other cases, this keeps the blank intent and names an explicit
                    // activity plus an extra, instead of using a view URI.
                    intent.setClassName("com.google.android.apps.plus", "com.google.android.libraries.social.gateway.GatewayActivity");
                    intent.putExtra("customAppUri", "100000000000000000000");
                } catch (Exception e) {
                    intent = createViewIntent("https://plus.google.com/100000000000000000000/posts");
                }
                break;
            }
            case 6:
                intent = createViewIntent("http://examplepage.livejournal.com/");
                break;
            case 7:
                intent = createViewIntent("https://odnoklassniki.ru/examplepage");
                break;
        }

        return intent;
    }

    /**
     * Wraps a URI string in an ACTION_VIEW intent so that any matching handler can open it.
     */
    public static Intent createViewIntent(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        return intent;
    }
}
