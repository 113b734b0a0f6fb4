/*
 * Holds one located object row from the database and adds the display logic built on top of it.
 * Column values live in plain fields. The to-one relations (area and category) are loaded lazily
 * through the attached DaoSession and cached against the foreign key they were loaded for. The
 * to-many lists (events, content, images, list elements, comments) are queried once and kept until
 * reset. Relation getters, delete, update and refresh throw DaoException until __setDaoSession
 * attaches a session. Helpers turn the stored coordinates, encoded polygons, contact text and HTML
 * description into markers, polygons, distances, phone numbers and display strings, and static
 * helpers sort or group lists of these objects.
 */
package pl.wm.database;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.Spanned;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import pl.wm.mobilneapi.data.DataHelpers;
import pl.wm.mobilneapi.data.managers.MObjectsCategoryManager;
import pl.wm.mobilneapi.ui.adapters.ObjectGroup;
import pl.wm.mobilneapi.ui.helpers.MHelper;

public class objects {

    private Long id;
    private String name;
    private String description;
    private Double longitude;
    private Double latitude;
    /**
     * Holds newline-separated polygons, each a space-separated list of encoded paths; only
     * getPolygonOptions reads it.
     */
    private String polygons_encoded;
    private String address;
    private String email;
    private String www;
    private String contact;
    private String color;
    private String image;
    private String polygons;
    private String audio;
    private Long category_id;
    private Long area_id;
    private Long community_id;
    private Integer priority;
    private Integer active;
    private Integer deleted;
    private Integer blocked;
    private Date imported;
    private Integer import_id;

    /**
     * Cached target of area_id; it is valid only while area__resolvedKey equals area_id.
     */
    private area area;
    /**
     * The area_id value the cached area was loaded for; null means nothing is cached yet, and a
     * changed area_id forces a reload on the next getArea.
     */
    private Long area__resolvedKey;

    private objects_category objects_category;
    /**
     * Same role as area__resolvedKey, keyed on category_id.
     */
    private Long objects_category__resolvedKey;

    /**
     * To-many caches, null until the first get and again after the matching reset call.
     */
    private List<events_program> events_programList;
    private List<objects_content> objects_contentList;
    private List<objects_images> objects_imagesList;
    private List<lists_elements_objects> lists_elements_objectsList;
    private List<comments> commentsList;

    /**
     * DAO for this entity type, taken from the session in __setDaoSession; null while detached,
     * which makes delete, update and refresh throw.
     */
    private transient objectsDao myDao;

    public objects() {
    }

    public objects(Long id) {
        this.id = id;
    }

    /**
     * Takes every column in declaration order; distance, bitmap and the relation caches stay
     * unset.
     */
    public objects(Long id, String name, String description, Double longitude, Double latitude, String polygons_encoded, String address, String email, String www, String contact, String color, String image, String polygons, String audio, Long category_id, Long area_id, Long community_id, Integer priority, Integer active, Integer deleted, Integer blocked, Date imported, Integer import_id) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.longitude = longitude;
        this.latitude = latitude;
        this.polygons_encoded = polygons_encoded;
        this.address = address;
        this.email = email;
        this.www = www;
        this.contact = contact;
        this.color = color;
        this.image = image;
        this.polygons = polygons;
        this.audio = audio;
        this.category_id = category_id;
        this.area_id = area_id;
        this.community_id = community_id;
        this.priority = priority;
        this.active = active;
        this.deleted = deleted;
        this.blocked = blocked;
        this.imported = imported;
        this.import_id = import_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null as well.
        myDao = daoSession != null ? daoSession.getObjectsDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public String getPolygons_encoded() {
        return polygons_encoded;
    }

    public void setPolygons_encoded(String polygons_encoded) {
        this.polygons_encoded = polygons_encoded;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWww() {
        return www;
    }

    public void setWww(String www) {
        this.www = www;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPolygons() {
        return polygons;
    }

    public void setPolygons(String polygons) {
        this.polygons = polygons;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public Long getCategory_id() {
        return category_id;
    }

    public void setCategory_id(Long category_id) {
        this.category_id = category_id;
    }

    public Long getArea_id() {
        return area_id;
    }

    public void setArea_id(Long area_id) {
        this.area_id = area_id;
    }

    public Long getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(Long community_id) {
        this.community_id = community_id;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public Integer getActive() {
        return active;
    }

    public void setActive(Integer active) {
        this.active = active;
    }

    public Integer getDeleted() {
        return deleted;
    }

    public void setDeleted(Integer deleted) {
        this.deleted = deleted;
    }

    public Integer getBlocked() {
        return blocked;
    }

    public void setBlocked(Integer blocked) {
        this.blocked = blocked;
    }

    public Date getImported() {
        return imported;
    }

    public void setImported(Date imported) {
        this.imported = imported;
    }

    public Integer getImport_id() {
        return import_id;
    }

    public void setImport_id(Integer import_id) {
        this.import_id = import_id;
    }

    /** To-one relationship, resolved on first access. */
    public area getArea() {
        Long __key = this.area_id;
        // Reloads only when nothing is cached or area_id has changed since the last load, for
        // example after setArea_id(7) following a load for key 3.
        if (area__resolvedKey == null || !area__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock; only the assignment below is synchronized.
            areaDao targetDao = daoSession.getAreaDao();
            area areaNew = targetDao.load(__key);
            // Two threads may both load here, and the last one to take the lock leaves its result
            // and key.
            synchronized (this) {
                area = areaNew;
            	area__resolvedKey = __key;
            }
        }
        return area;
    }

    public void setArea(area area) {
        synchronized (this) {
            this.area = area;
            // Keeps the foreign key and the resolved key in step, so the next getArea returns this
            // instance without a query; null clears both.
            area_id = area == null ? null : area.getId();
            area__resolvedKey = area_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public objects_category getObjects_category() {
        Long __key = this.category_id;
        // Same caching rule as getArea, keyed on category_id.
        if (objects_category__resolvedKey == null || !objects_category__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            objects_categoryDao targetDao = daoSession.getObjects_categoryDao();
            objects_category objects_categoryNew = targetDao.load(__key);
            synchronized (this) {
                objects_category = objects_categoryNew;
            	objects_category__resolvedKey = __key;
            }
        }
        return objects_category;
    }

    public void setObjects_category(objects_category objects_category) {
        synchronized (this) {
            this.objects_category = objects_category;
            // Overwrites category_id, so passing null also clears the stored category id.
            category_id = objects_category == null ? null : objects_category.getId();
            objects_category__resolvedKey = category_id;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<events_program> getEvents_programList() {
        // Checked once without the lock and again inside it; a thread that loses the race discards
        // its own query result and returns the list stored first.
        if (events_programList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            events_programDao targetDao = daoSession.getEvents_programDao();
            // Queries with this object's id.
            List<events_program> events_programListNew = targetDao._queryObjects_Events_programList(id);
            synchronized (this) {
                if(events_programList == null) {
                    events_programList = events_programListNew;
                }
            }
        }
        return events_programList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetEvents_programList() {
        // Only drops the cache; the next getEvents_programList queries again and needs an attached
        // session.
        events_programList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<objects_content> getObjects_contentList() {
        if (objects_contentList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            objects_contentDao targetDao = daoSession.getObjects_contentDao();
            // Queries with this object's id; the list is cached like events_programList.
            List<objects_content> objects_contentListNew = targetDao._queryObjects_Objects_contentList(id);
            synchronized (this) {
                if(objects_contentList == null) {
                    objects_contentList = objects_contentListNew;
                }
            }
        }
        return objects_contentList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetObjects_contentList() {
        objects_contentList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<objects_images> getObjects_imagesList() {
        if (objects_imagesList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            objects_imagesDao targetDao = daoSession.getObjects_imagesDao();
            // Queries with this object's id; getGalleryImagesUrls reads this list.
            List<objects_images> objects_imagesListNew = targetDao._queryObjects_Objects_imagesList(id);
            synchronized (this) {
                if(objects_imagesList == null) {
                    objects_imagesList = objects_imagesListNew;
                }
            }
        }
        return objects_imagesList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetObjects_imagesList() {
        objects_imagesList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<lists_elements_objects> getLists_elements_objectsList() {
        if (lists_elements_objectsList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            lists_elements_objectsDao targetDao = daoSession.getLists_elements_objectsDao();
            List<lists_elements_objects> lists_elements_objectsListNew = targetDao._queryObjects_Lists_elements_objectsList(id);
            synchronized (this) {
                if(lists_elements_objectsList == null) {
                    lists_elements_objectsList = lists_elements_objectsListNew;
                }
            }
        }
        return lists_elements_objectsList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetLists_elements_objectsList() {
        lists_elements_objectsList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<comments> getCommentsList() {
        if (commentsList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            commentsDao targetDao = daoSession.getCommentsDao();
            // Queries with this object's id; getComments filters this cached list.
            List<comments> commentsListNew = targetDao._queryObjects_CommentsList(id);
            synchronized (this) {
                if(commentsList == null) {
                    commentsList = commentsListNew;
                }
            }
        }
        return commentsList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetCommentsList() {
        commentsList = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Requires a prior __setDaoSession with a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public List<comments> getComments() {
        // Builds a new list, so the cached commentsList keeps every entry, deleted ones included,
        // in its own order.
        List<comments> result = new ArrayList<comments>();
        List<comments> all = this.getCommentsList();
        for (comments c: all) {
            if (!c.isDeleted()) {
                result.add(c);
            }
        }
        // Ordering is delegated to comments.sort with true as its flag.
        comments.sort(result, true);
        return result;
    }

    /**
     * In-memory image only; it is not among the constructor's column arguments.
     */
    private Bitmap bitmap;

    public void setBitmap(byte[] b) {
        // decodeByteArray returns null for bytes it cannot decode, leaving bitmap null; a null
        // array throws on b.length.
        this.bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    public void setBitmap(Bitmap bitmap){
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public boolean hasAudio() {
        // Null and empty both count as no audio.
        return this.audio != null && this.audio.length() > 0;
    }

    public boolean hasImage() {
        return this.getImage() != null && this.getImage().length() > 0;
    }

    public String getImageUrl() {
        // Passes image as it is, even when hasImage is false.
        return DataHelpers.imageUrl(image);
    }

    public String getImageUrl(String size) {
        // Swaps the "/n/" path segment for the given size, so a URL containing "/n/a.jpg" with
        // size "m" becomes "/m/a.jpg".
        return DataHelpers.imageUrl(image).replace("/n/", "/" + size + "/");
    }

    public String getReadableContacts() {
        // Each field goes through MHelper.nullStringIfEmpty and is shown only when the result is
        // non-null.
        String address = MHelper.nullStringIfEmpty(this.address);
        String email = MHelper.nullStringIfEmpty(this.email);
        String www = MHelper.nullStringIfEmpty(this.www);
        String contact = MHelper.nullStringIfEmpty(this.contact);

        StringBuilder builder = new StringBuilder();

        // Parts appear in the order address, email, www, contact, separated by a blank line.
        // Contact gets no trailing separator, so address and email alone give "addr\n\nemail\n\n",
        // and no parts give an empty string.
        if (address != null) {
            builder.append(address);
            builder.append("\n\n");
        }

        if (email != null) {
            builder.append(email);
            builder.append("\n\n");
        }

        if (www != null) {
            builder.append(www);
            builder.append("\n\n");
        }

        if (contact != null) {
            builder.append(contact);
        }

        return builder.toString();
    }

    public boolean isContact() {
        String address = MHelper.nullStringIfEmpty(this.address);
        String email = MHelper.nullStringIfEmpty(this.email);
        String www = MHelper.nullStringIfEmpty(this.www);
        String contact = MHelper.nullStringIfEmpty(this.contact);

        // True when at least one of the four parts that getReadableContacts would show is present.
        return (address != null || email != null || www != null || contact != null);
    }

    /**
     * Distance in metres from the last location given to sortByDistance; 0.0 until then.
     */
    private double distance;
    /**
     * Session used to resolve relations; null while detached.
     */
    private transient DaoSession daoSession;

    public double getDistance() { return this.distance; }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public static List<objects> sortByDistance(List<objects> objects, LatLng current) {

        // Without a location, the list is returned unchanged and unsorted.
        if (current != null) {
            // Stores each distance first so the comparator compares cached values instead of
            // recomputing them; every object here needs non-null latitude and longitude.
            for (int i = 0; i < objects.size(); i++) {
                objects.get(i).setDistance(objects.get(i).getDistanceFromLocation(current));
            }

            // Sorts in place, nearest first, and returns the same list instance.
            Collections.sort(objects, new Compareobjects());
        }

        return objects;
    }

    public static List<objects> sortByDistance(List<objects> objects) {
        // Relies on distances stored by an earlier sortByDistance call; objects never measured all
        // hold 0.0 and come first.
        Collections.sort(objects, new Compareobjects());
        return objects;
    }

    public static List<ObjectGroup> sortByGroups(List<objects> objects) {
        // init is called here and again in the loop, and the loop uses the instance that call
        // returns.
        MObjectsCategoryManager.init();

        List<ObjectGroup> objectGroupList = new ArrayList<>();
        List<objects> objectWithoutNullCategory = new ArrayList<>();

        for (objects object: objects) {
            // Looks up each object's category through the manager with 0 as the second argument.
            // setObjects_category then also rewrites category_id, to null when no category is
            // found.
            objects_category category = MObjectsCategoryManager.init().get(object, 0);
            object.setObjects_category(category);
            // Objects without a category are left out of the result.
            if(category!=null) objectWithoutNullCategory.add(object);
        }

        // Collections.sort is stable, so objects with equal category order keep their input order.
        Collections.sort(objectWithoutNullCategory, new CompareByCategory());

        objects_category u_category = null;
        ObjectGroup objectGroup = null;
        for (objects object: objectWithoutNullCategory) {
            objects_category category = object.getObjects_category();
            // A new group starts whenever the category differs, by equals, from the previous
            // object's. For example, sorted categories A, A, B give two groups: A with 2 items and
            // B with 1.
            if (u_category == null || !category.equals(u_category)) {
                u_category = category;
                objectGroup = new ObjectGroup(category);
                objectGroupList.add(objectGroup);
            }

            objectGroup.addItem(object);
        }

        return objectGroupList;
    }

    /**
     * Orders by the stored distance, ascending, boxing each double so Double.compareTo does the
     * comparison.
     */
    private static class Compareobjects implements Comparator<objects> {
        @Override
        public int compare(objects lhs, objects rhs) {
            Double first = lhs.getDistance();
            Double second = rhs.getDistance();
            return first.compareTo(second);
        }
    }

    /**
     * Orders by each object's category order value; both objects need a non-null category, which
     * sortByGroups ensures before sorting.
     */
    private static class CompareByCategory implements Comparator<objects> {
        @Override
        public int compare(objects lhs, objects rhs) {
            objects_category first = lhs.getObjects_category();
            objects_category second = rhs.getObjects_category();
            return first.getOrder().compareTo(second.getOrder());
        }
    }

    public double getDistanceFromLocation(LatLng current) {
        // Great-circle distance in metres from SphericalUtil, measured to this object's position.
        return SphericalUtil.computeDistanceBetween(current, this.getPosition());
    }

    public ArrayList<String> getGalleryImagesUrls() {
        ArrayList<String> images = new ArrayList<>();

        // The main image URL always comes first and is added even when image is empty.
        images.add(this.getImageUrl());

        // Needs an attached session unless the list is already cached; each image URL is then
        // added in list order.
        List<objects_images> objects_images = this.getObjects_imagesList();

        if (objects_images != null) {
            for (objects_images image: objects_images) {
                images.add(image.getImageUrl());
            }
        }

        return images;
    }

    public LatLng getPosition() {
        // Unboxes latitude and longitude, so both must be non-null.
        return new LatLng(this.latitude, this.longitude);
    }

    public MarkerOptions getMarkerOptions() {
        return new MarkerOptions().position(this.getPosition()).title(this.getName());
    }

    public String getLocationToShow() {
        // A non-blank address wins over coordinates.
        if (address != null && !address.trim().isEmpty()) return address;
        // Coordinates are truncated, so 50.0646501 and 19.9449799 become "50.0646, 19.9449".
        if (latitude != null && longitude != null) return getReadableLatLng(latitude) + ", " + getReadableLatLng(longitude);
        // Returns null when there is neither a non-blank address nor both coordinates.
        return null;
    }

    private String getReadableLatLng(double d) {
        String s = Double.toString(d);
        if(s.contains(".")) {
            int len = s.length();
            int pos = s.indexOf(".");
            // Keeps the dot plus at most four digits after it, truncating rather than rounding.
            // For 52.2296756 the dot is at index 2, so the text is cut to length 7, giving
            // "52.2296".
            if(len > pos+5) {
                s = s.substring(0, pos+5);
            }
        }
        return s;
    }

    public String getAreaName() {
        // The second getArea call is served by the cache the first one filled; an empty string
        // stands for no area.
        return getArea() == null ? "" : getArea().getName();
    }

    public boolean showDescInWebview() {
        // Returns true for every object.
        return true;
    }

    public String getNotNullDescription(boolean showObjectsContent) {
        String content = this.getDescription();

        // A null description is treated as empty, so the result is never null.
        if (content == null) {
            content = "";
        }

        if (showObjectsContent) {
            List<objects_content> objects_content_s = getSortedContentList();
            // Each content entry is appended in getSortedContentList order as an h2 heading with
            // its name, followed by its raw content. Description "<p>x</p>" with one entry named
            // Hours gives "<p>x</p><h2>Hours</h2>" plus that entry's content.
            for (objects_content o: objects_content_s) {
                content += "<h2>" + o.getName() + "</h2>" + o.getContent();
            }
        }

        return content;
    }

    public Spanned getSpannedDescription(boolean showObjectsContent) {
        // Parses the assembled HTML into styled text.
        return Html.fromHtml(getNotNullDescription(showObjectsContent));
    }

    public String getParsedContact() {
        return getPhoneNumber(getContact());
    }

    public static String getPhoneNumber(String contact) {
        if (contact == null) return null;

        // Every "+48" is removed first; digits are then collected until nine have been counted.
        char[] temp = contact.replaceAll("\\+48", "").toCharArray();
        String phone = "";
        int licznik = 0;

        for (int i = 0; i < temp.length; i++) {
            // Once nine digits are counted, the remaining characters are ignored.
            if (licznik < 9) {
                if (Character.toString(temp[i]).matches("[0-9]")) {
                    phone += Character.toString(temp[i]);

                    // A leading zero is dropped and not counted.
                    if(phone.equalsIgnoreCase("0")) {
                        phone = "";
                    } else {
                        licznik++;
                    }
                }
                else if (!Character.toString(temp[i]).matches(" |\\-|\\(|\\)")) {
                    // Any character other than a digit, space, hyphen or parenthesis discards the
                    // digits collected so far. For "tel. 0 600 100 200", the letters and dot
                    // reset, the lone 0 is dropped, and "600100200" remains.
                    phone = "";
                    licznik = 0;
                }
            }
        }

        // Anything other than exactly nine digits gives null.
        phone = phone.length() == 9 ? phone.trim() : null;

        return phone;
    }

    public List<objects_content> getSortedContentList() {
        // Loads the content list through the session when it is not cached, then hands it to
        // objects_content.getSortedList.
        return objects_content.getSortedList(this.getObjects_contentList());
    }

    public List<PolygonOptions> getPolygonOptions() {
        List<PolygonOptions> optionsList = new ArrayList<>();

        // Each newline-separated line becomes one polygon; polygons_encoded must be non-null.
        String[] paths = polygons_encoded.split("\n");

        for (String path_encoded: paths) {
            optionsList.add(getPolygonOptions(path_encoded));
        }

        return optionsList;
    }

    private static PolygonOptions getPolygonOptions(String path_encoded) {

        // The first space-separated token is the outer ring and every later token a hole, each
        // decoded with PolyUtil's encoded-polyline format. For example, "A B C" gives one outline
        // from A with holes B and C.
        String[] paths = path_encoded.split(" ");
        List<LatLng> path = PolyUtil.decode(paths[0]);

        PolygonOptions polylineOptions = new PolygonOptions();
        polylineOptions.addAll(path);
        // Edges follow great circles.
        polylineOptions.geodesic(true);

        for (int i = 1; i < paths.length; i++) {
            List<LatLng> hole = PolyUtil.decode(paths[i]);
            polylineOptions.addHole(hole);
        }

        return polylineOptions;
    }

}
