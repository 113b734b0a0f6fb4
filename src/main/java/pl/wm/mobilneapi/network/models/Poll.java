/*
 * Models a poll with its questions and string timestamps, and derives a status code from a given
 * moment. The Date getters turn the stored strings into Date objects through one private parser.
 * getPollStatus compares those dates and the done flag with the supplied time to pick one of the
 * five POLL_ constants. isClickable then sorts those codes into clickable and not clickable.
 */
package pl.wm.mobilneapi.network.models;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Poll {


    public static final int POLL_NOT_STARTED = 0;
    public static final int POLL_AVAILABLE = 1;
    public static final int POLL_UNAVAILABLE = 2;
    public static final int POLL_RESULTS_AVAILABLE = 3;
    public static final int POLL_RESULTS_UNAVAILABLE = 4;

    public long id;
    public String name;
    public String description;
    public String start;
    public String finish;
    public String show;
    public String created;
    public int active;
    public int done;
    public ArrayList<Question> questions;
    public String address;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getStart() {
        return start;
    }

    public String getFinish() {
        return finish;
    }

    public String getShow() {
        return show;
    }

    public String getCreated() {
        return created;
    }

    public int getActive() {
        return active;
    }

    public int getDone() {
        return done;
    }

    public boolean isDone() {
        // Only a done value of exactly 1 counts as done; 0, 2 or any other number reads as not
        // done.
        return getDone() == 1;
    }

    public Date getStartDate() {
        return parseDate(getStart());
    }

    public Date getFinishDate() {
        return parseDate(getFinish());
    }

    public Date getShowDate() {
        return parseDate(getShow());
    }
    public Date getCreatedDate() {
        return parseDate(getCreated());
    }

    /**
     * Builds a new formatter on every call with a two-digit year pattern; a string that fails to
     * parse is logged and the method returns null instead of throwing.
     */
    private Date parseDate(String date) {
        DateFormat fmt = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        Date parsed = null;
        try {
            parsed = fmt.parse(date);
        } catch (ParseException e) {
            Log.e("log","parse date "+e.toString());
        }
        return  parsed;
    }

    /**
     * Checks run in this order: before start gives NOT_STARTED; a done poll gives
     * RESULTS_AVAILABLE once now is after the show date, else RESULTS_UNAVAILABLE; an unfinished
     * poll is AVAILABLE while now is before finish and UNAVAILABLE from then on, so now equal to
     * the finish time already gives UNAVAILABLE.
     */
    public int getPollStatus(Date now) {
        if(now.before(getStartDate())) {
            return POLL_NOT_STARTED;
        } else if(isDone()) {
            if(now.after(getShowDate())) {
                return POLL_RESULTS_AVAILABLE;
            } else {
                return POLL_RESULTS_UNAVAILABLE;
            }
        } else if(now.before(getFinishDate())) {
            return POLL_AVAILABLE;
        } else {
            return POLL_UNAVAILABLE;
        }
    }

    /**
     * True only for POLL_AVAILABLE (1) and POLL_RESULTS_AVAILABLE (3); the other three codes give
     * false.
     */
    public static boolean isClickable(int status) {
        return status == Poll.POLL_AVAILABLE || status == Poll.POLL_RESULTS_AVAILABLE;
    }
}
