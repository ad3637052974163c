package two.factor.authentication.otp.authenticator.twofa.model;

/**
 * One secure note as stored in the notes table.
 */
public class ModelNote {

    /**
     * An int, because the screens pass it with putExtra and read it with getIntExtra.
     */
    private int id;
    private String title;
    private String text;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
