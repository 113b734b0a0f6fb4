package pl.wm.mobilneapi.ui.controllers.fragments;

import android.support.v4.app.Fragment;

/**
 * Base of the sub-screens and pager pages that are not back-stack screens of their own.
 */
public abstract class ContextFragment extends Fragment {
}
