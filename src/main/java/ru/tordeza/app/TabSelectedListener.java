/*
 * Keeps the ViewPager in step with the TabLayout by moving the pager to the page at the selected
 * tab's position.
 */
package ru.tordeza.app;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

class TabSelectedListener implements TabLayout.OnTabSelectedListener
{
    final ImamAliRUActivity activity;
    final ViewPager pager;

    TabSelectedListener( ImamAliRUActivity activity, ViewPager pager )
    {
        this.activity = activity;
        this.pager = pager;
    }

    @Override
    public void onTabSelected( TabLayout.Tab tab )
    {
        // Tab positions match pager indexes because both come from the same adapter order.
        pager.setCurrentItem( tab.getPosition() );
    }

    /**
     * Unselecting a tab needs no action.
     */
    @Override
    public void onTabUnselected( TabLayout.Tab tab )
    {

    }

    /**
     * Reselecting leaves the current page as it is.
     */
    @Override
    public void onTabReselected( TabLayout.Tab tab )
    {

    }
}
