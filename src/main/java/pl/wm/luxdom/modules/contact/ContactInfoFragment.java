/*
 * Shows one task or contact request in detail and lets the user comment on it, attach a photo, and
 * change its status, contractor or notification. newInstance packs the Task as JSON, plus the
 * fromTask flag, into the arguments. onCreate restores them, then onCreateView binds the views and
 * runs setupViews, which fills the fields, wires the listeners and starts the first comment load.
 * Each network call goes through MConnection with fromTask, and the callbacks show the server
 * message and reload comments into a ContactCommentAdapter that has this fragment as its
 * PhotoClick listener. A picked photo waits in a field until the next comment is sent.
 */
package pl.wm.luxdom.modules.contact;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.mikepenz.materialize.util.KeyboardUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.luxdom.LActivity;
import pl.wm.luxdom.R;
import pl.wm.luxdom.modules.gallery.GalleryActivity;
import pl.wm.luxdom.modules.tasking.list.ListTaskFragment;
import pl.wm.luxdom.utils.AlertDialogManager;
import pl.wm.luxdom.utils.FragmentCreator;
import pl.wm.mobilneapi.network.MClient;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.LMComments;
import pl.wm.mobilneapi.network.callbacks.wrapers.MBase;
import pl.wm.mobilneapi.network.callbacks.wrapers.MSingleStatus;
import pl.wm.mobilneapi.network.models.Comment;
import pl.wm.mobilneapi.network.models.Notify;
import pl.wm.mobilneapi.network.models.Person;
import pl.wm.mobilneapi.network.models.Status;
import pl.wm.mobilneapi.network.models.Task;
import pl.wm.mobilneapi.network.request.ChangeContractorsRequest;
import pl.wm.mobilneapi.network.request.ChangeStatusRequest;

public class ContactInfoFragment extends SODrawerBaseFragment implements ContactCommentAdapter.PhotoClick {
    public static final String FROM_TASK= "ContactInfoFragment.FROM_TASK";
    public static final String JSON_TASK= "ContactInfoFragment.JSON_TASK";
    /**
     * The three MODE values are passed to DialogFragment.newInstance, one for each of the
     * subcontractor, status and notification buttons.
     */
    public static final int MODE_SUBCONTRACTOR = 1;
    public static final int MODE_STATUS = 2;
    public static final int MODE_NOTIFICATION = 3;
    /**
     * When true, every MConnection call gets the task variant of the request. The subcontractor
     * and notification buttons are hidden, and the status callback refreshes a ListTaskFragment
     * instead of a ListContactFragment.
     */
    private boolean fromTask;
    public static final String TAG = "ContactInfoFragment";
    private Button buttonSubcontractor;
    private NestedScrollView scrollView;
    private RecyclerView recyclerComment;
    private Button sendNotification;
    private Button buttonStatus;
    private Task task;
    private LinearLayout changeStatus;
    private TextView taskId;
    private TextView taskDescription;
    private TextView term;
    private TextView termHeader;
    private TextView created;
    private TextView contractor;
    private TextView contractorHeader;
    private TextView authorContact;
    private TextView authorName;
    private TextView locationName;
    private TextView locationHeader;
    private TextView authorContactHeader;
    private TextView authorNameHeader;
    private ContactCommentAdapter contactCommentAdapter;
    /**
     * Request code handed to setTargetFragment when a dialog is opened, so that the dialog can
     * reach back to this fragment.
     */
    public static final int TARGET = 2530;
    private ImageView sendComment;
    private EditText inputComment;
    private TextView photoPicker;
    private LinearLayout photoLayot;

    private TextView headerphoto;
    /**
     * Four fixed thumbnail slots. Task images beyond the fourth are not shown.
     */
    private ImageView[] photos = new ImageView[4];
    private static final int PHOTOS_INTENT = 999;

    /**
     * Passed to the image selector as its maximum selection, so a comment carries at most one
     * photo.
     */
    private static final int MAX_PICTURES_COUNT = 1;

    /**
     * Paths from the last picker result, passed back to the selector as its preselected list.
     */
    public ArrayList<String> selectedPicturesPathsList =
            new ArrayList<>();

    /**
     * The photo waiting to be sent with the next comment. It is null when nothing is attached and
     * is cleared after each send tap.
     */
    private File file;

    /**
     * Arguments are used instead of fields because a fragment's arguments survive when Android
     * recreates it. Task travels as JSON because Bundle has no slot for an arbitrary object.
     */
    public static ContactInfoFragment newInstance(Task task, boolean fromTask) {
        String jsonTask = FragmentCreator.getJsonFromObject(task);
        Bundle args = new Bundle();
        ContactInfoFragment fragment = new ContactInfoFragment();
        args.putString(JSON_TASK, jsonTask);
        args.putBoolean(FROM_TASK, fromTask);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, task stays null and setupViews would fail on its first use, so the
        // fragment must be created through newInstance.
        if (getArguments() != null) {
            this.task = FragmentCreator.getObjectFromJson(getArguments().getString(JSON_TASK), new TypeToken<Task>() {
            });
            this.fromTask = getArguments().getBoolean(FROM_TASK);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_info, container, false);
        bind(view);
        setupViews();
        return view;
    }

    public void bind(View v) {
        photos[0] = (ImageView) v.findViewById(R.id.photo1);
        photos[1] = (ImageView) v.findViewById(R.id.photo2);
        photos[2] = (ImageView) v.findViewById(R.id.photo3);
        photos[3] = (ImageView) v.findViewById(R.id.photo4);
        sendComment = (ImageView) v.findViewById(R.id.send_comment);
        headerphoto = (TextView) v.findViewById(R.id.photo_header);
        inputComment = (EditText) v.findViewById(R.id.input_comment);
        buttonSubcontractor = (Button) v.findViewById(R.id.choose_subcontractor);
        changeStatus = (LinearLayout) v.findViewById(R.id.choose_status);
        sendNotification = (Button) v.findViewById(R.id.send_notification);
        recyclerComment = (RecyclerView) v.findViewById(R.id.comments_recycler);
        buttonStatus = (Button) v.findViewById(R.id.status_button);
        taskId = (TextView) v.findViewById(R.id.task_id);
        taskDescription = (TextView) v.findViewById(R.id.task_description);
        term = (TextView) v.findViewById(R.id.term);
        termHeader = (TextView) v.findViewById(R.id.term_header);
        created = (TextView) v.findViewById(R.id.created);
        contractor = (TextView) v.findViewById(R.id.contractor);
        contractorHeader = (TextView) v.findViewById(R.id.contractor_header);
        photoPicker = (TextView) v.findViewById(R.id.phot_picker);
        photoLayot = (LinearLayout) v.findViewById(R.id.photo_layout);
        authorName = (TextView) v.findViewById(R.id.author_name);
        authorContact = (TextView) v.findViewById(R.id.author_contact);
        locationName = (TextView) v.findViewById(R.id.location);
        locationHeader = (TextView) v.findViewById(R.id.location_header);
        authorContactHeader = (TextView) v.findViewById(R.id.author_contact_header);
        authorNameHeader = (TextView) v.findViewById(R.id.author_name_header);
        scrollView = (NestedScrollView) v.findViewById(R.id.scrollview);
    }

    /**
     * Must run after bind, because it uses every bound view.
     */
    public void setupViews() {
        setPhotoPickerText(getString(R.string.add_photo));
        recyclerComment.setNestedScrollingEnabled(false);
        scrollView.setSmoothScrollingEnabled(true);
        // Building a String makes setText show the id as text.
        taskId.setText("" + task.getId());
        taskDescription.setText(task.getContent());
        // Each optional field (date, contact, author name, flat) is hidden together with its
        // header when the task leaves it null. This way no empty label is left behind.
        if(task.getDate() != null) {
            term.setText(task.getDate());
        } else {
            termHeader.setVisibility(View.GONE);
            term.setVisibility(View.GONE);
        }
        if(task.getContact() != null) {
            authorContact.setText(task.getContact());
        } else {
            authorContact.setVisibility(View.GONE);
            authorContactHeader.setVisibility(View.GONE);
        }
        if(task.getFrom_name() != null) {
            authorName.setText(task.getFrom_name());
        } else {
            authorName.setVisibility(View.GONE);
            authorNameHeader.setVisibility(View.GONE);
        }

        if(task.getFlat() != null) {
            locationName.setText(task.getFlat());
        } else {
            locationName.setVisibility(View.GONE);
            locationHeader.setVisibility(View.GONE);
        }
        // An assigned contractor is shown and the button to choose one is hidden. With none, the
        // contractor label and header go and the button stays, unless the later rules below hide
        // it.
        String contractor = task.getContractor_name();
        if(contractor != null && contractor.length() > 0) {
            this.contractor.setText(task.getContractor_name());
            buttonSubcontractor.setVisibility(View.GONE);
        } else {
            contractorHeader.setVisibility(View.GONE);
            this.contractor.setVisibility(View.GONE);
        }
        created.setText(task.getCreated());
        buttonStatus.setText(task.getStatusLabel());
        // The visibility rules only ever hide views, so a view hidden by any one of them stays
        // hidden. For example, a contact-mode task that does not allow status change loses both
        // the status row and the notification button.
        if (fromTask) {
            buttonSubcontractor.setVisibility(View.GONE);
        }
        if (fromTask) {
            sendNotification.setVisibility(View.GONE);
        }
        if (!task.isChangestatus()) {
            changeStatus.setVisibility(View.GONE);
            sendNotification.setVisibility(View.GONE);
        }
        // The thumbnail area stays in its layout state unless at least one image URL exists.
        List<String> urlList = getPhotosUrl();
        if(!urlList.isEmpty()) {
            headerphoto.setVisibility(View.VISIBLE);
            photoLayot.setVisibility(View.VISIBLE);
        }
        // Image names are relative, so the content host is prefixed. Each photo opens the full
        // image in the gallery. Only as many images as there are slots are shown.
        for(int x = 0;x < urlList.size() && x < photos.length;x ++) {
                photos[x].setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(MClient.serverUrl("http://content.example/") + urlList.get(x), photos[x]);
                photos[x].setOnClickListener(getPhotoClick(MClient.serverUrl("http://content.example/") + urlList.get(x)));
        }
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call. The
        // label is hidden when the contact is null, so it is tapped only when a number exists.
        authorContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + task.getContact()));
                startActivity(intent);
            }
        });
        sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A comment is sent when the text has at least two characters or a photo is
                // attached. For example, "ok" is sent, while "k" alone without a file is not.
                String newComment = inputComment.getText().toString();
                if(newComment.length() > 1 || file != null) {
                    MConnection.get().addComment(fromTask, task.getId(), newComment, file, getCallback());
                }
                // The keyboard, the input, the picker label and the pending file are reset after
                // every tap, whether or not a request was made.
                if(getActivity() != null) {
                    KeyboardUtil.hideKeyboard(getActivity());
                }
                inputComment.setText("");
                setPhotoPickerText(getString(R.string.add_photo));
                file = null;
            }
        });
        photoPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMorePictures();
            }
        });

        // The three dialog buttons follow the same pattern. Each opens a DialogFragment in its own
        // mode with this fragment as the target, and the tap is ignored once the fragment is
        // detached from its activity.
        buttonSubcontractor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Fragment fragment = DialogFragment.newInstance(ContactInfoFragment.MODE_SUBCONTRACTOR, task.getId(), fromTask);
                    fragment.setTargetFragment(ContactInfoFragment.this, ContactInfoFragment.TARGET);
                    ((LActivity) getActivity()).attachFragment(fragment, "DialogFragment", true);
                }
            }
        });

        changeStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Fragment fragment = DialogFragment.newInstance(ContactInfoFragment.MODE_STATUS, task.getId(), fromTask);
                    fragment.setTargetFragment(ContactInfoFragment.this, ContactInfoFragment.TARGET);
                    ((LActivity) getActivity()).attachFragment(fragment, "DialogFragment", true);
                }
            }
        });

        sendNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Fragment fragment = DialogFragment.newInstance(ContactInfoFragment.MODE_NOTIFICATION, task.getId(), fromTask);
                    fragment.setTargetFragment(ContactInfoFragment.this, ContactInfoFragment.TARGET);
                    ((LActivity) getActivity()).attachFragment(fragment, "DialogFragment", true);
                }
            }
        });
        // Comments load asynchronously. The result reaches setupRecyler through
        // getCommentsCallback.
        MConnection.get().getComments(fromTask, task.getId(), getCommentsCallback());
    }

    /**
     * Each thumbnail gets its own listener bound to its full URL, so a tap opens that exact image
     * in GalleryActivity.
     */
    public View.OnClickListener getPhotoClick(final String url) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryActivity.start(getActivity(), "", url);
            }
        };
    }

    /**
     * Only a non-empty list makes the recycler visible. Each load builds a fresh adapter and
     * layout manager, which replaces the previous list after a reload.
     */
    public void setupRecyler(List<Comment> commentList) {
        if(commentList.size() > 0) {
            recyclerComment.setVisibility(View.VISIBLE);
            contactCommentAdapter = new ContactCommentAdapter(this);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerComment.setLayoutManager(layoutManager);
            recyclerComment.setAdapter(contactCommentAdapter);
            contactCommentAdapter.setData(commentList);
        }
    }

    /**
     * The button shows the chosen title at once. When the request succeeds, getStatusCallback
     * overwrites it with the status title the server returns.
     */
    public void setStatus(Status status) {
        buttonStatus.setText(status.getTitle());
        MConnection.get().changeStatus(fromTask, new ChangeStatusRequest(task.getId(), status.getName()), getStatusCallback());
    }

    /**
     * Uses the plain getCallback, so success shows the server message and reloads the comments.
     */
    public void setSubcontractor(Person person) {
        buttonSubcontractor.setText(person.getName());
        MConnection.get().changeContractors(fromTask, task.getId(), new ChangeContractorsRequest(person.getId()), getCallback());
    }

    @Override
    public DrawerManager.ToolbarMode getToolbarMode() {
        return DrawerManager.ToolbarMode.X;
    }

    /**
     * Underlines the whole text, so the picker reads like a link both for "add photo" and for a
     * picked file's name.
     */
    public void setPhotoPickerText(String text) {
        SpannableString content = new SpannableString(text);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        photoPicker.setText(content);
    }

    @Override
    public String getTitle() {
        return getString(R.string.contact_info_tittle);
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    private List<String> getPhotosUrl() {
        return task.getImages();
    }

    /**
     * Sends the notification's id as the status value of a ChangeStatusRequest, through the same
     * endpoint and callback as setStatus.
     */
    public void sendNotify(Notify notify) {
        MConnection.get().changeStatus(fromTask, new ChangeStatusRequest(task.getId(), notify.getId()), getStatusCallback());
    }

    @Override
    public void onDestroy() {
        if(getActivity() != null) {

        }
        super.onDestroy();
    }

    /**
     * Errors are ignored here. On success, the list is shown only when the response reports
     * success and carries a non-null comment list.
     */
    public MBaseCallback<LMComments> getCommentsCallback() {
        return new MBaseCallback<LMComments>() {
            @Override
            public void onMError(String message) {

            }

            @Override
            protected void onMSuccess(LMComments lmComments) {
                if(lmComments.isSuccess()) {
                    if(lmComments.getComments() != null) {
                        setupRecyler(lmComments.getComments());
                    }
                }
            }
        };
    }

    /**
     * Both storage write and camera access are needed. When either one is missing, this method
     * requests both and returns without opening the picker.
     */
    private void getMorePictures() {
        if (!hasWriteExternalPermission()) {
            this.requestPermissions(new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            }, MY_PERMISSIONS);
        } else {
            Intent intent = new Intent(getContext(),
                    MultiImageSelectorActivity.class);
            // The selector offers the camera, allows MAX_PICTURES_COUNT picks and starts from the
            // previously selected paths.
            intent.putExtra("show_camera", true);

            intent.putExtra("max_select_count",
                    MAX_PICTURES_COUNT);

            intent.putExtra("select_count_mode",
                    1);

            intent.putStringArrayListExtra(
                    "default_list",
                    selectedPicturesPathsList);

            startActivityForResult(intent,
                    PHOTOS_INTENT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resuleCode, Intent intent) {
        // Only a successful result for PHOTOS_INTENT is handled. Cancelled picks and other request
        // codes leave the pending file unchanged.
        if (resuleCode == Activity.RESULT_OK && requestCode == PHOTOS_INTENT) {
            List<String> path = intent.getStringArrayListExtra(
                    "select_result");
            if (path != null) {
                // The stored paths are replaced, not extended. file ends up as the last returned
                // path, which with a limit of one is the single pick.
                selectedPicturesPathsList.clear();
                for (int i = 0; i < path.size(); i++) {
                    selectedPicturesPathsList.add(path.get(i));
                    file = new File(path.get(i));
                }
                setPhotoPickerText(file.getName());
            }
        }
    }

    private static final int MY_PERMISSIONS = 5;

    /**
     * Returns true only when both permissions are granted to the calling process or to this app.
     */
    private boolean hasWriteExternalPermission() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String permission2 = Manifest.permission.CAMERA;
        int res = getContext().checkCallingOrSelfPermission(permission);
        int res2 = getContext().checkCallingOrSelfPermission(permission2);
        return (res == PackageManager.PERMISSION_GRANTED && res2 == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * On success, shows the message, sets the status button from the returned status, reloads the
     * comments and asks the list that opened this screen to reload. The target must be a
     * ListTaskFragment when fromTask is true and a ListContactFragment otherwise, or the cast
     * throws.
     */
    public MBaseCallback<MSingleStatus> getStatusCallback() {
        return new MBaseCallback<MSingleStatus>() {
            @Override
            public void onMError(String message) {
                AlertDialogManager.get().show(getContext(), message);
            }

            @Override
            protected void onMSuccess(MSingleStatus mSingleStatus) {
                AlertDialogManager.get().show(getContext(), mSingleStatus.getMessage());
                buttonStatus.setText(mSingleStatus.getContactStatus().getTitle());
                MConnection.get().getComments(fromTask, task.getId(), getCommentsCallback());
                if (getTargetFragment() != null) {
                    if (fromTask) {
                        ((ListTaskFragment) getTargetFragment()).loadData();
                    } else {
                        ((ListContactFragment) getTargetFragment()).loadData();
                    }
                }
            }
        };
    }

    /**
     * Shared by comment sending and contractor change. Both report the server message and then
     * reload the comments, so a new comment shows up in the list.
     */
    public MBaseCallback<MBase> getCallback() {
        return new MBaseCallback<MBase>() {
            @Override
            public void onMError(String message) {
                AlertDialogManager.get().show(getContext(), message);
            }

            @Override
            protected void onMSuccess(MBase mBase) {
                AlertDialogManager.get().show(getContext(), mBase.getMessage());
                MConnection.get().getComments(fromTask, task.getId(), getCommentsCallback());
            }
        };
    }

    /**
     * Called from the adapter for every row tap. Only comments with a non-empty image name open
     * the gallery, with the name appended to the content host prefix.
     */
    @Override
    public void onPhotoClick(Comment comment) {
        if(comment.getImage() != null && comment.getImage().length() > 0) {
            GalleryActivity.start(getActivity(), "", MClient.serverUrl("http://content.example/") + comment.getImage());
        }
    }
}
