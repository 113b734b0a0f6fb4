/*
 * Screen for composing a task for a district, person and flat, whose ids and header texts come
 * from the fragment arguments. The user enters a title and content, picks a day no earlier than
 * today and selects up to four pictures. onActivityResult keeps the selection in urisList and
 * selectedPicturesPathsList, and showMedia turns it into downscaled PNG files in filesList, which
 * are what Send uploads through MConnection.sendTask. Sending needs non-empty content and a chosen
 * date. When the send fails with one particular connection message, the user may store the
 * prepared OfflineTask in OfflinePreferences instead. onCreate switches the window's keyboard mode
 * to resize and onDestroy resets it.
 */
package pl.wm.luxdom.modules.tasking.adding;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import net.soulwolf.widget.ratiolayout.widget.RatioImageView;

import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.luxdom.R;
import pl.wm.luxdom.utils.AlertDialogManager;
import pl.wm.luxdom.utils.OfflinePreferences;
import pl.wm.luxdom.utils.ProgressDialogManager;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MAuth;
import pl.wm.mobilneapi.network.callbacks.wrapers.MBase;
import pl.wm.mobilneapi.ui.controllers.fragments.ContextFragment;
import pl.wm.mobilneapi.ui.helpers.MDateHelper;

public class FinalTaskFragment extends ContextFragment {

    //  tag
    public static final String TAG = "FinalTaskFragment";

    //  fragment arguments
    public static final String ROLE = "FinalTaskFragment.ROLE";
    /**
     * These keys, together with ROLE, name the entries that newInstance writes and onCreate reads
     * back, so a key changed on only one side loses that value.
     */
    public static final String DISTRICT_NAME = "FinalTaskFragment.DISTRICT_NAME";
    public static final String PERSON = "FinalTaskFragment.PERSON";

    public static final String DISTRICT_ID = "FinalTaskFragment.DISTRICT_ID";
    public static final String PERSON_ID = "FinalTaskFragment.PERSON_ID";

    public static final String FLAT_NAME = "FinalTaskFragment.FLAT_NAME";
    public static final String FLAT_ID = "FinalTaskFragment.FLAT_ID";

    // external variables
    public static final int TOOLBAR_CHANGE = 8956;

    // views
    private TextView headerDistrict;
    private TextView headerPerson;
    private TextView headerRole;
    private TextView counter;
    private TextView dateTextView;
    private TextView deletePhotoInfo;
    private EditText contentEtxt;
    private EditText titleEtxt;
    private Button sendButton;

    private ImageView calendarImageView;
    /**
     * Thumbnail slot i shows urisList entry i. The array has MAX_PICTURES_COUNT entries because
     * reloadPicturesLayout indexes it by list position and the picker allows at most that many
     * pictures.
     */
    private RatioImageView[] pictures = new RatioImageView[4];
    private View clickedView;

    //data
    private Calendar calendar;
    private long districtId;
    private String districtName;
    private String role;
    private String personName;
    private long flatId;
    private long personId;
    /**
     * Built each time Send passes validation and set back to null on success. The error callback
     * offers offline saving only while this is non-null.
     */
    private OfflineTask offlineTask;
    private String flatName;

    /**
     * The chosen day as yyyy-MM-dd text, the form sent to the server. It stays null until the date
     * picker is used, and while null Send refuses to go on.
     */
    private String date;
    private String dayToPass;

    private List<MAuth.Block> blockList;

    /**
     * Request code for the picture picker, matched in onActivityResult.
     */
    private static final int PHOTOS_INTENT = 666;
    /**
     * urisList and selectedPicturesPathsList hold the picker's result in the same order. filesList
     * holds the upload files that showMedia builds from urisList, and it can be shorter when a
     * picture fails to convert.
     */
    private ArrayList<Uri> urisList = new ArrayList<>();
    private ArrayList<File> filesList = new ArrayList<>();
    private ArrayList<String> selectedPicturesPathsList = new ArrayList<>();

    /**
     * Request code for the joint storage and camera permission request, matched in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS = 5;

    /**
     * Size limit handed to SOHelper.getResizedBitmap before each picture is written for upload.
     */
    private static final int PHOTO_UPLOAD_MAX_DIMENSION = 500;

    private static final int PHOTO_THUMB_MAX_DIMENSION = 256;

    /**
     * Used as the picker's selection limit and as the length of the File array passed to sendTask.
     */
    private static final int MAX_PICTURES_COUNT = 4;

    /**
     * Stores the header texts and the three ids as fragment arguments, which Android hands back
     * when it recreates the fragment, so onCreate can read them again.
     */
    public static FinalTaskFragment newInstance(String role, String districtName, String userName,
                                                long districtId, long userId, String flatName, long flatId) {

        FinalTaskFragment fragment = new FinalTaskFragment();
        Bundle bundle = new Bundle(5);
        bundle.putString(ROLE, role);
        bundle.putString(DISTRICT_NAME, districtName);
        bundle.putString(PERSON, userName);

        bundle.putLong(DISTRICT_ID, districtId);
        bundle.putLong(PERSON_ID, userId);

        bundle.putString(FLAT_NAME, flatName);
        bundle.putLong(FLAT_ID, flatId);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getActivity()!=null) {
            // Resize mode shrinks the window above the soft keyboard so the lower fields and the
            // Send button stay reachable.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Without arguments every field keeps its default: null texts and ids of 0.
        if (getArguments() != null) {

            role = getArguments().getString(ROLE);
            districtName = getArguments().getString(DISTRICT_NAME);
            personName = getArguments().getString(PERSON);

            districtId = getArguments().getLong(DISTRICT_ID);
            personId = getArguments().getLong(PERSON_ID);

            flatName = getArguments().getString(FLAT_NAME);
            flatId = getArguments().getLong(FLAT_ID);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_final_task, container, false);
        // bind must run before setupViews, because setupViews uses the view fields that bind
        // fills.
        bind(view);
        setupViews();
        return view;
    }

    private void bind(View rootView) {
        headerDistrict = (TextView) rootView.findViewById(R.id.header_district);
        headerPerson = (TextView) rootView.findViewById(R.id.header_person);
        headerRole = (TextView) rootView.findViewById(R.id.header_role);

        counter = (TextView) rootView.findViewById(R.id.counter);
        dateTextView = (TextView) rootView.findViewById(R.id.date);
        deletePhotoInfo = (TextView) rootView.findViewById(R.id.delete_photo_info);

        contentEtxt = (EditText) rootView.findViewById(R.id.text);
        titleEtxt = (EditText) rootView.findViewById(R.id.title);

        calendarImageView = (ImageView) rootView.findViewById(R.id.calendar_ico);

        pictures[0] = (RatioImageView) rootView.findViewById(R.id.picture);
        pictures[1] = (RatioImageView) rootView.findViewById(R.id.picture1);
        pictures[2] = (RatioImageView) rootView.findViewById(R.id.picture2);
        pictures[3] = (RatioImageView) rootView.findViewById(R.id.picture3);

        sendButton = (Button) rootView.findViewById(R.id.send);
    }

    private void setupViews() {

        headerRole.setText(role);
        headerDistrict.setText(districtName);
        headerPerson.setText(personName);

        // The limit only appears in the counter text and this watcher does not cut input. With a
        // limit of, say, 500 and 12 typed characters the counter reads "12 / 500".
        final int maxValue = getResources().getInteger(R.integer.edittext_signs_max_number);

        contentEtxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                counter.setText(String.valueOf(charSequence.length()) + " / " + maxValue);
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });


        // The same Calendar seeds the date picker and receives the chosen day, so reopening the
        // picker starts at the last chosen day.
        calendar = Calendar.getInstance();
        calendarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        // Each slot gets its index as a tag, but pictureListener opens the same picker whichever
        // slot was tapped.
        for (int i = 0; i < pictures.length; i++) {
            pictures[i].setTag(i);
            pictures[i].setOnClickListener(pictureListener);
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only content and date are checked, so an empty title is sent as it is.
                String tittle = titleEtxt.getText().toString();
                String content = contentEtxt.getText().toString();

                if (content.length() < 1) {
                    AlertDialogManager.get().show(getContext(), getString(R.string.content_empty));

                } else if (date == null || date.length() < 1) {
                    AlertDialogManager.get().show(getContext(), getString(R.string.date_empty));

                } else {

                    // Always four slots, matching MAX_PICTURES_COUNT. Slots past the number of
                    // downscaled pictures stay null.
                    File[] files = new File[MAX_PICTURES_COUNT];
                    // paths has exactly one entry per converted file, while files always has four
                    // slots. For example, with two converted pictures paths is [p0, p1] and files
                    // is [f0, f1, null, null].
                    String [] paths = new String[filesList.size()];

                    for (int z=0; z<filesList.size(); z++){
                        paths[z] = filesList.get(z).getPath();
                    }

                    for (int x=0; x<MAX_PICTURES_COUNT; x++){
                        if(x < filesList.size()){
                            files[x] = filesList.get(x);
                        }
                    }

                    // The task is built before sending so that the error callback can offer to
                    // store it offline. It keeps the paths of the downscaled files rather than
                    // File objects so it can be saved.
                    offlineTask = new OfflineTask(
                            districtId,
                            personId,
                            flatId,
                            tittle,
                            content,
                            date,
                            paths
                    );

                    // Both callbacks dismiss this progress dialog first.
                    ProgressDialogManager.get().show(getContext());
                    MConnection.get().sendTask(
                                    districtId,
                                    personId,
                                    flatId,
                                    tittle,
                                    content,
                                    date,
                                    files,
                                    getAddTaskCallback()
                    );
                }
            }
        });
    }


    private void runSelect() {
        getMorePictures();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        // Other request codes are ignored.
        switch (requestCode) {
            case MY_PERMISSIONS:{
                // The picker opens again only when both storage and camera were granted; otherwise
                // getMorePictures would ask again at once.
                if(grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                 getMorePictures();
                }else{
                    Toast toast = Toast.makeText(getContext(), getString(R.string.permission_denied), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }
    }

    /**
     * deleting picture dialog
     */
    private void showDeletePictureDialog(final int index) {
        // On confirm, removes entry index from urisList, then rebuilds the thumbnails and converts
        // all remaining pictures again through showMedia.
        MaterialDialog.Builder dialogBuilder = new
                MaterialDialog.Builder(getContext())
                .title(R.string.dialog_contact_image_remove_title)
                .content(R.string.dialog_contact_image_remove_content)
                .cancelable(true)
                .positiveText(R.string.dialog_contact_image_remove_positive)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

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


    /**
     * Both permissions are requested together because the picker is opened with its camera option.
     * The extras cap the selection at four, choose multi-select mode and preselect the current
     * paths. As a result the picker returns the whole new selection, which onActivityResult uses
     * in place of the old one.
     */
    private void getMorePictures() {

        //ask for the permissions if they are missing
        if (!hasWriteExternalPermission()) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, MY_PERMISSIONS);

        } else {

            Intent intent = new Intent(getContext(), MultiImageSelectorActivity.class);
            intent.putExtra("show_camera", true);
            intent.putExtra("max_select_count", MAX_PICTURES_COUNT);
            intent.putExtra("select_count_mode", 1);
            intent.putStringArrayListExtra("default_list", selectedPicturesPathsList);
            startActivityForResult(intent, PHOTOS_INTENT);
        }
    }

    /**
     * True only when both storage and camera are granted. Either one missing leads to a request
     * for both.
     */
    private boolean hasWriteExternalPermission() {
        return (getContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED) && (getContext().checkCallingOrSelfPermission(
                                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onActivityResult(int requestCode, int resuleCode, Intent data) {
        super.onActivityResult(requestCode, resuleCode, data);
        // A cancelled picker or any other request code leaves the current selection untouched. A
        // RESULT_OK reply is assumed to carry data.
        if (resuleCode == Activity.RESULT_OK && requestCode == PHOTOS_INTENT) {

            List<String> path = data.getStringArrayListExtra("select_result");

            if (path != null) {
                // The old selection is replaced, not appended to, because the picker was preloaded
                // with it through default_list.
                selectedPicturesPathsList.clear();
                urisList.clear();
                for (int i = 0; i < path.size(); i++) {
                    selectedPicturesPathsList.add(path.get(i));
                    // The picker returns plain file paths. Uri.parse keeps each path, and getPath
                    // hands it back later.
                    urisList.add(Uri.parse(path.get(i)));
                }

                showMedia();

                if(urisList.size()>0){
                    deletePhotoInfo.setVisibility(View.VISIBLE);
                }else{
                    deletePhotoInfo.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void reloadPicturesLayout() {

        // All slots are cleared first, so a slot whose picture was dropped does not keep showing
        // the old image.
        for (RatioImageView view : pictures) {
            view.setImageDrawable(null);
        }

        for (int i = 0; i < urisList.size(); i++) {
            String fileUri = Uri.fromFile(new File(urisList.get(i).getPath())).toString();

            ImageLoader.getInstance().displayImage(fileUri, pictures[i],
                    SOImageConfiguration.localInstantOptions(R.color.transparent));
        }

        if(urisList.size()>0){
            deletePhotoInfo.setVisibility(View.VISIBLE);
        }else {
            deletePhotoInfo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Refreshes the thumbnails, then rebuilds filesList from scratch out of urisList. The decoding
     * and writing happen on the calling thread, which for both callers is a UI callback.
     */
    private void showMedia() {

        reloadPicturesLayout();

        // Clearing stops files from an earlier selection from being sent alongside the new one.
        filesList.clear();

        // downscale each selected picture into a new PNG file in the cache, leaving the original
        for (Uri uri : urisList) {
            // Each selected picture is downscaled to PHOTO_UPLOAD_MAX_DIMENSION and written as PNG
            // to a new file in the app's cache; the picked original stays as it is. A picture
            // that cannot be decoded is skipped, and an IOException only logs and moves on to the
            // next one. filesList therefore holds only the files that were converted, and these
            // are what is sent.
            try (InputStream in = getContext().getContentResolver().openInputStream(Uri.parse("file://" + uri))) {

                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    bitmap = SOHelper.getResizedBitmap(bitmap, PHOTO_UPLOAD_MAX_DIMENSION);

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument of 0 does not reduce the image.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                    byte[] bitMapData = bos.toByteArray();

                    // createTempFile gives each file a unique name, so converting again never
                    // overwrites a file already listed.
                    File uploadFile = File.createTempFile("upload", ".png", getContext().getCacheDir());
                    // The stream closes even when the write fails. The IOException then reaches
                    // the outer catch, and the file is not added to filesList.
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

    private int getAvailablePicturesCount() {
        return MAX_PICTURES_COUNT - getSelectedPicturesCount();
    }

    /**
     * Liczba wybranych zdjęć
     */
    private int getSelectedPicturesCount() {
        return urisList.size();
    }



    /**
     * The dialog opens at the day held in calendar, and the day set in it is written back into
     * calendar.
     */
    private void showDatePicker() {

        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), R.style.PickerTheme, new DatePickerDialog.OnDateSetListener() {
            @Override

            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                calendar.set(Calendar.YEAR, year);
                // DatePicker and Calendar both count months from 0, so the month value passes
                // straight through.
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // The same day is shown as dd.MM.yyyy on screen and stored in date as yyyy-MM-dd
                // for sending.
                dateTextView.setText(MDateHelper.createTextWithDate("dd.MM.yyyy",
                        calendar.getTime()));
                date = MDateHelper.createTextWithDate("yyyy-MM-dd"
                    , calendar.getTime());
                dayToPass = MDateHelper.createTextWithDate("yyyy-MM-dd"

                        , calendar.getTime());

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // Days before today cannot be picked.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        datePickerDialog.setTitle("");
        datePickerDialog.show();
    }

    /**
     * Initialised when the fragment is constructed, so it already exists when setupViews attaches
     * it to the slots.
     */
    View.OnClickListener pictureListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            clickedView = view;
            runSelect();
        }
    };


    public MBaseCallback<MBase> getAddTaskCallback() {

        return new MBaseCallback<MBase>() {

            @Override
            protected void onMSuccess(MBase mBase) {
                ProgressDialogManager.get().dismiss();

                // Cleared so that a later error cannot offer to save a task that was already
                // accepted.
                offlineTask = null;

                AlertDialogManager.get().show(getContext(), mBase.getMessage());

                // getActivity is null once the fragment is detached. In that case the screen stays
                // and only the alert is requested.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }

            }

            @Override
            public void onMError(String error) {
                ProgressDialogManager.get().dismiss();

                // A null error closes the progress dialog and shows nothing else.
                if (error != null) {

                    // Offline saving is offered only when the error text equals this exact
                    // message. Any other text, even a slightly different one, gets the plain
                    // alert.
                    if (offlineTask != null && error.equals("Wyst\u0105pi\u0142 problem po\u0142\u0105czenia z serwerem. Spr\u00f3buj ponownie za chwil\u0119.")) {
                        AlertDialogManager.get().showPos(getContext(), "Wyst\u0105pi\u0142 problem po\u0142\u0105czenia z serwerem.", "Zapisz offline",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Stores the task exactly as it was built when Send was
                                        // pressed, including the paths of the upload files in the
                                        // cache, and then leaves the screen.
                                        OfflinePreferences.getInstance().setOfflineTask(offlineTask);
                                        if (getActivity() != null) {
                                            getActivity().onBackPressed();
                                        }
                                    }
                                });
                    } else {
                        AlertDialogManager.get().show(getContext(), error);
                    }
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        if(getActivity()!=null){
            // Restores the keyboard mode that onCreate changed, so other screens of the activity
            // are not left in resize mode.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
        }
        super.onDestroy();
    }
}
