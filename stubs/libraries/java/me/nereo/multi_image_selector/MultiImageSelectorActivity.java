/*
 * Stand-in for the me.nereo multi-image-selector library, which no registry serves: an activity
 * that lets the user pick images and returns their file paths. With no gallery here it lists the
 * image files in the device's pictures folder. Written from the calls in ContactFragment,
 * AddContactFragment, ContactInfoFragment and FinalTaskFragment (their getMorePictures and
 * onActivityResult). Its views are built in code, so it needs no resources of the app.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Extras read: "max_select_count" (int, how many may be picked), "select_count_mode" (int, 1 =
 * several, otherwise one), "default_list" (ArrayList of paths picked before, shown picked) and
 * "show_camera" (boolean, offers a button that takes a photo with the camera app and adds it to the
 * pictures folder). OK returns RESULT_OK with "select_result", the ArrayList of picked paths in the
 * order they were picked; back returns RESULT_CANCELED.
 */
public class MultiImageSelectorActivity extends Activity {

    private static final int MODE_MULTI = 1;
    private static final int REQUEST_READ = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp");

    private final List<String> paths = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private Button doneButton;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        maxCount = intent.getIntExtra("select_count_mode", MODE_MULTI) == MODE_MULTI
                ? intent.getIntExtra("max_select_count", 9) : 1;
        List<String> defaults = intent.getStringArrayListExtra("default_list");
        if (defaults != null) {
            selected.addAll(defaults);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice) {
            @Override
            public String getItem(int position) {
                return new File(paths.get(position)).getName();
            }

            @Override
            public int getCount() {
                return paths.size();
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(paths.get(position));
            }
        });
        TextView emptyView = new TextView(this);
        emptyView.setText("Brak zdjęć");
        emptyView.setPadding(32, 32, 32, 32);
        listView.setEmptyView(emptyView);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(emptyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(this);
        final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.getBooleanExtra("show_camera", false) && cameraIntent.resolveActivity(getPackageManager()) != null) {
            Button cameraButton = new Button(this);
            cameraButton.setText("Aparat");
            cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(cameraIntent, REQUEST_CAMERA);
                }
            });
            buttons.addView(cameraButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        doneButton = new Button(this);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", selected));
                finish();
            }
        });
        buttons.addView(doneButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        setContentView(root);

        String readPermission = Build.VERSION.SDK_INT >= 33
                ? "android.permission.READ_MEDIA_IMAGES" : android.Manifest.permission.READ_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(readPermission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{readPermission}, REQUEST_READ);
        }
        loadImages();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ) {
            loadImages();
        }
    }

    private static File picturesFolder() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    /** Lists the folder's image files, newest first, after the picked ones that lie elsewhere. */
    private void loadImages() {
        paths.clear();
        List<File> files = new ArrayList<>();
        File[] all = picturesFolder().listFiles();
        if (all != null) {
            for (File file : all) {
                String name = file.getName();
                String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
                if (file.isFile() && IMAGE_EXTENSIONS.contains(extension)) {
                    files.add(file);
                }
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                return Long.compare(second.lastModified(), first.lastModified());
            }
        });
        for (String path : selected) {
            if (!files.contains(new File(path))) {
                paths.add(path);
            }
        }
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        showSelection();
    }

    /** Picks or drops the image; a pick beyond the limit is refused with a toast. */
    private void toggle(String path) {
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() < maxCount) {
            selected.add(path);
        } else {
            Toast.makeText(this, "Można wybrać najwyżej " + maxCount, Toast.LENGTH_SHORT).show();
        }
        showSelection();
    }

    private void showSelection() {
        adapter.notifyDataSetChanged();
        for (int i = 0; i < paths.size(); i++) {
            listView.setItemChecked(i, selected.contains(paths.get(i)));
        }
        doneButton.setText("OK (" + selected.size() + "/" + maxCount + ")");
    }

    /** Saves the camera's photo into the pictures folder, picks it if there is room, and lists it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        Bitmap photo = (Bitmap) data.getExtras().get("data");
        if (photo == null) {
            return;
        }
        File file = new File(picturesFolder(), "IMG_" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Toast.makeText(this, "Nie udało się zapisać zdjęcia", Toast.LENGTH_SHORT).show();
            return;
        }
        if (selected.size() < maxCount) {
            selected.add(file.getAbsolutePath());
        }
        loadImages();
    }
}
