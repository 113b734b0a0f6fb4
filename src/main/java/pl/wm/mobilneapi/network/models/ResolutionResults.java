/*
 * Holds vote tallies for yes, no, non and all plus a quorum flag, and turns them into an accepted,
 * rejected or canceled outcome.
 */
package pl.wm.mobilneapi.network.models;

public class ResolutionResults {

    public static final int RESOLUTION_ACCEPTED = 0;
    public static final int RESOLUTION_REJECTED = 1;
    public static final int RESOLUTION_CANCELED = 2;

    public Result yes;
    public Result no;
    public Result non;
    public Result all;

    private int quorum;

    /**
     * A quorum other than 1 cancels regardless of votes. Otherwise yes must strictly beat no, so a
     * tie such as 10 to 10 counts as rejected.
     */
    public int getResolutionStatus()
    {
        if(quorum !=1){
            return RESOLUTION_CANCELED;
        }else if(yes.value>no.value){
            return RESOLUTION_ACCEPTED;
        }else{
            return RESOLUTION_REJECTED;
        }
    }
    public static class Result {

        public float value;
        public String percentage;
        public String count;
    }
}
