/*
 * Models a resolution with string timestamps and integer flags, and derives one of five status
 * codes from them. The Date getters parse the stored strings through a private parser.
 * getResolutionStatus combines those dates with the show and done flags, and canVote applies it to
 * the current time.
 */
package pl.wm.mobilneapi.network.models;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Resolution {
    public static final int RESOLUTION_NOT_STARTED = 0;
    public static final int RESOLUTION_AVAILABLE = 1;
    public static final int RESOLUTION_UNAVAILABLE = 2;
    public static final int RESOLUTION_RESULTS_AVAILABLE = 3;
    public static final int RESOLUTION_RESULTS_UNAVAILABLE = 4;

    public long id;
    public String name;
    public String description;
    public String start;
    public String finish;
    public String created;
    public int active;
    public int done;
    public int show;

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

    public String getCreated() {
        return created;
    }

    public int getActive() {
        return active;
    }

    public int getShow() {return show;}

    public int getDone() {
        return done;
    }

    public boolean canShow() {
        // Only a show value of exactly 1 counts; any other number means results are not to be
        // shown.
        return getShow() == 1;
    }

    public boolean isDone() {
        return getDone() == 1;
    }

    public Date getStartDate() {
        return parseDate(getStart());
    }

    public Date getFinishDate() {
        return parseDate(getFinish());
    }

    public Date getCreatedDate() {
        return parseDate(getCreated());
    }

    /**
     * Reads the clock at call time, so the answer can change between calls; voting is open only in
     * the RESOLUTION_AVAILABLE status.
     */
    public boolean canVote(){
        Date now = new Date();
        int status=getResolutionStatus(now);
        return  status==RESOLUTION_AVAILABLE;
    }

    /**
     * Same two-digit-year pattern as in Poll; a string that fails to parse is logged and yields
     * null.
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
     * Unlike Poll, results here depend on the show flag and not on a date. Once started, show
     * equal to 1 wins over done, so show 1 with done 0 still gives RESULTS_AVAILABLE. Only when
     * neither flag is 1 does the finish date decide between AVAILABLE and UNAVAILABLE.
     */
    public int getResolutionStatus(Date now) {
        if(now.before(getStartDate())) {
            return RESOLUTION_NOT_STARTED;
        } else if(canShow()){
            return RESOLUTION_RESULTS_AVAILABLE;
        }else if(isDone()) {
            return RESOLUTION_RESULTS_UNAVAILABLE;
        } else if(now.before(getFinishDate())) {
            return RESOLUTION_AVAILABLE;
        } else {
            return RESOLUTION_UNAVAILABLE;
        }
    }
}
