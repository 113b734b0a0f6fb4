package pl.wm.coreguide.fragments;

import de.greenrobot.event.EventBus;

/**
 * Drawer screen that receives events of the default EventBus (for example LoginEvent) in its
 * public onEvent methods while it is started. A subclass must declare at least one onEvent method,
 * or EventBus refuses the registration.
 */
public abstract class WMEventBusFragment extends SODrawerBaseFragment {

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
