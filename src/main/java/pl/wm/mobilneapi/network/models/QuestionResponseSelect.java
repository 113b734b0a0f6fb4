package pl.wm.mobilneapi.network.models;

/**
 * Single-choice answer: the id of the chosen answer.
 */
public class QuestionResponseSelect extends QuestionResponse {

    private long answer;

    public QuestionResponseSelect(long id, long answer) {
        super(id);
        this.answer = answer;
    }
}
