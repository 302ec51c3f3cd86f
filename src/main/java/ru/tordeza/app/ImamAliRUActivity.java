/*
 * The main screen sets up a toolbar and a three-tab ViewPager with the video, posts and about
 * fragments, linked to a TabLayout. When started with a "url" extra, it opens on the posts tab.
 * onActivityResult passes scheduler configuration results to SchedulerManager, and restarts itself
 * when the preferences screen, opened from the settings menu item with request code 1, returns OK.
 */
package ru.tordeza.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.taldetra.mob.android.scheduler.SchedulerManager;

import ru.tordeza.app.utils.TabsPagerAdapter;
import ru.tordeza.app.utils.taldetra.BuzzCron;
import ru.tordeza.app.utils.preference.ImamAliPreferenceActivity;

public class ImamAliRUActivity extends BuzzCron
{
    Toolbar toolbar;
	String url;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_imamaliru );

        toolbar = findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );

        ViewPager viewPager = findViewById( R.id.viewpager );
        setupPager( viewPager );

        TabLayout tabLayout = findViewById( R.id.tabs );
        tabLayout.setTabTextColors( getResources().getColorStateList( R.color.selector ) );
        tabLayout.setupWithViewPager( viewPager );

		url = getIntent().getStringExtra( "url" );
		if ( url != null )
		{
			// Index 1 is PostsFragment, because setupPager adds the fragments in the order video,
			// posts, about. Changing that order changes which tab this selects. The url value
			// itself is only stored in the field.
			viewPager.setCurrentItem( 1, true );
		}

        // Tapping a tab moves the pager to that tab's position.
        tabLayout.setOnTabSelectedListener( new TabSelectedListener( this, viewPager ) );
    }

    private void setupPager( ViewPager viewPager )
    {
        TabsPagerAdapter adapter = new TabsPagerAdapter( getSupportFragmentManager() );
        // The order of the addFragment calls fixes the tab indexes: 0 is video, 1 is posts, 2 is
        // about.
        adapter.addFragment( new VideoTabFragment(), getResources().getString( R.string.tab_video ) );
        adapter.addFragment( new PostsFragment(), getResources().getString( R.string.tab_posts ) );
        adapter.addFragment( new AboutFragment(), getResources().getString( R.string.tab_about  ) );

        viewPager.setAdapter( adapter );
        // With three pages, a limit of 3 keeps every page's view alive. Swiping away and back
        // therefore does not recreate the fragments' views or restart their load tasks.
        viewPager.setOffscreenPageLimit( 3 );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        // The scheduler result is passed on only when the returned Intent carries data.
        if ( 919817235 == requestCode
            && data != null )
        {
            SchedulerManager.getInstance().handleConfigurationResult( this, data );
        }
        // on preferences screen
        if ( requestCode == 1 && resultCode == RESULT_OK)
        {
            // After the preferences screen returns OK, the activity finishes and then starts again
            // with the same Intent, including any "url" extra, so every tab is rebuilt.
            finish();
            startActivity(getIntent());
        }
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        super.onCreateOptionsMenu( menu );
        getMenuInflater().inflate( R.menu.menu_main, menu );

        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean result = true;
        switch ( item.getItemId() )
        {
            // Home is consumed here and returns true without calling super.
            case android.R.id.home:
                break;
            case R.id.action_settings:
                // Request code 1 is the one onActivityResult checks before restarting the
                // activity.
                startActivityForResult( new Intent( ImamAliRUActivity.this, ImamAliPreferenceActivity.class ), 1 );
                // falls through to the default handling
            default:
                result = super.onOptionsItemSelected( item );
                break;
        }
        return result;
    }
}
