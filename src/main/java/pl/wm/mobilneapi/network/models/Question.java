package pl.wm.mobilneapi.network.models;

import android.support.annotation.Nullable;

import java.util.List;

/**
 * A poll question. Type 0 is free text (the typed text goes to answer), 1 is single choice and 2
 * is multiple choice.
 */
public class Question {

    private long id;
    private String question;
    private int type;
    private List<Answer> answers;
    private String answer;

    public long getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public int getType() {
        return type;
    }

    /**
     * May be null for a free-text question.
     */
    @Nullable
    public List<Answer> getAnswers() {
        return answers;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
