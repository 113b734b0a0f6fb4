package pl.wm.mobilneapi.ui.controllers.fragments;

import android.support.v4.app.Fragment;

import pl.wm.mobilneapi.ui.controllers.interfaces.OnFragmentBackOnScreen;

/**
 * Fragment that takes part in the host's back handling: it does not consume the back key, and it
 * is told through onBackOnScreen when the back stack brings it on top again.
 */
public abstract class BackFragment extends Fragment implements OnFragmentBackOnScreen {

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
