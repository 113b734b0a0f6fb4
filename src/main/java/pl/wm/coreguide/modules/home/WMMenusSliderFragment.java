/*
 * Shows one slider page: a single menu's image and name, with taps anywhere on the page passed to
 * a MenuClickListener. Only the menu id travels in the arguments. onCreate loads the menu with
 * CustomMObjects.getMenu, and onCreateView binds the views and fills them from it.
 */
package pl.wm.coreguide.modules.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.database.menus;
import pl.wm.mobilneapi.ui.controllers.fragments.ContextFragment;

public class WMMenusSliderFragment extends ContextFragment {
    public static final String TAG = "WMMenusSliderFragment";
    public static final String TITLE = "WMMenusSliderFragment.TITLE";
    public static final String SUBTITLE = "WMMenusSliderFragment.SUBTITLE";
    public static final String KEY_ELEMENT = "WMMenusSliderFragment.KEY_ELEMENT";
    private ImageView image;
    private TextView name;
    /**
     * Long.MIN_VALUE marks that no id was passed.
     */
    private long elementId = Long.MIN_VALUE;
    private menus element;
    private MenuClickListener callback;

    public static WMMenusSliderFragment newInstance(long id, MenuClickListener callback) {
        WMMenusSliderFragment result = new WMMenusSliderFragment();
        Bundle bundle = new Bundle(3);
        bundle.putLong(KEY_ELEMENT, id);
        result.setArguments(bundle);
        // The callback lives in a field, not in the bundle. A fragment the system recreates from
        // its arguments takes its activity as the callback in onCreate.
        result.callback = callback;
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            elementId = getArguments().getLong(KEY_ELEMENT, Long.MIN_VALUE);
        // element is null when no menu matches; setupViews then leaves the views unfilled, and a
        // tap passes null to the callback.
        element = CustomMObjects.getMenu(elementId);
        // A callback given to newInstance takes precedence; otherwise the activity is used if it
        // implements MenuClickListener, and if neither applies, taps are ignored.
        if (callback == null && getActivity() instanceof MenuClickListener)
            callback = (MenuClickListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_wm_menus_slider, viewGroup, false);
        bind(view);
        setupViews();
        return view;
    }

    private void bind(View view) {
        name = (TextView) view.findViewById(R.id.name);
        image = (ImageView) view.findViewById(R.id.image);
        view.findViewById(R.id.root_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null)
                    callback.onMenuClicked(element);
            }
        });
    }

    private void setupViews() {
        if (element != null) {
            // The image is loaded only when the image field is non-empty; the name is set either
            // way.
            if(element.getImage()!=null && element.getImage().length()>0)
                ImageLoader.getInstance().displayImage(element.getImageUrl(), image, SOImageConfiguration.memCache(R.color.transparent));
            name.setText(element.getName());
        }
    }
}
