/*
 * Shows one list element with its picture partly covered according to a percentage held in the
 * element's content. setupViews fills the name, description and percentage line and starts the
 * image load with this fragment as listener. When the load finishes, onLoadingComplete takes the
 * value from getPercent and paints dark blocks over the part of the picture still hidden. The same
 * value gates galleryClicked, so the full-screen gallery opens only once the picture is fully
 * uncovered.
 */
package pl.wm.coreguide.modules.lists;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import pl.wm.coreguide.R;
import pl.wm.coreguide.modules.gallery.SOGalleryActivity;

public class WMListElementPercentageFragment extends WMListElementBaseFragment
		implements ImageLoadingListener {

	private TextView category;
	private TextView name;
	private TextView date;
	private ImageView image;
	private TextView description;
	private TextView content;

	public static WMListElementPercentageFragment newInstance(long id) {
		WMListElementPercentageFragment result = new WMListElementPercentageFragment();
		Bundle bundle = new Bundle(1);
		bundle.putLong(KEY_ELEMENT, id);
		result.setArguments(bundle);
		return result;
	}

	@Override
	protected void bind(View view) {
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

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_wm_list_element;
	}

	private boolean showDate() {
		return element.getLists().isNewsType();
	}

	@Override
	protected void setupViews() {
		super.setupViews();

		if (element != null) {
			category.setVisibility(View.GONE);
			// Passing this as listener sends the finished bitmap to onLoadingComplete, where it is
			// masked before it is shown.
			if (element.hasImage()) {
				ImageLoader.getInstance()
						.displayImage(element.getImageUrl(), image, this);
			} else {
				image.setVisibility(View.GONE);
			}
			name.setText(element.getName());

			String desc = element.getSpannedDescription().toString().trim();
			if (desc.length() > 0) {
				description.setText(desc);
				description.setVisibility(View.VISIBLE);
			} else {
				description.setVisibility(View.GONE);
			}

			String cont = element.getSpannedContent().toString().trim();
			if (cont.length() > 0) {
				// The trimmed content goes into the string resource and a percent sign is appended
				// after it.
				content.setText(String.format(getString(
						R.string.list_elements_percentage_description), cont) + "%");
				content.setVisibility(View.VISIBLE);
			} else {
				content.setVisibility(View.GONE);
			}
		}
	}

	private int getPercent() {
		int i = 0;
		try {
			// Clamps the value to 0..100, so "130" gives 100 and "-5" gives 0. Non-numeric or null
			// content makes parseInt throw NumberFormatException, which leaves 0 and keeps the
			// picture fully covered.
			i = Math.max(0, Math.min(Integer.parseInt(element.getContent()), 100));
		} catch (NumberFormatException e) {
		}
		return i;
	}

	public void galleryClicked() {
		if (element == null || element.getImage().length() == 0 || getActivity() == null) {
			return;
		}

		if (getPercent() == 100) {
			SOGalleryActivity.start(getActivity(), image, element.getName(),
					element.getImageUrl());
		}
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingFailed(String imageUri, View view,
			FailReason failReason) {

	}

	// Covers the image with a 20x20 grid of dark cells, one cell per missing quarter percent.
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Each missing percent hides four of the 400 cells. At 75 percent, 25 * 4 = 100 cells are
		// hidden; at 0 percent, all 400 are.
		int hiddenPercentage = (int) ((100 - getPercent()) * 4.0f);
		// The fixed seed gives the same draw sequence on every load. A smaller count hides a
		// prefix of the same cells, so raising the percentage only uncovers cells and never moves
		// them.
		Random r = new Random(47);
		List<Integer> hiddenIndexes = new ArrayList<Integer>();
		for (int i = 0; i < hiddenPercentage; i++) {
			int hiddenIndex;
			do {
				hiddenIndex = r.nextInt(20 * 20);
			} while (hiddenIndexes.contains(hiddenIndex));
			hiddenIndexes.add(hiddenIndex);
		}

		Bitmap hiddenBitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		for (int pixel : hiddenIndexes) {
			// Maps an index to a cell: 57 becomes column 57 % 20 = 17 and row 57 / 20 = 2. Cells
			// that are not set stay transparent.
			hiddenBitmap.setPixel(pixel % 20, pixel / 20, 0xFF282832);
		}
		// With filtering off, each cell stays a sharp-edged block when it is stretched to the
		// picture's size.
		hiddenBitmap = Bitmap.createScaledBitmap(hiddenBitmap, loadedImage.getWidth(),
				loadedImage.getHeight(), false);

		Bitmap result = Bitmap.createBitmap(loadedImage.getWidth(),
				loadedImage.getHeight(), Bitmap.Config.RGB_565);
		Canvas c = new Canvas(result);
		c.drawBitmap(loadedImage, 0, 0, null);
		c.drawBitmap(hiddenBitmap, 0, 0, null);
		image.setImageBitmap(result);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}
}
