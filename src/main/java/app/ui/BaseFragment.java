package app.ui;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.util.UiUtils;

public class BaseFragment extends Fragment {
    public AppCompatActivity hostActivity;

    public boolean isOpaqueBackground() {
        return false;
    }

    /** Back pressed while this page is shown: true when the page used it. */
    public boolean onBackPressed() {
        return false;
    }

    /** The page was opened again with new arguments; pages that show them override this. */
    public void onNewArguments(android.os.Bundle args) {
    }

    /**
     * 判断当下是否不适合去做一些其他操作了
     *
     * @return 是否不适合去做其他事情，一般是页面已经退至后台或退出了导致
     */
    public boolean isStateInvalid() {
        return isRemoving() || UiUtils.isActivityGone(getActivity()) || !isAdded();
    }

    @Override
    public void onAttach(final Context context) {
        // hostActivity is set before super.onAttach, and any host that is not an AppCompatActivity
        // is rejected.
        if (context instanceof AppCompatActivity) {
            this.hostActivity = (AppCompatActivity) context;
        } else {
            throw new IllegalStateException(getClass().getSimpleName() + " must be attached to a AppCompatActivity.");
        }

        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Drops the host reference before delegating, so it is not held past this point.
        this.hostActivity = null;
        super.onDetach();
    }
}
