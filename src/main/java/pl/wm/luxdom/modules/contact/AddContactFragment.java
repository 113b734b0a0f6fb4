/*
 * Builds the form for sending a report about a building, flat and category, with text, a phone
 * number and up to four pictures. onCreateView inflates the layout, then bind finds the views and
 * setupViews wires them, in that order. DialogFragment is opened with this fragment as its target
 * for picking building, flat and category, and setBuilding, setFlat and setCategory store the
 * chosen ids and names. Any picture slot opens an image picker whose result replaces the chosen
 * paths and, through showMedia, the scaled upload files. The send button checks every field, keeps
 * an OfflineContact copy and passes the report to MConnection. Its callback then either closes the
 * screen or, for one connection error text, offers to save the copy offline.
 */
package pl.wm.luxdom.modules.contact;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import net.soulwolf.widget.ratiolayout.widget.RatioImageView;

import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.coreguide.modules.contact.ContactFragment;
import pl.wm.database.contact_category;
import pl.wm.luxdom.LActivity;
import pl.wm.luxdom.R;
import pl.wm.luxdom.utils.AlertDialogManager;
import pl.wm.luxdom.utils.OfflinePreferences;
import pl.wm.luxdom.utils.ProgressDialogManager;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MAuth;
import pl.wm.mobilneapi.network.callbacks.wrapers.MBase;
import pl.wm.mobilneapi.util.Log;

public class AddContactFragment extends ContactFragment
{
    public static final String TAG = "AddContactFragment";
    private static final int PHOTO_THUMB_MAX_DIMENSION = 256;
    private static final int PHOTO_UPLOAD_MAX_DIMENSION = 500;
    /**
     * Request code for the image picker, matched in onActivityResult.
     */
    private static final int PHOTOS_INTENT = 666;
    /**
     * Request code for the combined storage and camera permission request, matched in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS = 5;

    /**
     * Request code given with setTargetFragment to each DialogFragment this screen opens.
     */
    public static final int TARGET = 654;
    public static final String TITLE = "AddContactFragment.TITLE";
    /**
     * Passed to DialogFragment.newInstance to choose which list it shows: buildings, flats or
     * categories.
     */
    public static final int MODE_BUILDING = 4;
    public static final int MODE_FLAT = 5;
    public static final int MODE_CATEGORY = 6;
    /**
     * Caps the picker selection. The four-element pictures array and the four-entry files array
     * sent with a report are sized by it.
     */
    private static final int MAX_PICTURES_COUNT = 4;

    private Button choosBuilding, choosFlat, choosCategory;
    private TextView deletePhotoInfo;

    private String title;

    private EditText contentEtxt;
    private EditText phoneEtxt;
    private TextView counter;
    private RatioImageView[] pictures = new RatioImageView[MAX_PICTURES_COUNT];
    private Button sendButton;
    /**
     * Last building given to setBuilding with a non-null value. The flat chooser refuses to open
     * while it is null.
     */
    private MAuth.Block block;
    /**
     * Zero means not chosen yet and blocks sending. -1 is set when there is no building or flat to
     * pick, and it passes the send checks. Example: a user with no buildings gets blockId and
     * flatId of -1, both choosers hidden, and only category, text and phone left to fill.
     */
    private long blockId = 0, flatId = 0, categoryId = 0;

    /**
     * Copy of the report being sent, kept for the offline-save offer in the error callback and
     * cleared on success.
     */
    private OfflineContact offlineContact;

    /**
     * Slot the user last tapped, recorded before the picker opens.
     */
    private View clickedView;

    /**
     * Shared by all four picture slots, so tapping any slot opens the same picker for the whole
     * selection rather than for a single image.
     */
    View.OnClickListener pictureListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            clickedView = view;
            runSelect();
        }
    };

    /**
     * Stores the title under TITLE, which onCreate reads back into the title field.
     */
    public static AddContactFragment newInstance(String title)
    {
        AddContactFragment result = new AddContactFragment();

        Bundle bundle = new Bundle(1);
        bundle.putString(TITLE, title);
        result.setArguments(bundle);

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Resize mode makes the form shrink above the on-screen keyboard; onDestroy switches it to
        // the unspecified state.
        if (getActivity() != null)
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (getArguments() != null)
        {
            title = getArguments().getString(TITLE);
        }
        // blockList is null when no auth is stored. setupViews reads the user's buildings
        // separately through getBlocks.
        MAuth.Auth auth = UserPreferences.getInstance().getAuth();
        blockList = auth != null ? auth.shares : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);

        // bind must run first, since setupViews uses every view it assigns.
        bind(view);
        setupViews();

        return view;
    }

    private void bind(View v)
    {
        contentEtxt = (EditText) v.findViewById(R.id.text);
        phoneEtxt = (EditText) v.findViewById(R.id.phone);
        counter = (TextView) v.findViewById(R.id.counter);

        deletePhotoInfo = (TextView) v.findViewById(R.id.delete_photo_info);

        // A slot's index here matches the position in urisList that reloadPicturesLayout draws
        // into it.
        pictures[0] = (RatioImageView) v.findViewById(R.id.picture);
        pictures[1] = (RatioImageView) v.findViewById(R.id.picture1);
        pictures[2] = (RatioImageView) v.findViewById(R.id.picture2);
        pictures[3] = (RatioImageView) v.findViewById(R.id.picture3);

        sendButton = (Button) v.findViewById(R.id.send);

        choosBuilding = (Button) v.findViewById(R.id.choose_building);
        choosFlat = (Button) v.findViewById(R.id.choose_flat);
        choosCategory = (Button) v.findViewById(R.id.choose_category);
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    protected void setupViews()
    {
        // The counter changes only when the text changes. For example, 12 typed characters show
        // "12 / " followed by this resource value.
        int maxValue = getResources().getInteger(R.integer.edittext_signs_max_number);
        contentEtxt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                counter.setText(String.valueOf(s.length()) + " / " + maxValue);
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        // Each slot is tagged with its index and uses the shared pictureListener.
        for (int i = 0; i < pictures.length; i++)
        {
            pictures[i].setTag(i);
            pictures[i].setOnClickListener(pictureListener);
        }

        MAuth.Auth auth = UserPreferences.getInstance().getAuth();
        List<MAuth.Block> tempBlockList = auth != null ? auth.getBlocks() : null;
        // With no buildings, setBuilding(null) hides both choosers. With exactly one, it is
        // selected automatically and its chooser hidden. With two or more, blockId stays 0 until
        // the user picks one.
        if (tempBlockList == null || tempBlockList.size() == 0)
            setBuilding(null);
        else if (tempBlockList.size() == 1)
        {
            setBuilding(tempBlockList.get(0));
            choosBuilding.setVisibility(View.GONE);
        }

        choosBuilding.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (getActivity() != null)
                {
                    Fragment newFragment = DialogFragment.newInstance(MODE_BUILDING, -1L, false);
                    newFragment.setTargetFragment(AddContactFragment.this, TARGET);
                    ((LActivity) getActivity()).attachFragment(newFragment, "DialogFragment", true);
                }
            }
        });
        choosFlat.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Flats belong to a building, so the flat chooser opens only after setBuilding has
                // stored one.
                if (block == null)
                    AlertDialogManager.get().show(getContext(), getString(R.string.building_null));
                else
                {
                    if (getActivity() != null)
                    {
                        Fragment newFragment = DialogFragment.newInstance(MODE_FLAT, -1L, false);
                        newFragment.setTargetFragment(AddContactFragment.this, TARGET);
                        ((LActivity) getActivity()).attachFragment(newFragment, "DialogFragment", true);
                    }
                }
            }
        });
        choosCategory.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (getActivity() != null)
                {
                    Fragment newFragment = DialogFragment.newInstance(MODE_CATEGORY, -1L, false);
                    newFragment.setTargetFragment(AddContactFragment.this, TARGET);
                    ((LActivity) getActivity()).attachFragment(newFragment, "DialogFragment", true);
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener()
        {
            @SuppressWarnings("HardCodedStringLiteral")
            @Override
            public void onClick(View v)
            {
                String content = contentEtxt.getText().toString();
                String phone = phoneEtxt.getText().toString();
                // Checks run in this order and only the first failure is reported. Ids of -1 pass,
                // because only 0 counts as empty.
                if (blockId == 0)
                    AlertDialogManager.get().show(getContext(), getString(R.string.building_empty));
                else if (flatId == 0)
                    AlertDialogManager.get().show(getContext(), getString(R.string.flat_empty));
                else if (categoryId == 0)
                    AlertDialogManager.get().show(getContext(), getString(R.string.category_empty));
                else if (content.length() == 0)
                    AlertDialogManager.get().show(getContext(), getString(R.string.content_report_empty));
                else if (phone.length() == 0)
                    AlertDialogManager.get().show(getContext(), getString(R.string.phone_report_empty));
                else
                {
                    // Always four entries. Slots beyond the scaled pictures stay null, while paths
                    // has exactly one entry per scaled picture, in the same order.
                    File[] files = new File[MAX_PICTURES_COUNT];
                    // filesList holds only pictures that decoded and were scaled, so it can be
                    // shorter than urisList.
                    String[] paths = new String[filesList.size()];
                    for (int z = 0; z < filesList.size(); z++)
                        paths[z] = filesList.get(z).getPath();
                    for (int x = 0; x < MAX_PICTURES_COUNT; x++)
                    {
                        if (x < filesList.size())
                            files[x] = filesList.get(x);
                    }
                    // Built before the request so the error callback can offer to save exactly
                    // what was sent.
                    offlineContact = new OfflineContact(blockId, flatId, categoryId, content, phone, paths);

                    // Stays shown until the callback dismisses it on success or error.
                    ProgressDialogManager.get().show(getContext());
                    MConnection.get().sendReport(blockId, flatId, categoryId, content, phone, files, getAddTaskCallback());
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            case MY_PERMISSIONS://REQUEST_CODE
            {
                // The picker opens again only when both storage and camera were granted.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                    getMorePictures();
                else
                {
                    Toast toast = Toast.makeText(getContext(), getString(R.string.permission_denied), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }
    }

    /**
     * Confirming removes the picture at index and rebuilds both the slots and the upload files;
     * cancelling only closes the dialog.
     */
    private void showDeletePictureDialog(final int index)
    {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getContext()).
                title(R.string.dialog_contact_image_remove_title)
                .content(R.string.dialog_contact_image_remove_content)
                .cancelable(true)
                .positiveText(R.string.dialog_contact_image_remove_positive)
                .onPositive(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction)
                    {
                        // index is a position in urisList, which also maps to the slot index in
                        // reloadPicturesLayout. showMedia also rebuilds the files that are sent.
                        urisList.remove(index);

                        showMedia();

                    }
                }).negativeText(R.string.dialog_cancel).onNegative(new MaterialDialog.SingleButtonCallback()
        {
            @Override
            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction)
            {
                materialDialog.cancel();
            }
        });
        dialogBuilder.show();
    }

    private void runSelect()
    {
        getMorePictures();
    }

    /**
     * Null means the user has no buildings: both ids become -1 and both choosers are hidden, while
     * the block field keeps its earlier value. Otherwise the flat step mirrors the building step.
     * No flats gives -1, one flat is chosen and its chooser hidden, and several leave flatId as it
     * was and show the chooser.
     */
    public void setBuilding(MAuth.Block block)
    {

        if (block == null)
        {
            blockId = -1;
            flatId = -1;
            choosBuilding.setVisibility(View.GONE);
            choosFlat.setVisibility(View.GONE);
        }
        else
        {
            this.block = block;
            blockId = block.getId();
            choosBuilding.setText(block.getName());
            if (block.getFlats() == null || block.getFlats().size() == 0)
            {
                flatId = -1;
                choosFlat.setVisibility(View.GONE);
            }
            else if (block.getFlats().size() == 1)
            {
                setFlat(block.getFlats().get(0));
                choosFlat.setVisibility(View.GONE);
            }
            else
                choosFlat.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expects a non-null flat; stores its id for sending and shows its name on the chooser.
     */
    public void setFlat(MAuth.Flat flat)
    {
        flatId = flat.getId();
        choosFlat.setText(flat.getName());
    }

    /**
     * Expects a non-null category; its id is the one checked against 0 before sending.
     */
    public void setCategory(contact_category category)
    {
        categoryId = category.getId();
        choosCategory.setText(category.getName());
    }

    public MAuth.Block getBlock()
    {
        return block;
    }

    private void getMorePictures()
    {
        // Both permissions are requested together, and onRequestPermissionsResult calls back here
        // once both are granted.
        if (!hasWriteExternalPermission())
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, MY_PERMISSIONS);
        else
        {
            Intent intent = new Intent(getContext(), MultiImageSelectorActivity.class);
            // is show camera
            intent.putExtra("show_camera", true);
            // select MAX limit
            intent.putExtra("max_select_count", MAX_PICTURES_COUNT);
            // select mode
            intent.putExtra("select_count_mode", 1);
            // get default result and draw selected
            intent.putStringArrayListExtra("default_list", selectedPicturesPathsList);
            startActivityForResult(intent, PHOTOS_INTENT);
        }
    }

    private boolean hasWriteExternalPermission()
    {
        String WriteExternal = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String Camera = Manifest.permission.CAMERA;
        // Both permissions must be granted for the picker to open without a request.
        int res = getContext().checkCallingOrSelfPermission(WriteExternal);
        int res2 = getContext().checkCallingOrSelfPermission(Camera);
        return res == PackageManager.PERMISSION_GRANTED && res2 == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onActivityResult(int requestCode, int resuleCode, Intent intent)
    {
        if (resuleCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case PHOTOS_INTENT:
                    // A null list leaves the previous selection and upload files untouched.
                    List<String> path = intent.getStringArrayListExtra("select_result");
                    if (path != null)
                    {
                        // Both lists are cleared and refilled together, so paths and Uris keep the
                        // same order and count.
                        selectedPicturesPathsList.clear();
                        urisList.clear();
                        for (int i = 0; i < path.size(); i++)
                        {
                            selectedPicturesPathsList.add(path.get(i));
                            urisList.add(Uri.parse(path.get(i)));

                            Log.i("urisList size:", String.valueOf(urisList.size()));
                        }
                        if (urisList.size() > 0)
                            deletePhotoInfo.setVisibility(View.VISIBLE);
                        else
                            deletePhotoInfo.setVisibility(View.INVISIBLE);

                        showMedia();
                    }

                    break;
            }
        }
    }

    private void reloadPicturesLayout()
    {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // All four slots are cleared first so a removed picture does not stay shown. Entry i is
        // then drawn into slot i, which needs urisList to hold at most four entries.
        for (RatioImageView view : pictures)
            view.setImageDrawable(null);
        for (int i = 0; i < urisList.size(); i++)
        {
            String fileUri = Uri.fromFile(new File(urisList.get(i).getPath())).toString();
            imageLoader.displayImage(fileUri, pictures[i], SOImageConfiguration.localInstantOptions(R.color.transparent));
        }
        if (urisList.size() > 0)
            deletePhotoInfo.setVisibility(View.VISIBLE);
        else
            deletePhotoInfo.setVisibility(View.INVISIBLE);
    }

    @SuppressWarnings("Platform0nCodeConstantConditionsLiteral")
    private void showMedia()
    {
        // filesList is rebuilt from scratch on each call, so it follows the current urisList after
        // a pick or a removal.
        reloadPicturesLayout();
        filesList.clear();
        for (Uri uri : urisList)
        {
            try
            {
                Uri imageUri = Uri.parse("file://" + uri);
                InputStream is = getContext().getContentResolver().openInputStream(imageUri);
                Bitmap bitmap;
                try
                {
                    // The stream is closed in the finally block even if decoding throws.
                    bitmap = BitmapFactory.decodeStream(is);
                }
                finally
                {
                    is.close();
                }

                // A file that does not decode gives null and is skipped, so the later pictures
                // move up one place in filesList.
                if (bitmap != null)
                {
                    bitmap = SOHelper.getResizedBitmap(bitmap, PHOTO_UPLOAD_MAX_DIMENSION);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument of 0 does not lower image quality.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                    byte[] bitMapData = bos.toByteArray();
                    // The scaled PNG is written to a new file in the cache folder; the picked file
                    // stays as it is.
                    File uploadFile = File.createTempFile("upload", ".png", getContext().getCacheDir());
                    FileOutputStream fos = new FileOutputStream(uploadFile);
                    try
                    {
                        fos.write(bitMapData);
                        fos.flush();
                    }
                    finally
                    {
                        fos.close();
                    }
                    filesList.add(uploadFile);
                }
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    private int getAvailablePicturesCount()
    {
        // For example, three chosen pictures leave 4 - 3 = 1 slot free.
        return MAX_PICTURES_COUNT - getSelectedPicturesCount();
    }

    private int getSelectedPicturesCount()
    {
        return urisList.size();
    }

    @SuppressWarnings({"HardCodedStringLiteral", "AccessStaticViaInstance"})
    public MBaseCallback<MBase> getAddTaskCallback()
    {
        return new MBaseCallback<MBase>()
        {
            @Override
            public void onMError(String mError)
            {
                // The progress dialog is dismissed first; a null error then shows no message.
                ProgressDialogManager.get().dismiss();
                if (mError != null)
                {
                    // The offline offer appears only when a report copy exists and the error text
                    // equals this exact message. Any other text is shown as it is.
                    if (offlineContact != null && mError.equals("Wystąpił problem połączenia z serwerem. " +
                            "Spróbuj ponownie za chwilę."))
                    {
                        AlertDialogManager.get().showPos(getContext(),
                                "Wystąpił problem połączenia z serwerem.",
                                "Zapisz offline",
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // Stores the kept copy through OfflinePreferences and
                                        // leaves the screen, as after a successful send.
                                        OfflinePreferences.getInstance().setOfflineContact(offlineContact);
                                        if (getActivity() != null)
                                            getActivity().onBackPressed();
                                    }
                                });
                    }
                    else
                        AlertDialogManager.get().show(getContext(), mError);
                }
            }

            @Override
            protected void onMSuccess(MBase mBase)
            {
                ProgressDialogManager.get().dismiss();
                // The report was accepted, so the kept copy is dropped before the screen closes.
                offlineContact = null;
                AlertDialogManager.get().show(getContext(), mBase.getMessage());
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        };
    }

    @Override
    public DrawerManager.ToolbarMode getToolbarMode()
    {
        return DrawerManager.ToolbarMode.ARROW;
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    @Override
    public String getSubtitle()
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        // Replaces the resize mode set in onCreate before the parent's teardown runs.
        if (getActivity() != null)
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        super.onDestroy();
    }
}
