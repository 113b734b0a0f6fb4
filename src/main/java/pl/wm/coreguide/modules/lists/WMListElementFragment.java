/*
 * Fills the generic element detail page. After the base class sets up buttons and voting, it shows
 * the element's category, name, optional event date, image, description and content. Views with
 * nothing to show are hidden. newInstance puts the id under the base class's argument key, and
 * tapping the image opens the gallery.
 */
package pl.wm.coreguide.modules.lists;

import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.coreguide.helper.SoDateHelper;
import pl.wm.coreguide.modules.gallery.SOGalleryActivity;
import pl.wm.database.lists_categories;

public class WMListElementFragment extends WMListElementBaseFragment {

    private TextView category;
    private TextView name;
    private TextView date;
    private ImageView image;
    private TextView description;
    private TextView content;

    /**
     * The id is read back by the base onCreate under KEY_ELEMENT.
     */
    public static WMListElementFragment newInstance(long id) {
        WMListElementFragment result = new WMListElementFragment();
        Bundle bundle = new Bundle(1);
        bundle.putLong(KEY_ELEMENT, id);
        result.setArguments(bundle);
        return result;
    }

    /**
     * super.bind runs first so the base score views and rate listener are set up too.
     */
    @Override protected void bind(View view) {
        super.bind(view);
        category = (TextView) view.findViewById(R.id.category);
        name = (TextView) view.findViewById(R.id.name);
        date = (TextView) view.findViewById(R.id.date);
        image = (ImageView) view.findViewById(R.id.image);
        description = (TextView) view.findViewById(R.id.description);
        content = (TextView) view.findViewById(R.id.content);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryClicked();
            }
        });
    }

    /**
     * Replaces the type-based choice of the base class, so news and people elements also use the
     * generic layout here.
     */
    @Override protected int getLayoutId() {
        return R.layout.fragment_wm_list_element;
    }

    /**
     * Dates are shown only for news lists whose element has an event date.
     */
    private boolean showDate() {
        return element.getLists().isNewsType() && element.getEvent_date() != null;
    }

    @Override protected void setupViews() {
        super.setupViews();
        if (element != null) {
            // People lists always load the image with a placeholder color. Other types hide the
            // image view when the image name is null or empty.
            if (element.getLists().isPeopleType()) {
                ImageLoader.getInstance().displayImage(element.getImageUrl(), image,
                        SOImageConfiguration.instantDisplayImageOptions(R.color.placeholder));
            } else {
                if (element.getImage() != null && element.getImage().length() > 0) {
                    ImageLoader.getInstance().displayImage(element.getImageUrl(), image);
                } else {
                    image.setVisibility(View.GONE);
                }
            }
            // The category is hidden both when the element has no category id and when the id
            // matches no stored category.
            if (element.getList_category_id() != null) {
                lists_categories listCategory = CustomMObjects.getCategory(element.getList_category_id());
                if (listCategory != null) {
                    category.setText(listCategory.getName());
                } else {
                    category.setVisibility(View.GONE);
                }
            } else {
                category.setVisibility(View.GONE);
            }
            name.setText(element.getName());
            if (showDate()) {
                date.setText(SoDateHelper.getDate(element.getEvent_date(), 2));
            } else {
                date.setVisibility(View.GONE);
            }
            // Only element-type lists make links in the text clickable.
            if (element.getLists().isElementType()) {
                description.setMovementMethod(LinkMovementMethod.getInstance());
                content.setMovementMethod(LinkMovementMethod.getInstance());
            }
            Spanned desc = element.getSpannedDescription();
            // Trimming hides text that is only whitespace, such as "  \n", instead of showing a
            // blank block.
            if (desc.toString().trim().length() > 0) {
                description.setText(desc);
                description.setVisibility(View.VISIBLE);
            } else {
                description.setVisibility(View.GONE);
            }
            Spanned cont = element.getSpannedContent();
            if (cont.toString().trim().length() > 0) {
                content.setText(cont);
                content.setVisibility(View.VISIBLE);
            } else {
                content.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The gallery opens only for a non-empty image name and while an activity is attached.
     */
    public void galleryClicked() {
        // Check if image exist
        if (element != null && element.getImage() != null && element.getImage().length() != 0) {
            // Start Gallery if FragmentActivity is not null
            if (getActivity() != null) {
                SOGalleryActivity.start(getActivity(), image, element.getName(),
                        element.getImageUrl());
            }
        }
    }
}
