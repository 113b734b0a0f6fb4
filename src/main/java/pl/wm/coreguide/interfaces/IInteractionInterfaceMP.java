/*
 * Callbacks for a touch-driven view: touch-mode changes, marker and slide selections, plain
 * clicks, and a query for the drag panel's current state.
 */
package pl.wm.coreguide.interfaces;

import pl.wm.coreguide.view.dragtoplayout.DragTopLayout;

public interface IInteractionInterfaceMP {
    void onTouchModeChange(boolean touchMode);

    void onMarkerPointClicked(int selectedImage);

    void onSlidePointSelected(int position, boolean isMultiMedia);

    void onClickView();

    DragTopLayout.PanelState panelState();
}
