package app.support;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    public Context                 context  = null;
    public CommentsListener     listener = null;
    public View                    rootView = null;

    @Override
    public void onAttach(@NonNullValue Context context) {
        super.onAttach(context);

        // Stored on every attach. listener is set only when the host implements CommentsListener;
        // otherwise it keeps its earlier value, which is null on first attach.
        this.context = context;
        try {
            if (context instanceof CommentsListener) {
                listener = (CommentsListener) context;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void y2(boolean isVisibleToUser) {
        super.y2(isVisibleToUser);
    }

    @Override
    public void X0() {
        super.X0();
    }

    @Override
    public void g1() {
        super.g1();
    }

    @Override
    public void l1() {
        super.l1();
    }

    /**
     * Each subclass supplies the title for its screen.
     */
    public abstract String getScreenTitle();
}
