/*
 * Builds ViewPager pages from a list of PageItem records, each holding a title, a Fragment class
 * and optional arguments. getItem creates a new fragment by reflection from the item at a
 * position, and the superclass's instantiateItem decides when to call it. Each object that
 * instantiateItem returns is also held weakly per position, so getExistingFragment can find it
 * until destroyItem drops it. Page ids and PageItem equality both come from the title, and
 * getItemPosition makes every page count as changed when the data set changes.
 */
package app.support;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import android.util.SparseArray;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

/**
 * Pager adapter that creates one fragment per page item from the item's
 * fragment class and arguments.
 */
public class FragmentPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    /**
     * Owned copy of the page list; setItems always stores a new list here, never the caller's.
     */
    public List<PageItem> pages;

    /**
     * Maps each position to a weak reference to the object that instantiateItem returned for it,
     * so an entry here does not keep a fragment alive.
     */
    public SparseArray<WeakReference<Object>> refs = new SparseArray<>();

    public FragmentPagerAdapter(FragmentManager fm) {
        this(fm, null);
    }

    public FragmentPagerAdapter(FragmentManager fm, List<PageItem> pages) {
        super(fm);
        setItems(pages);
    }

    public List<PageItem> getItems() {
        return pages;
    }

    public void setItems(List<PageItem> pages) {
        // Copies the caller's list, so later changes to that list do not reach the adapter; a null
        // argument gives an empty list.
        this.pages = new ArrayList<>();
        if (pages != null) {
            this.pages.addAll(pages);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Drops the cached entry before the superclass detaches the fragment, so
        // getExistingFragment returns null for this position afterwards.
        refs.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return getItems().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getItems().get(position).getTitle();
    }

    @Nullable
    public Fragment getExistingFragment(int position) {
        WeakReference<Object> result = refs.get(position);
        // Null when the position was never instantiated, was destroyed, or its object has been
        // garbage-collected; a non-Fragment object also yields null.
        Object page = result != null ? result.get() : null;
        if (page instanceof Fragment) {
            return (Fragment) page;
        }
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object result = super.instantiateItem(container, position);
        refs.put(position, new WeakReference<>(result));
        return result;
    }

    @Override
    public long getItemId(int position) {
        // The superclass uses this id to tag and look up fragments in the FragmentManager, so
        // pages are matched by title hash, and titles with equal hashes share one id and therefore
        // one fragment.
        return getPageTitle(position).hashCode();
    }

    /**
     * create fragment instance for each page with specified
     * fragment class and it's arguments.
     *
     * @param position the position of page.
     * @return fragment which pass to ViewPager.
     * @see PageItem#arguments
     */
    @Override
    public Fragment getItem(int position) {
        PageItem item = getItems().get(position);
        Class<? extends Fragment> clazz = item.getFragmentClass();
        Bundle arguments = item.getArguments();
        Fragment fragment;
        try {
            // Needs a public no-argument constructor; both reflection failures are rethrown as
            // Fragment.InstantiationException naming the class.
            fragment = clazz.newInstance();
        } catch (IllegalAccessException e) {
            throw new Fragment.InstantiationException("Unable to instantiate fragment " + clazz.getSimpleName()
                    + ": make sure class name exists, is public, and has an"
                    + " empty constructor that is public", e);
        } catch (InstantiationException e) {
            throw new Fragment.InstantiationException("Unable to instantiate fragment " + clazz.getSimpleName()
                    + ": make sure class name exists, is public, and has an"
                    + " empty constructor that is public", e);
        }
        if (arguments != null) {
            // Lets Parcelable values in the arguments be unmarshalled with the fragment class's
            // loader; this method passes the item's own Bundle each time rather than building a
            // new one.
            arguments.setClassLoader(clazz.getClassLoader());
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE, so after notifyDataSetChanged the pager removes every
        // current page and requests it again.
        return -2;
    }

    /**
     * Describes one page; equals and hashCode use only the title, so two items with the same title
     * but different fragment classes are equal.
     */
    public static class PageItem {
        public CharSequence title;
        public Class<? extends Fragment> fragmentClass;
        public Bundle arguments;

        public PageItem(@NonNull CharSequence title, @NonNull Class<? extends Fragment> fragmentClass) {
            this(title, fragmentClass, null);
        }

        public PageItem(@NonNull CharSequence title, @NonNull Class<? extends Fragment> fragmentClass, @Nullable Bundle arguments) {
            setTitle(title);
            setFragmentClass(fragmentClass);
            setArguments(arguments);
        }

        public static List<PageItem> listOf(PageItem... pages) {
            if (pages == null) {
                // Null varargs give an immutable empty list; otherwise the result is a fixed-size
                // list backed by the array.
                return Collections.emptyList();
            }
            return Arrays.asList(pages);
        }

        public Class<? extends Fragment> getFragmentClass() {
            return fragmentClass;
        }

        public void setFragmentClass(Class<? extends Fragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
        }

        public Bundle getArguments() {
            return arguments;
        }

        public void setArguments(Bundle arguments) {
            this.arguments = arguments;
        }

        public CharSequence getTitle() {
            return title;
        }

        public void setTitle(CharSequence title) {
            this.title = title;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PageItem)) return false;
            PageItem pageItem = (PageItem) o;
            return getTitle().equals(pageItem.getTitle());
        }

        @Override
        public int hashCode() {
            return getTitle().hashCode();
        }

        @Override
        public String toString() {
            return "Item{" +
                    "mPageTitle=" + title +
                    ", mFragmentClass=" + fragmentClass +
                    ", mInitArguments=" + arguments +
                    '}';
        }
    }
}
