package pl.wm.mobilneapi.ui.controllers.interfaces;

/**
 * Fragment powiadamiany o powrocie do niego i o zmianach stosu fragmentow.
 */
public interface OnFragmentBackOnScreen extends OnBackPressedListener {
    /**
     * Powiadamiamy fragment, ze powrocono do niego
     */
    void onBackOnScreen();

    /**
     * Czy fragment wyswietalja i postawiony na stosie fragmentow?
     *
     * @return true - jesli na wierzchu
     */
    boolean isBackFragment();

    /**
     * Told when the fragment stack changes; isTop says whether this fragment is now on top.
     */
    void onBackStackChanged(boolean isTop);

    /**
     * Wysylane tylko przy wcisnieciu przycisku WSTECZ
     */
    boolean onBackPressed();
}
