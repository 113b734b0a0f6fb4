/*
 * Holds one event program entry: its times, position, name and the keys of its event and object.
 * Once a DaoSession is attached through __setDaoSession, the getters for the event, the object and
 * the list elements load those rows lazily and cache them. Without a session, those getters and
 * delete, update and refresh throw DaoException. The time helpers build a start–end label whose
 * level of detail depends on whether the times share a day with each other or with the event's
 * first day.
 */
package pl.wm.database;

import de.greenrobot.dao.DaoException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class events_program {

    /**
     * FORMAT_DAY is only compared for equality of days. FORMAT_HOUR and FORMAT_BOTH produce the
     * visible labels.
     */
    private static final DateFormat FORMAT_DAY = new SimpleDateFormat("dd.MM.yyyy");
    private static final DateFormat FORMAT_HOUR = new SimpleDateFormat("HH:mm");
    private static final DateFormat FORMAT_BOTH = new SimpleDateFormat("HH:mm, dd.MM.yyyy");

    private Long id;
    private Long event_id;
    private Long object_id;
    private Date time_from;
    private Date time_to;
    private Double latitude;
    private Double longitude;
    private String name;
    private String description;
    private Integer active;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient events_programDao myDao;

    /**
     * Each resolved key records which foreign key the cached object belongs to. A mismatch with
     * event_id or object_id triggers a fresh load.
     */
    private events events;
    private Long events__resolvedKey;

    private objects objects;
    private Long objects__resolvedKey;

    /**
     * Null means not loaded yet. It is filled on first access and cleared by
     * resetEvents_program_lists_elementsList.
     */
    private List<events_program_lists_elements> events_program_lists_elementsList;

    public events_program() {
    }

    public events_program(Long id) {
        this.id = id;
    }

    public events_program(Long id, Long event_id, Long object_id, Date time_from, Date time_to, Double latitude, Double longitude, String name, String description, Integer active) {
        this.id = id;
        this.event_id = event_id;
        this.object_id = object_id;
        this.time_from = time_from;
        this.time_to = time_to;
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.description = description;
        this.active = active;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Keeps myDao in step with the session; passing null detaches the entity from both.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEvents_programDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getEvent_id() {
        return event_id;
    }

    public void setEvent_id(Long event_id) {
        this.event_id = event_id;
    }

    public Long getObject_id() {
        return object_id;
    }

    public void setObject_id(Long object_id) {
        this.object_id = object_id;
    }

    public Date getTime_from() {
        return time_from;
    }

    public void setTime_from(Date time_from) {
        this.time_from = time_from;
    }

    public Date getTime_to() {
        return time_to;
    }

    public void setTime_to(Date time_to) {
        this.time_to = time_to;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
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

    public Integer getActive() {
        return active;
    }

    public void setActive(Integer active) {
        this.active = active;
    }

    /** To-one relationship, resolved on first access. */
    public events getEvents() {
        // Reloads whenever event_id changed since the last resolution. setEvent_id alone therefore
        // marks the cached event as stale without clearing it.
        Long __key = this.event_id;
        if (events__resolvedKey == null || !events__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            eventsDao targetDao = daoSession.getEventsDao();
            // The load happens outside the lock, so two threads may both load. The last one to
            // enter the block wins, which is harmless because both read the same key.
            events eventsNew = targetDao.load(__key);
            synchronized (this) {
                events = eventsNew;
            	events__resolvedKey = __key;
            }
        }
        return events;
    }

    public void setEvents(events events) {
        synchronized (this) {
            this.events = events;
            // Taking the id from the given object and marking it resolved keeps the key and the
            // cache consistent, so the next getEvents does not query.
            event_id = events == null ? null : events.getId();
            events__resolvedKey = event_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public objects getObjects() {
        Long __key = this.object_id;
        if (objects__resolvedKey == null || !objects__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            objectsDao targetDao = daoSession.getObjectsDao();
            objects objectsNew = targetDao.load(__key);
            synchronized (this) {
                objects = objectsNew;
            	objects__resolvedKey = __key;
            }
        }
        return objects;
    }

    public void setObjects(objects objects) {
        synchronized (this) {
            this.objects = objects;
            object_id = objects == null ? null : objects.getId();
            objects__resolvedKey = object_id;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<events_program_lists_elements> getEvents_program_lists_elementsList() {
        // The query filters by this entity's id, so an entity that has not been inserted yet
        // queries with a null id.
        if (events_program_lists_elementsList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            events_program_lists_elementsDao targetDao = daoSession.getEvents_program_lists_elementsDao();
            List<events_program_lists_elements> events_program_lists_elementsListNew = targetDao._queryEvents_program_Events_program_lists_elementsList(id);
            synchronized (this) {
                // Rechecked under the lock, so a list stored by a concurrent first call is kept
                // instead of being replaced.
                if(events_program_lists_elementsList == null) {
                    events_program_lists_elementsList = events_program_lists_elementsListNew;
                }
            }
        }
        return events_program_lists_elementsList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetEvents_program_lists_elementsList() {
        // Only drops the cache. Nothing is deleted, and the next getter call queries again.
        events_program_lists_elementsList = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Every active operation needs the DAO set by __setDaoSession; a detached entity throws
        // instead of silently doing nothing.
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

    public String getTimeFromTo(boolean hourFormat) {
        // An entry without a start has no label. An entry with a start but no end shows only the
        // start, as HH:mm if hourFormat is set and as the full time and date otherwise.
        if (getTime_from() == null) {
            return "";
        }
        String from = FORMAT_DAY.format(getTime_from());
        if (getTime_to() == null) {
            return getTimeString(true, hourFormat);
        }
        String to = FORMAT_DAY.format(getTime_to());
        // Needs an attached session, because getEvents may load the event. Days are compared as
        // dd.MM.yyyy strings against the event's first day.
        String eventsFrom = FORMAT_DAY.format(getEvents().getDate_from());
        boolean isToday = from.equalsIgnoreCase(eventsFrom);
        boolean toIsToday = to.equalsIgnoreCase(eventsFrom);
        boolean sameDay = from.equalsIgnoreCase(to);
        // The start is shortened to HH:mm when it is on the event's first day or on the same day
        // as the end. The end is shortened only when it is on the event's first day. Example:
        // 10:00 to 12:00, both on the event's first day, gives "10:00 - 12:00".
        if (hourFormat) {
            return getTimeString(true, isToday || sameDay) + " - " + getTimeString(false, toIsToday);
        }
        // Without hourFormat, only a same-day start is shortened and the end always carries its
        // date. Example: the same entry gives "10:00 - 12:00, dd.MM.yyyy" with the end's actual
        // date.
        return getTimeString(true, sameDay) + " - " + getTimeString(false, false);
    }

    public String getTimeFromTo() {
        return getTimeFromTo(true);
    }

    public String getTimeString(boolean timeFrom, boolean day) {
        if (day) {
            // The day flag chooses HH:mm alone; otherwise the date is appended after the time.
            return FORMAT_HOUR.format(timeFrom ? getTime_from() : getTime_to());
        }
        return FORMAT_BOTH.format(timeFrom ? getTime_from() : getTime_to());
    }

    public boolean isToday() {
        // Compares only the day of time_from with the current date, using the date format declared
        // in the events class. time_from must not be null.
        String today = events.FORMAT_DATE.format(new Date());
        return today.equalsIgnoreCase(events.FORMAT_DATE.format(getTime_from()));
    }
}
