/*
 * Holds a task's ids, title, content, date and picture file paths as plain values, so a send that
 * failed can be kept through OfflinePreferences. getImages turns the stored paths back into Files.
 */
package pl.wm.luxdom.modules.tasking.adding;

import java.io.File;
import java.util.ArrayList;

public class OfflineTask {

    private long shareId;
    private long contractorId;
    private long flatId;
    private String title;
    private String content;
    private String date;
    private String[] imagesPaths;
    private File[] images;

    /**
     * FinalTaskFragment passes its districtId as shareId and its personId as contractorId.
     */
    public OfflineTask(long shareId, long contractorId, long flatId, String title, String content, String date, String[] imagesPaths){
        this.shareId = shareId;
        this.contractorId = contractorId;
        this.flatId = flatId;
        this.title = title;
        this.content = content;
        this.date = date;
        this.imagesPaths = imagesPaths;
    }

    public long getShareId() {
        return shareId;
    }

    public long getContractorId() {
        return contractorId;
    }

    public long getFlatId() {
        return flatId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public File[] getImages() {
        // Builds a new four-slot array on each call. Paths whose file no longer exists are dropped
        // and the rest fill the array from slot 0. With paths a, b and c where b is gone, the
        // result is [a, c, null, null]. With no paths, all four slots are null.
        images = new File[4];
        if(imagesPaths == null || imagesPaths.length == 0){
            return images;
        }else{

            ArrayList<File> imagesMid = new ArrayList<>();

            for(String path : imagesPaths){
                File file = new File(path);
                if(file.exists()){
                    imagesMid.add(file);
                }
            }

            for(int j = 0; j < imagesMid.size(); j++){
                images[j] = imagesMid.get(j);
            }

            return images;
        }
    }
}
