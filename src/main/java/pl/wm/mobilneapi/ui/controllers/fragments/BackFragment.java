package pl.wm.mobilneapi.ui.controllers.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import pl.wm.mobilneapi.ui.controllers.interfaces.OnFragmentBackOnScreen;

/**
 * Fragment that takes part in the host's back handling: it does not consume the back key, and it
 * is told through onBackOnScreen when it is first shown and when the back stack brings it on top
 * again.
 */
public abstract class BackFragment extends Fragment implements OnFragmentBackOnScreen {

    /**
     * The view exists here, so onBackOnScreen may read it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onBackOnScreen();
    }

    @Override
    public void onBackOnScreen() {
    }

    @Override
    public boolean isBackFragment() {
        return true;
    }

    @Override
    public void onBackStackChanged(boolean isTop) {
        if (isTop) {
            onBackOnScreen();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
