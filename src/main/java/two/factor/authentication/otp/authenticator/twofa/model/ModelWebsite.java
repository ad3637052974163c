package two.factor.authentication.otp.authenticator.twofa.model;

import java.util.Date;

/**
 * One website login as stored in the website table. The password holds the encrypted text.
 */
public class ModelWebsite {

    /**
     * An int, because the screens pass it with putExtra and read it with getIntExtra.
     */
    private int id;
    private String name;
    private String login;
    private String password;
    private String url;
    private String description;
    private Date date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
