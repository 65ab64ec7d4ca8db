/*
 * Backs a ViewPager with fragments and tab titles that callers add in pairs through AddFragment
 * before the pager reads them. Pages come from the stored fragment at each position, and reading a
 * title also copies it into a shared constant.
 */
package Adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import app.constant.Constant;

import java.util.ArrayList;
import java.util.List;

public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
    Context context;

    List<Fragment> mFragments = new ArrayList<>();
    /**
     * Kept parallel to mFragments, since AddFragment appends to both, so index i names fragment i.
     */
    List<String> list_title;

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        list_title = new ArrayList<>();
    }


    public void AddFragment(Fragment fragment, String title) {
        mFragments.add(fragment);
        list_title.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

    }

    @Override
    public int getCount() {
        // The page count comes from the title list, which stays equal to the fragment count as
        // long as all additions go through AddFragment.
        return list_title.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // forces every page to be recreated on notifyDataSetChanged
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Side effect: Constant.FRAGMENT_TITLE ends up holding whichever title the pager asked for
        // last, not necessarily the visible page's.
        Constant.FRAGMENT_TITLE = list_title.get(position);
        return list_title.get(position);
    }


}
