/*
 * Opens a tapped blog post in OpenEntry. It passes the post's link as the "post_url" extra.
 */
package ru.tordeza.app;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import ru.tordeza.app.posts.OpenEntry;

public class PostClickListener implements AdapterView.OnItemClickListener
{
    final PostsFragment postsFragment;

    public PostClickListener( PostsFragment postsFragment )
    {
        this.postsFragment = postsFragment;
    }

    @Override
    public void onItemClick( AdapterView< ? > parent, View view, int position, long id )
    {
        // The position indexes posts directly because this list has no header. It relies on posts
        // being the same list that showPosts gave the adapter.
        Uri postUrl = Uri.parse( postsFragment.posts.get( position ).getLink() );
        Intent openPostIntent = new Intent( postsFragment.appContext, OpenEntry.class );
		// The Uri is turned back into its string form for the extra.
		openPostIntent.putExtra( "post_url", String.valueOf( postUrl ) );
        postsFragment.startActivity( openPostIntent );
    }
}
