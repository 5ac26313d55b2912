package app.support;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    public Context                 context  = null;
    public AppCompatActivity     listener = null;
    public View                    rootView = null;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Stored on every attach. listener is set only when the host is an AppCompatActivity;
        // otherwise it keeps its earlier value, which is null on first attach.
        this.context = context;
        try {
            if (context instanceof AppCompatActivity) {
                listener = (AppCompatActivity) context;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each subclass supplies the title for its screen.
     */
    public abstract String getScreenTitle();
}
