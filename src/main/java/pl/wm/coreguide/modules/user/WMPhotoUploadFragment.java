/*
 * Lets a logged-in user upload a new avatar image and spreads the result to the rest of the app.
 * The upload button checks for a user first and sends the user to login if there is none. It then
 * requires a chosen file in mFile and calls sendAvatar, which disables the button and shows
 * progress while MConnection uploads. On success the file is set as the drawer avatar and saved
 * into the image loader's disk cache under the user's image URL. The screen then closes and the
 * target fragment, a WMUserFragment, is told to reload. On failure a toast is shown and the screen
 * closes as well.
 */
package pl.wm.coreguide.modules.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import pl.wm.coreguide.R;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.coreguide.modules.login.SOLoginActivity;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MBase;
import pl.wm.mobilneapi.ui.helpers.MHelper;

public class WMPhotoUploadFragment extends SODrawerBaseFragment {

    public static final String TITLE = "WMPhotoUploadFragment.TITLE";
    public static final String SUBTITLE = "WMPhotoUploadFragment.SUBTITLE";
    public static final String TAG = "WMPhotoUploadFragment.TAG";
    private static final int IMAGES_COUNT = 1;
    private static final int PICKER_REQUEST = 666;

    private ImageView avatarImageView;
    private Button uploadButton;
    private RelativeLayout progressLayout;
    private String title;
    private String subtitle;
    private File mFile;

    /**
     * Title and subtitle travel in the arguments bundle so they survive fragment recreation.
     */
    public static WMPhotoUploadFragment newInstance(String title, String subtitle) {
        WMPhotoUploadFragment result = new WMPhotoUploadFragment();
        Bundle bundle = new Bundle(2);
        bundle.putString(TITLE, title);
        bundle.putString(SUBTITLE, subtitle);
        result.setArguments(bundle);
        return result;
    }

    /* ********************************************************************************************* *
     *                                                                                         LIFE *
     * ********************************************************************************************* */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both title and subtitle stay null.
        if (getArguments() != null) {
            title = getArguments().getString(TITLE, null);
            subtitle = getArguments().getString(SUBTITLE, null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_avatar, container, false);
        bindViews(view);
        setupViews();
        return view;
    }

    private void bindViews(View rootView) {
        avatarImageView = (ImageView) rootView.findViewById(R.id.image1);
        uploadButton = (Button) rootView.findViewById(R.id.button_upload);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
    }

    private void setupViews() {
        avatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePhoto();
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadPhotos();
            }
        });
    }

    public void choosePhoto() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void refreshMedia(File file) {
        if (file == null || !file.exists()) {
            avatarImageView.setImageResource(R.drawable.plus);
            avatarImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
            float scale = 1;
            if (b.getWidth() > 320) {
                scale = 320f / b.getWidth();
            }
            b = Bitmap.createScaledBitmap(b, (int) (b.getWidth() * scale),
                    (int) (b.getHeight() * scale), true);

            avatarImageView.setImageBitmap(b);
            avatarImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            avatarImageView.setClickable(true);
        }
    }

    private void sendAvatar(File file) {
        // Disabled before the request starts, so repeated taps cannot start a second upload while
        // one is running.
        uploadButton.setClickable(false);
        progressLayout.setVisibility(View.VISIBLE);
        MConnection.get().sendAvatar(file, new MBaseCallback<MBase>() {
            @Override
            protected void onMSuccess(MBase response) {
                // The URL under which the user's image is normally loaded; saving the uploaded
                // file under that key lets the image loader show the new avatar without
                // downloading it.
                String url = MHelper.getUserImageUrl(UserPreferences.getInstance().getId());

                try {
                    // Updates the drawer with the local file straight away, instead of waiting for
                    // it to be fetched back from the server.
                    DrawerManager.getInstance().setAvatar(mFile);

                    FileInputStream stream = new FileInputStream(mFile);
                    try {
                        // Writes the file's bytes into the disk cache entry for url, replacing the
                        // previous avatar image cached there.
                        ImageLoader.getInstance().getDiskCache().save(url,
                                stream, new IoUtils.CopyListener() {
                            @Override
                            public boolean onBytesCopied(int current, int total) {
                                // Returning true tells the copy to go on, so the whole file is
                                // written.
                                return true;
                            }
                        });
                    } finally {
                        // Closed in finally so the stream is released even when saving throws.
                        IoUtils.closeSilently(stream);
                    }

                } catch (IOException e) {

                }

                Toast.makeText(getContext(), getString(R.string.upload_success_single), Toast.LENGTH_LONG).show();
                // Leaves this screen after reporting the result.
                getActivity().onBackPressed();

                // The target fragment, when set, must be a WMUserFragment for this cast to
                // succeed; it then reloads its avatar and background.
                if (getTargetFragment() != null) {
                    ((WMUserFragment) getTargetFragment()).onAvatarChanged();
                }
            }

            @Override
            public void onMError(String message) {
                // On failure no avatar or cache is touched; the screen is simply left after the
                // message.
                Toast.makeText(getContext(), getString(R.string.upload_failure_single), Toast.LENGTH_LONG).show();
                getActivity().onBackPressed();
            }
        });
    }

    /* ********************************************************************************************* *
     *                                                                                        CLICKS *
     * ********************************************************************************************* */

    public void uploadPhotos() {
        // The login check comes first, so a missing file is reported only to a logged-in user.
        if (!UserPreferences.getInstance().hasUser()) {
            SOLoginActivity.start(getContext(), null);
        } else if (mFile != null) {
            sendAvatar(mFile);
        } else {
            Toast.makeText(getContext(), getString(R.string.upload_choose_photo), Toast.LENGTH_LONG).show();
        }
    }

    /* ********************************************************************************************* *
     *                                                                               INTERFACE       *
     * ********************************************************************************************* */

    @Override
    public DrawerManager.ToolbarMode getToolbarMode() {
        return DrawerManager.ToolbarMode.X;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }
}
