/*
 * Shows the stress test result as a ListView of charts. It reads a parcelable list under the
 * "TestStressInfo" key of its arguments, has StressChartHelper turn the list into chart series,
 * and binds them with ResultAdapter.
 */
package support;

import app.support.StressChartHelper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.example.benchmark.ui.teststress.model.TestStressInfo;

import java.util.ArrayList;

/**
 * The result page of the stress test: the charts of the stored run it is given ("TestStressInfo").
 */
public class ResultFragment extends Fragment {

    public interface ResultFragmentListener {
        void onResultAction();
    }

    /**
     * The bundle must hold the runs as a parcelable ArrayList under "TestStressInfo".
     */
    public static ResultFragment newInstance(Bundle args) {
        ResultFragment fragment = new ResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<TestStressInfo> infos = getArguments() == null ? null : getArguments().<TestStressInfo>getParcelableArrayList("TestStressInfo");
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(new ResultAdapter(inflater.getContext(),
                StressChartHelper.buildChartItems(inflater.getContext(), infos == null ? new ArrayList<TestStressInfo>() : infos)));
        return list;
    }
}
