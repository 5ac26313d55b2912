/*
 * Serves one message fragment per ResultArgs in items to a ViewPager, with page titles from each
 * item's label. getItemPosition reports every page as gone. As a result, a notifyDataSetChanged
 * after items is replaced makes the pager drop each fragment and rebuild it through getItem.
 * getCachedFragment reaches into the parent adapter's private fragment list to return a page that
 * has already been created.
 */
package app.support;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.example.benchmark.ui.message.fragment.FragmentMessage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MessagePagerAdapter extends FragmentStatePagerAdapter {
    public List<ResultArgs> items;

    public MessagePagerAdapter(FragmentManager fm, List<ResultArgs> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }


    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return items == null ? 0 : items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null item or an empty label both give an empty title rather than null.
        ResultArgs item = items.get(position);
        String title = null;
        if (item != null && !TextUtils.isEmpty(item.label)) {
            title = item.label;
        }
        if (!TextUtils.isEmpty(title)) return title;
        return "";
    }


    @Override
    public Fragment getItem(int position) {
        ResultArgs item = items.get(position);
        Fragment fragment = null;
        // Types 0 and 1 both build FragmentMessage from the item's extras; any other type returns
        // null.
        switch (item.type) {
            case 0:
                fragment = FragmentMessage.newInstance(item.extras);
                break;
            case 1:
                fragment = FragmentMessage.newInstance(item.extras);
                break;
        }
        return fragment;
    }

    /**
     * Reads the private list field "mFragments" of FragmentStatePagerAdapter by reflection; an out-of-range position
     * or any reflection failure returns null.
     */
    public Fragment getCachedFragment(int position) {
        try {
            Field declaredField = FragmentStatePagerAdapter.class
                    .getDeclaredField("mFragments");
            declaredField.setAccessible(true);
            ArrayList fragmentArrayList = (ArrayList) declaredField.get(this);

            if (fragmentArrayList.size() > position && position >= 0) {
                return (Fragment) fragmentArrayList.get(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Returning POSITION_NONE for every object forces each page to be recreated on
     * notifyDataSetChanged, including pages whose item did not change.
     */
    @Override
    public int getItemPosition(Object object) {
        // PagerAdapter.POSITION_NONE
        return -2;
    }
}
