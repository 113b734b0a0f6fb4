package pl.wm.coreguide.fragments;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.interfaces.DrawerFragmentInterface;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.mobilneapi.ui.controllers.fragments.BackFragment;

/**
 * Base of the drawer screens. Subclasses give the toolbar mode, title and subtitle; this class
 * shows them through onBackOnScreen when the screen first comes on top and whenever the back stack
 * brings it on top again, and takes part in the host's back-press handling while the screen is
 * started.
 */
public abstract class SODrawerBaseFragment extends BackFragment implements DrawerFragmentInterface {

    /**
     * A transparent toolbar lies over the screen's content, so its texts use the special colour.
     */
    public boolean isToolbarTransparent() {
        return false;
    }

    @Override
    public void onBackOnScreen() {
        setToolbarTitle(getTitle(), getSubtitle());
        displayToolbarMode();
    }

    @Override
    public void displayToolbarMode() {
        DrawerManager.getInstance().displayToolbarMode(getToolbarMode());
    }

    @Override
    public void setToolbarTitle(String title, String subtitle) {
        // The host must be an AppCompatActivity, or this cast throws.
        ActionBar ab = ((AppCompatActivity) getContext()).getSupportActionBar();
        if (ab != null) {
            // A null title or subtitle clears that line instead of going through actionBarText.
            if (title == null) {
                ab.setTitle(null);
            } else {
                ab.setTitle(SOHelper.actionBarText(getContext(), title, isToolbarTransparent(), true));
            }
            if (subtitle == null) {
                ab.setSubtitle(null);
            } else {
                ab.setSubtitle(SOHelper.actionBarText(getContext(), subtitle, isToolbarTransparent(), false));
            }
        }
    }

    @Override
    public void registerBackPressListener() {
        // Only BaseActivity hosts track back presses; other hosts are ignored silently.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).registerBackPressListener(this);
        }
    }

    @Override
    public void unregisterBackPressListener() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).unregisterBackPressListener(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so the listener is only active while the
        // fragment is visible.
        registerBackPressListener();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterBackPressListener();
    }
}
