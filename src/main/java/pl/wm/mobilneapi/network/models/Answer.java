package pl.wm.mobilneapi.network.models;

/**
 * One answer of a choice question. The check flag is the user's choice on this device and is not
 * sent by the server; percent is filled only in results.
 */
public class Answer {

    private long id;
    private String answer;
    private float percent;
    private boolean check;

    public long getId() {
        return id;
    }

    public String getAnswer() {
        return answer;
    }

    public float getPercent() {
        return percent;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
