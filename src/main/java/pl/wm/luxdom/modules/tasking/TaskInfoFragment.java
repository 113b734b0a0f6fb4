/*
 * Shows the details of one task: its title, content, date and up to four photos. newInstance
 * stores the task as a JSON string in the fragment arguments, and onCreate turns that string back
 * into a Task. onCreateView then binds the views and fills them from that task. Each photo is
 * loaded from a server address plus the image path, and tapping a photo opens it in the gallery.
 */
package pl.wm.luxdom.modules.tasking;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.luxdom.R;
import pl.wm.luxdom.modules.gallery.GalleryActivity;
import pl.wm.luxdom.utils.FragmentCreator;
import pl.wm.mobilneapi.network.MClient;
import pl.wm.mobilneapi.network.models.Task;

public class TaskInfoFragment extends SODrawerBaseFragment {

    public static final String TAG = "TaskInfoFragment";
    /**
     * Argument key for the task JSON. Prefixing it with TAG keeps it apart from keys that other
     * fragments use.
     */
    public static final String JSON_TASK = TAG + ".JSON_TASK";

    private Task task;

    /**
     * One slot for each photo view in the layout. It also sets how many images are shown: four.
     */
    private ImageView[] photos = new ImageView[4];
    private TextView headerphoto;
    private TextView taskTittle;
    private TextView taskDescription;
    private TextView term;

    /**
     * The task goes through JSON in a Bundle, so the fragment can be rebuilt from its arguments
     * after the system recreates it.
     */
    public static TaskInfoFragment newInstance(Task task) {
        String jsonTask = FragmentCreator.getJsonFromObject(task);

        Bundle args = new Bundle(1);
        TaskInfoFragment fragment = new TaskInfoFragment();
        args.putString(JSON_TASK, jsonTask);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The anonymous TypeToken subclass gives the JSON helper the full Task type to read
            // into. If there are no arguments, task stays null, and setupViews needs it set.
            task = FragmentCreator.<Task>getObjectFromJson(
                    this.getArguments().getString(JSON_TASK), new TypeToken<Task>() {
                    });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_task_info, container, false);
        // bind must run before setupViews, because setupViews writes into the fields that bind
        // fills.
        bind(view);
        setupViews();
        return view;
    }

    public void bind(View v)
    {
        photos[0] = (ImageView)v.findViewById(R.id.photo1);
        photos[1] = (ImageView)v.findViewById(R.id.photo2);
        photos[2] = (ImageView)v.findViewById(R.id.photo3);
        photos[3] = (ImageView)v.findViewById(R.id.photo4);

        headerphoto = (TextView)v.findViewById(R.id.photo_header);
        taskTittle = (TextView)v.findViewById(R.id.task_tittle);
        taskDescription = (TextView)v.findViewById(R.id.task_description);
        term = (TextView)v.findViewById(R.id.term);
    }

    public void setupViews()
    {
        taskTittle.setText(task.getTitle());
        taskDescription.setText(task.getContent());
        term.setText(task.getDate());

        List<String> urlList = getPhotosUrl();
        // The photo header is shown only when there is at least one image URL. The layout decides
        // whether it starts out hidden.
        if(!urlList.isEmpty()){
            headerphoto.setVisibility(View.VISIBLE);
        }

        // Only the first four images have a photo view.
        for(int x=0; x<urlList.size() && x<photos.length; x++){
            photos[x].setVisibility(View.VISIBLE);
            // The full URL is MClient.serverUrl(...) followed by the relative image path. Each
            // photo view shows that address and also hands it to its click listener.
            ImageLoader.getInstance().displayImage(MClient.serverUrl("http://tasks-server.example/") + urlList.get(x), photos[x]);
            photos[x].setOnClickListener(getPhotoClick(MClient.serverUrl("http://tasks-server.example/") + urlList.get(x)));
        }
    }

    /**
     * The URL is captured once for each photo, so each view opens its own image. The empty second
     * argument to GalleryActivity.start is passed as it is.
     */
    public View.OnClickListener getPhotoClick(final String url)
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryActivity.start(getActivity(), "", url);
            }
        };
    }


    @Override
    public DrawerManager.ToolbarMode getToolbarMode() {
        return DrawerManager.ToolbarMode.X;
    }

    @Override
    public String getTitle() {
        return getString(R.string.task_info_tittle);
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    /**
     * Returns the task's image list directly, without copying it.
     */
    private List<String> getPhotosUrl()
    {
        return  task.getImages();
    }

}
