/*
 * Holds a contact message kept for sending later: share, flat and category ids, the text, a phone
 * number and local image paths. getImages turns those paths into the File array used when the
 * message is sent.
 */
package pl.wm.luxdom.modules.contact;

import java.io.File;
import java.util.ArrayList;

public class OfflineContact {

    private long shareId;
    private long flatId;
    private long categoryId;
    private String content;
    private String phone;
    private String[] imagesPaths;

    private File[] images;

    public OfflineContact(long shareId, long flatId, long categoryId, String content, String phone, String[] images) {
        this.shareId = shareId;
        this.flatId = flatId;
        this.categoryId = categoryId;
        this.content = content;
        this.phone = phone;
        this.imagesPaths = images;
    }

    public long getShareId() {
        return shareId;
    }

    public long getFlatId() {
        return flatId;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public String getContent() {
        return content;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Returns a new four-slot array on each call, filled from the front with the files that exist,
     * in path order. Missing paths are skipped and the slots left over stay null. For example,
     * paths [a, gone, c] give [a, c, null, null]. Null or empty paths give four nulls.
     */
    public File[] getImages() {
        images = new File[4];
        if (imagesPaths == null || imagesPaths.length == 0) return images;
        ArrayList<File> imagesMid = new ArrayList<>();
        for (String s : imagesPaths) {
            File file = new File(s);
            if (file.exists()) imagesMid.add(file);
        }
        for (int i = 0; i < imagesMid.size(); i++) {
            this.images[i] = imagesMid.get(i);
        }
        return this.images;
    }
}
