/*
 * Maps one comment row to a plain object and derives the values shown for it: the time to display,
 * the sort order and the author's avatar address. Conversion to and from local_comments goes
 * through the all-fields constructor. getLatest feeds getEdited, which prints a clock time for
 * today and a date otherwise. getLatest also feeds both comparators that sort uses. getUserImage
 * builds the avatar URL from an MD5 hex digest of appuser_id.
 */
package pl.wm.database;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import pl.wm.localdatabase.local_comments;
import pl.wm.mobilneapi.network.MClient;

public class comments {

    /**
     * Avatar URL prefix: the result of MClient.serverUrl followed by the avatar path. getUserImage
     * appends the hash and ".jpg" to it.
     */
    private static final String IMAGE_LINK = MClient.serverUrl("http://media.example/") + "media/avatar/";

    private Long id;
    private String module;
    private Long item_id;
    private Long appuser_id;
    private Date added;
    private Date modified;
    private String author;
    private String title;
    private String text;
    private Integer score;
    private Integer deleted;

    public comments() {
    }

    public comments(Long id) {
        this.id = id;
    }

    public comments(Long id, String module, Long item_id, Long appuser_id, Date added, Date modified, String author, String title, String text, Integer score, Integer deleted) {
        this.id = id;
        this.module = module;
        this.item_id = item_id;
        this.appuser_id = appuser_id;
        this.added = added;
        this.modified = modified;
        this.author = author;
        this.title = title;
        this.text = text;
        this.score = score;
        this.deleted = deleted;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public Long getItem_id() {
        return item_id;
    }

    public void setItem_id(Long item_id) {
        this.item_id = item_id;
    }

    public Long getAppuser_id() {
        return appuser_id;
    }

    public void setAppuser_id(Long appuser_id) {
        this.appuser_id = appuser_id;
    }

    public Date getAdded() {
        return added;
    }

    public void setAdded(Date added) {
        this.added = added;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public Integer getDeleted() {
        return deleted;
    }

    public void setDeleted(Integer deleted) {
        this.deleted = deleted;
    }

    public comments(local_comments dbComment) {
        this(dbComment.getId(), dbComment.getModule(), dbComment.getItem_id(), dbComment.getAppuser_id(),
                dbComment.getAdded(), dbComment.getModified(), dbComment.getAuthor(), dbComment.getTitle(),
                dbComment.getText(), dbComment.getScore(), dbComment.getDeleted());
    }

    public local_comments toLocalComment() {
        return new local_comments(this);
    }

    /**
     * A modification time takes precedence over the creation time. Returns null only when both are
     * null, and getEdited and the comparators then fail on that null.
     */
    public Date getLatest() {
        return getModified() != null ? getModified() : getAdded();
    }

    private static final DateFormat FORMAT_DAY = new SimpleDateFormat("yyyy.MM.dd");
    private static final DateFormat FORMAT_HOUR = new SimpleDateFormat("HH:mm:ss");

    /**
     * Prints HH:mm:ss when the latest change falls on the current calendar day and yyyy.MM.dd
     * otherwise. A change made late yesterday therefore shows as a date, not a time.
     */
    public String getEdited() {
        return isToday(getLatest()) ? FORMAT_HOUR.format(getLatest()) : FORMAT_DAY.format(getLatest());
    }

    /**
     * Compares the yyyy.MM.dd strings, so only the day counts and the time of day is ignored. Uses
     * the device's default time zone for both values.
     */
    private boolean isToday(Date date) {
        return FORMAT_DAY.format(date).equalsIgnoreCase(FORMAT_DAY.format(new Date()));
    }

    /**
     * Sorts in descending time order. If lhs is at 100 ms and rhs at 200 ms, right > left yields
     * 1, so lhs goes after the newer rhs.
     */
    private static final Comparator<comments> COMPARATOR_LATEST_FIRST = new Comparator<comments>() {
        @Override
        public int compare(comments lhs, comments rhs) {
            long right = rhs.getLatest().getTime();
            long left = lhs.getLatest().getTime();
            return right > left ? 1 : left > right ? -1 : 0;
        }
    };

    /**
     * The mirror of the comparator above, giving ascending time order. If lhs is at 200 and rhs at
     * 100, right < left yields 1, so the older rhs comes first.
     */
    private static final Comparator<comments> COMPARATOR_LATEST_LAST = new Comparator<comments>() {
        @Override
        public int compare(comments lhs, comments rhs) {
            long right = rhs.getLatest().getTime();
            long left = lhs.getLatest().getTime();
            return right < left ? 1 : left < right ? -1 : 0;
        }
    };

    /**
     * Sorts the given list in place and returns that same list, not a copy. Every element needs a
     * non-null getLatest.
     */
    public static List<comments> sort(List<comments> comments, boolean latestFirst) {
        Collections.sort(comments, latestFirst ? COMPARATOR_LATEST_FIRST : COMPARATOR_LATEST_LAST);
        return comments;
    }

    /**
     * Only the value 1 counts as deleted; null, 0 or any other number reads as not deleted.
     */
    public boolean isDeleted() {
        return deleted != null && deleted == 1;
    }

    public String getUserImage() {
        return IMAGE_LINK + getHash() + ".jpg";
    }

    /**
     * appuser_id must be set, because unboxing a null Long here throws. If MD5 is unavailable, the
     * empty string is returned and the avatar URL gets no hash.
     */
    private String getHash() {
        String id = Long.toString(appuser_id);
        String hash = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(id.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing with 0x100 forces a three-digit hex string, and the last two digits give
                // a zero-padded byte. For example, byte 0x0A becomes 0x10A, the string "10a", then
                // "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            hash = sb.toString();
        } catch (NoSuchAlgorithmException e) {

        }
        return hash;
    }
}
