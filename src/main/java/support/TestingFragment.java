/*
 * A fragment whose whole view is one centered TextView showing the Testing string; newInstance
 * only attaches the given Bundle as arguments, and onCreateView never reads them.
 */
package support;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import club.antutu.benchmark.R;

/**
 * The page of the stress test between the finished run and its result.
 */
public class TestingFragment extends Fragment {

    public interface TestingFragmentListener {
        void onTestingAction();
    }

    public static TestingFragment newInstance(Bundle args) {
        TestingFragment fragment = new TestingFragment();
        // The Bundle is kept as the fragment's arguments, which the fragment manager restores when
        // it re-creates the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built in code with the inflater's context, so the text follows that
        // context's theme without any layout file.
        TextView text = new TextView(inflater.getContext());
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.Testing);
        return text;
    }
}
