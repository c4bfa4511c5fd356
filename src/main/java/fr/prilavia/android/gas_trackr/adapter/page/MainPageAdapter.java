/*
 * Supplies the main pager with three list fragments, one per page (Twitter feed, dashboard, fill
 * list), and lets callers force pages to be rebuilt. instantiateItem creates a fresh fragment for
 * the position and stores it so the base class can fetch it back through getItem. Rebuilds run
 * through notifyDataSetChanged, which asks getItemPosition about each live fragment: refreshView
 * replaces all of them, refreshTwitterView only the Twitter one. The fills page title uses the gas
 * type of the profile held by DataManager, which must already be loaded.
 */
package fr.prilavia.android.gas_trackr.adapter.page;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;
import android.util.SparseArray;
import android.view.ViewGroup;

import fr.prilavia.android.gas_trackr.R;
import fr.prilavia.android.gas_trackr.converter.ItemTools;
import fr.prilavia.android.gas_trackr.fragment.DashboardFragment;
import fr.prilavia.android.gas_trackr.fragment.GasInputListFragment;
import fr.prilavia.android.gas_trackr.fragment.TwitterListFragment;
import fr.prilavia.android.gas_trackr.manager.DataManager;

/**
 * Main Adapter for the MainActivity FragmentPager. Manage the ListsFragments
 */
public class MainPageAdapter extends FragmentStatePagerAdapter {

    private final String TAG = "MAINPAGEADAPTER";
    private Context context;
    /**
     * Latest fragment created for each page position, keyed by position; getItem reads only from
     * here.
     */
    private SparseArray<ListFragment> fragments;
    private ItemTools mItemTools;

    /**
     * While true, getItemPosition answers POSITION_NONE for every fragment, so the pager drops and
     * recreates all pages.
     */
    public boolean usePositionNone = false;
    /**
     * Set to 0 to rebuild just the Twitter page; reset to -1 once that fragment has been answered
     * POSITION_NONE.
     */
    private int mSpecificFrag = -1;

    /**
     * Constructor
     * @param fm The Parent FragmentManager
     * @param context The Context
     */
    public MainPageAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        fragments = new SparseArray<ListFragment>();
        mItemTools = new ItemTools(context);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ListFragment newLF = null;

        switch (position){
            case 0 : newLF = new TwitterListFragment();
                break;
            case 1 : newLF = new DashboardFragment();
                break;
            case 2 : newLF = new GasInputListFragment();
                break;

            default: break;
        }
        // Must be stored before super.instantiateItem, which calls getItem
        fragments.put(position, newLF);
        return super.instantiateItem(container, position);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;
        switch(position){
            case 0 :  title = context.getResources().getString(R.string.pagetitle_twitter);
                        break;
            case 1 :  title = context.getResources().getString(R.string.pagetitle_dashboard);
                        break;
            // ItemTools turns the profile's integer gas type into the gas name that fills the
            // title's format string.
            case 2 :  title = String.format(context.getResources().getString(R.string.pagetitle_fills), mItemTools.returnGasFromInt(DataManager.getInstance().mProfile.getGas_type()));
                        break;
        }
        return title;
    }

    @Override
    public int getItemPosition(Object object) {
        int res = POSITION_NONE;

        // Focus on a specific fragment: TwitterListFragment gets recreated once
        if (mSpecificFrag == 0 && object instanceof TwitterListFragment)
            mSpecificFrag = -1;

        else if (!usePositionNone) // No full refresh requested
            res = super.getItemPosition(object);

        // With neither flag set this is the base PagerAdapter's POSITION_UNCHANGED, so the
        // existing fragment is kept.
        return res;
    }

    /**
     * Called when need to refresh the data received from server
     * And set flag to regenerate all the Fragment
     */
    public void refreshView(){
        // Clears the shared cached lists before the pages are rebuilt.
        DataManager.getInstance().mProfileGasInputs = null;
        DataManager.getInstance().mCards = null;
        // The flag only has to hold during notifyDataSetChanged, which queries getItemPosition for
        // each page synchronously, so it is reset right after.
        usePositionNone = true;
        notifyDataSetChanged();
        usePositionNone = false;
    }

    /**
     * Method to focus on a specific Fragment, here TwitterListFragment
     */
    public void refreshTwitterView(){
        mSpecificFrag = 0;
        notifyDataSetChanged();
    }

}
