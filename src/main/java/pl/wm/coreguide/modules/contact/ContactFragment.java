/*
 * A report form that lets a signed-in user describe a problem, pick the block and flat it
 * concerns, attach up to four photos and send it along with the current location. onCreate reads
 * the user's blocks from the stored auth. onCreateView binds the views, then fills the spinners
 * and wires the listeners. Picked photos arrive through onActivityResult into urisList, and
 * showMedia turns them into thumbnails and into scaled upload files in filesList. sendRaport reads
 * the spinner selections and filesList, and hides the form on success.
 */
package pl.wm.coreguide.modules.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import net.soulwolf.widget.ratiolayout.widget.RatioImageView;

import org.angmarch.views.NiceSpinner;

import pl.wm.coreguide.R;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOAlerManager;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.mobilneapi.data.managers.ProximityManager;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MAuth;
import pl.wm.mobilneapi.network.callbacks.wrapers.MBase;
import pl.wm.mobilneapi.ui.helpers.FontFactory;
import pl.wm.mobilneapi.util.ToastHelper;

public class ContactFragment extends SODrawerBaseFragment
        implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener {
    public static final String TAG = "ContactFragment";
    public static final String TITLE = "ContactFragment.TITLE";
    /**
     * Request code passed to startActivityForResult and checked in onActivityResult to recognise
     * the image picker's reply.
     */
    private static final int PHOTOS_INTENT = 666;
    /**
     * Number of photo slots; it sizes the pictures array, the cap sent to the picker and the file
     * array given to sendRaport.
     */
    private static final int MAX_PICTURES_COUNT = 4;
    private static final int PHOTO_THUMB_MAX_DIMENSION = 256;
    /**
     * Size limit passed to SOHelper.getResizedBitmap before each photo is written out for upload.
     */
    private static final int PHOTO_UPLOAD_MAX_DIMENSION = 500;

    public String title;
    public NiceSpinner blockSpinner;
    public NiceSpinner flatSpinner;
    public TextView spinnersLabelTextView;
    public EditText contentEditText;
    public EditText contactEditText;
    public TextView picturesLabelTextView;
    /**
     * Slot i shows urisList entry i, and its tag holds i so that a click knows which entry to
     * remove.
     */
    public RatioImageView pictures[] = new RatioImageView[MAX_PICTURES_COUNT];
    public Button sendButton;

    /**
     * The list of chosen photos that the slots, the remaining-count check and the upload files are
     * all built from.
     */
    public ArrayList<Uri> urisList = new ArrayList<>();
    /**
     * Rebuilt from urisList on each showMedia call; an image that fails to decode is skipped, so
     * this list can be shorter than urisList.
     */
    public ArrayList<File> filesList = new ArrayList<>();
    public ArrayList<String> selectedPicturesPathsList = new ArrayList<>();

    /**
     * Blocks taken from the stored auth; null when no auth is stored, in which case both spinners
     * and their label stay hidden.
     */
    public List<MAuth.Block> blockList;

    /**
     * The title is stored in the arguments bundle rather than a field so that it is restored when
     * the system recreates the fragment.
     */
    public static ContactFragment newInstance(String title) {
        ContactFragment result = new ContactFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString(TITLE, title);
        result.setArguments(bundle);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
        }

        // Read once in onCreate, so the block choices are not refreshed if the auth changes while
        // the form is open.
        MAuth.Auth auth = UserPreferences.getInstance().getAuth();
        blockList = auth != null ? auth.shares : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        // Views must be bound before setupViews, because it uses every bound field at once.
        bindViews(view);
        setupViews();
        return view;
    }

    protected void bindViews(View rootView) {
        spinnersLabelTextView = (TextView) rootView.findViewById(R.id.spinners_label);
        blockSpinner = (NiceSpinner) rootView.findViewById(R.id.block_spinner);
        flatSpinner = (NiceSpinner) rootView.findViewById(R.id.flat_spinner);
        contentEditText = (EditText) rootView.findViewById(R.id.text);
        contactEditText = (EditText) rootView.findViewById(R.id.contact);
        picturesLabelTextView = (TextView) rootView.findViewById(R.id.notify_text);
        pictures[0] = (RatioImageView) rootView.findViewById(R.id.picture);
        pictures[1] = (RatioImageView) rootView.findViewById(R.id.picture1);
        pictures[2] = (RatioImageView) rootView.findViewById(R.id.picture2);
        pictures[3] = (RatioImageView) rootView.findViewById(R.id.picture3);
        sendButton = (Button) rootView.findViewById(R.id.send);
    }

    protected void setupViews() {
        setupSpinner();
        contentEditText.setOnFocusChangeListener(this);
        contactEditText.setOnFocusChangeListener(this);

        View.OnClickListener pictureListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slots fill from index 0 upward, so an empty slot means fewer than four photos
                // are chosen and a click asks for more; a filled slot offers removal of the photo
                // at its tag index.
                if (((ImageView) v).getDrawable() == null) {
                    getMorePictures();
                } else {
                    showDeletePictureDialog((Integer) v.getTag());
                }
            }
        };
        for (int i = 0; i < pictures.length; i++) {
            pictures[i].setTag(i);
            pictures[i].setOnClickListener(pictureListener);
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEditText.getText().toString();
                // Content must have at least five characters, so "test" (four) only shows a toast
                // and nothing is sent.
                if (content.length() < 5) {
                    Toast.makeText(getContext(), R.string.fragment_contact_description_short, Toast.LENGTH_LONG).show();
                } else {
                    sendRaport();
                }
            }
        });

        flatSpinner.setTextColor(Color.BLACK);
        flatSpinner.setTintColor(R.color.black);
        flatSpinner.setTypeface(FontFactory.getInstance().getFont(getString(R.string.font_app_regular), getContext()));
        flatSpinner.setBackgroundResource(R.drawable.border);

        blockSpinner.setTextColor(Color.BLACK);
        blockSpinner.setTintColor(R.color.black);
        blockSpinner.setTypeface(FontFactory.getInstance().getFont(getString(R.string.font_app_regular), getContext()));
        blockSpinner.setBackgroundResource(R.drawable.border);

        // Draws any photos already in urisList, which can be non-empty when the view is rebuilt
        // while the fragment instance is kept.
        reloadPicturesLayout();
    }

    private void setupSpinner() {
        // With no blocks, the spinners and label are hidden and sendRaport later sends -1 for both
        // ids.
        if (blockList != null && !blockList.isEmpty()) {
            List<String> nameList = new ArrayList<>(blockList.size());
            for (MAuth.Block block : blockList) {
                nameList.add(block.address);
            }

            blockSpinner.setOnItemSelectedListener(this);
            blockSpinner.attachDataSource(nameList);
            // The block spinner is shown only when there is a real choice. Its visibility must be
            // set before onBlockSelected(0), which reads it to decide how the flat names are
            // shown.
            blockSpinner.setVisibility(blockList.size() > 1 ? View.VISIBLE : View.GONE);
            onBlockSelected(0);
        } else {
            spinnersLabelTextView.setVisibility(View.GONE);
            blockSpinner.setVisibility(View.GONE);
            flatSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the flat spinner for the block at this position and sets the label's visibility. For
     * example, one block "A" with flats "1" and "2" hides the block spinner, lists the flats as
     * "A/1" and "A/2", and shows the flat spinner and the label.
     */
    private void onBlockSelected(int position) {
        MAuth.Block block = blockList.get(position);
        List<MAuth.Flat> flatList = block.flats;
        if (flatList != null && !flatList.isEmpty()) {
            boolean blockVisible = blockSpinner.getVisibility() == View.VISIBLE;
            String format = "%s/%s";
            List<String> nameList = new ArrayList<>(flatList.size());
            for (int flatIndex = 0; flatIndex < flatList.size(); flatIndex++) {
                String name = flatList.get(flatIndex).name;
                // When the block spinner is hidden, each flat name carries the block address so
                // the user still sees which block it belongs to.
                if (!blockVisible) {
                    name = String.format(format, block.address, name);
                }
                nameList.add(name);
            }

            flatSpinner.attachDataSource(nameList);
            flatSpinner.setVisibility(flatList.size() > 1 ? View.VISIBLE : View.GONE);
            // The label is hidden only when neither spinner offers a choice, such as one block
            // with one flat.
            boolean spinnersVisible = blockVisible || flatSpinner.getVisibility() == View.VISIBLE;
            spinnersLabelTextView.setVisibility(spinnersVisible ? View.VISIBLE : View.GONE);
        } else {
            // A block without flats keeps the label only if the block spinner itself is showing.
            spinnersLabelTextView.setVisibility(blockSpinner.getVisibility());
            flatSpinner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Both edit texts share this listener, so moving focus away from either one closes the
        // soft keyboard.
        if (!hasFocus) {
            hideKeyboard(v);
        }
    }

    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void showDeletePictureDialog(final int index) {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getContext())
                .title(R.string.dialog_contact_image_remove_title)
                .content(R.string.dialog_contact_image_remove_content)
                .cancelable(true)
                .positiveText(R.string.dialog_contact_image_remove_positive)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Removing shifts later pictures down one index; showMedia redraws the
                        // slots in the new order and rebuilds the files that are sent.
                        urisList.remove(index);
                        showMedia();
                    }
                })
                .negativeText(R.string.dialog_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.cancel();
                    }
                });
        dialogBuilder.show();
    }

    private void getMorePictures() {
        // The picker is not opened once all four slots are used.
        if (getAvailablePicturesCount() == 0) {
            Toast.makeText(getContext(), R.string.fragment_contact_max_images, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getContext(), MultiImageSelectorActivity.class);
            intent.putExtra("show_camera", true);
            // Asks for only the free slots, so with one photo chosen the picker allows three more.
            intent.putExtra("max_select_count", getAvailablePicturesCount());
            intent.putExtra("select_count_mode", 1);
            intent.putStringArrayListExtra("default_list", selectedPicturesPathsList);
            startActivityForResult(intent, PHOTOS_INTENT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resuleCode, Intent intent) {
        super.onActivityResult(requestCode, resuleCode, intent);
        // Cancelled picks and replies to other request codes leave the selection unchanged.
        if (resuleCode == Activity.RESULT_OK) {
            if (requestCode == PHOTOS_INTENT) {
                List<String> path = intent.getStringArrayListExtra("select_result");
                if (path != null) {
                    for (int i = 0; i < path.size(); i++) {
                        // New picks are appended after the existing ones, so earlier photos keep
                        // their slots. This relies on the picker honouring max_select_count so
                        // that urisList never exceeds the four slots indexed in
                        // reloadPicturesLayout.
                        urisList.add(Uri.parse(path.get(i)));
                    }
                    showMedia();
                }
            }
        }
    }

    private void refreshPicturesLabel() {
        picturesLabelTextView.setText(R.string.fragment_contact_images_label);
    }

    private int getAvailablePicturesCount() {
        return MAX_PICTURES_COUNT - getSelectedPicturesCount();
    }

    private int getSelectedPicturesCount() {
        return urisList.size();
    }

    private void reloadPicturesLayout() {
        // Every slot is cleared first, so a slot freed by a removal shows empty instead of a stale
        // image.
        for (ImageView imageView : pictures) {
            imageView.setImageDrawable(null);
        }

        for (int i = 0; i < urisList.size(); i++) {
            // The stored path is rebuilt as a file URI string for ImageLoader.
            String fileUri = Uri.fromFile(new File(urisList.get(i).getPath())).toString();
            ImageLoader.getInstance().displayImage(fileUri, pictures[i], SOImageConfiguration.localInstantOptions(R.color.transparent));
        }
        refreshPicturesLabel();
    }

    // Scales each selected image down into a new file in the cache for upload; the picked file is
    // left as it is.
    private void showMedia() {
        // Thumbnails are shown before the slower decoding and writing below.
        reloadPicturesLayout();
        // The upload files are recreated from urisList each time, so a removed photo stops being
        // sent. The earlier cache files are not reused.
        filesList.clear();
        for (Uri uri : urisList) {
            // Each entry is reopened through the content resolver as a file URI; a read failure
            // only logs and skips that photo.
            try (InputStream stream = getContext().getContentResolver().openInputStream(Uri.parse("file://" + uri))) {
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                if (bitmap != null) {
                    bitmap = SOHelper.getResizedBitmap(bitmap, PHOTO_UPLOAD_MAX_DIMENSION);

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // Each bitmap is encoded into memory before a temporary file is created in the
                    // app cache directory to hold it.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                    byte[] bitMapData = bos.toByteArray();

                    File uploadFile = File.createTempFile("upload", ".png", getContext().getCacheDir());
                    try (FileOutputStream fos = new FileOutputStream(uploadFile)) {
                        fos.write(bitMapData);
                        fos.flush();
                    }

                    filesList.add(uploadFile);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Gathers the author from UserPreferences, the title, both text fields, the chosen block and
     * flat, the best known location and up to four upload files, then sends them through
     * MConnection.
     */
    protected void sendRaport() {
        String author = UserPreferences.getInstance().getName();
        String title = getTitle();
        String text = contentEditText.getText().toString();
        String contact = contactEditText.getText().toString();

        // The block is looked up by the block spinner's index even when that spinner is hidden,
        // which means there is a single block.
        MAuth.Block block = blockList != null && !blockList.isEmpty() ? blockList.get(blockSpinner.getSelectedIndex()) : null;
        Long blockId = block != null ? block.id : -1L;

        MAuth.Flat flat = block != null && block.flats != null && !block.flats.isEmpty() ? block.flats.get(flatSpinner.getSelectedIndex()) : null;
        // -1 is sent when there is no block, or when the block has no flats.
        Long flatId = flat != null ? flat.id : -1L;

        Double latitude = null;
        Double longitude = null;
        // Latitude and longitude stay null when no location is known, and are sent that way.
        LatLng userLocation = ProximityManager.getCurentBestLocation();
        if (userLocation != null) {
            latitude = userLocation.latitude;
            longitude = userLocation.longitude;
        }

        // The array always has four entries; entries past the number of upload files stay null.
        File[] file = new File[MAX_PICTURES_COUNT];
        for (int i = 0; i < filesList.size(); i++) {
            file[i] = filesList.get(i);
        }

        // The button stays unclickable until one of the callbacks runs, so a second tap cannot
        // start another send.
        sendButton.setClickable(false);
        SOAlerManager.get().showAlertSynchronize(getContext(), R.string.fragment_contact_sending, R.string.fragment_contact_please_wait);
        MConnection.get().sendRaport(author, title, text, contact, blockId, flatId, latitude, longitude, file, new MBaseCallback<MBase>() {
            @Override
            public void onMError(String message) {
                // The button and the progress alert are reset before the isAdded check, so they
                // are restored even when the fragment is no longer attached.
                sendButton.setClickable(true);
                SOAlerManager.get().hide();
                // The user may have left the form (e.g. it was recreated) while it was sending.
                if (!isAdded()) {
                    return;
                }
                ToastHelper.showCenter(ContactFragment.this.getContext(), message);
            }

            @Override
            protected void onMSuccess(MBase mBase) {
                sendButton.setClickable(true);
                SOAlerManager.get().hide();
                if (!isAdded()) {
                    return;
                }
                ToastHelper.showCenter(ContactFragment.this.getContext(), R.string.fragment_contact_sent);
                // Closes the keyboard for whichever view has focus before the form is left.
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) ContactFragment.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Pressing back leaves the form after a successful send.
                clearBackStack();
            }
        });
    }

    private void clearBackStack() {
        // Goes through the activity's back handling rather than touching the back stack directly.
        getActivity().onBackPressed();
    }

    @Override
    public DrawerManager.ToolbarMode getToolbarMode() {
        return DrawerManager.ToolbarMode.ARROW;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        onBlockSelected(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
