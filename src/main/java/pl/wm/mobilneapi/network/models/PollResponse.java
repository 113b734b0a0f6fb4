/*
 * Carries answers to a poll: its id, start and finish time strings and a list of QuestionResponse
 * objects, all set once in the constructor.
 */
package pl.wm.mobilneapi.network.models;

import java.util.ArrayList;

public class PollResponse {

    long id;
    String startTime, finishTime;
    /**
     * The constructor overwrites this empty list with the caller's list, so getQuestions returns
     * exactly the list that was passed in.
     */
    ArrayList<QuestionResponse> questions = new ArrayList<>();

    public PollResponse(long id, String start, String finish, ArrayList<QuestionResponse> questions) {
        this.id = id;
        this.startTime = start;
        this.finishTime = finish;
        this.questions = questions;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public ArrayList<QuestionResponse> getQuestions() { return questions; }
}
