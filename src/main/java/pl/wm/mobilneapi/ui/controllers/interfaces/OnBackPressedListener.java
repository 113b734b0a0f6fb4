package pl.wm.mobilneapi.ui.controllers.interfaces;

/**
 * Jesli Fragment implementuje, to mozemy mu przekazac onBackPressed event
 */
public interface OnBackPressedListener {
    /**
     * @return true if something has been happened, otherwise false
     */
    boolean onBackPressed();

}
