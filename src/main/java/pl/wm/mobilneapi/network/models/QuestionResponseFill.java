package pl.wm.mobilneapi.network.models;

/**
 * Free-text answer; the text is null when nothing was typed.
 */
public class QuestionResponseFill extends QuestionResponse {

    private String answer;

    public QuestionResponseFill(long id, String answer) {
        super(id);
        this.answer = answer;
    }
}
