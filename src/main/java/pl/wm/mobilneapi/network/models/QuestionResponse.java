package pl.wm.mobilneapi.network.models;

/**
 * The answer to one question inside PollResponse. The subclass fields say what was answered; the
 * server reads them by the type of the question with this id.
 */
public abstract class QuestionResponse {

    protected long id;

    protected QuestionResponse(long id) {
        this.id = id;
    }
}
