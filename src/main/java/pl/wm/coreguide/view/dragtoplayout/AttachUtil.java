package pl.wm.coreguide.view.dragtoplayout;

import android.widget.ScrollView;

public class AttachUtil {

    /**
     * True while the scroll view shows the top of its content, so a drag may move the panel.
     */
    public static boolean isScrollViewAttach(ScrollView scrollView) {
        return scrollView.getScrollY() == 0;
    }
}
