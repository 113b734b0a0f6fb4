package pl.wm.mobilneapi.network.models;

import java.util.ArrayList;

/**
 * Multiple-choice answer: the ids of every chosen answer, possibly none.
 */
public class QuestionResponseMultiselect extends QuestionResponse {

    private ArrayList<Long> answers;

    public QuestionResponseMultiselect(long id, ArrayList<Long> answers) {
        super(id);
        this.answers = answers;
    }
}
