/*
 * One entry of a guide, with four string fields mapped by Gson from the JSON keys title,
 * step_title, sub_title and images. The public fields are shared by Gson, the constructor and the
 * setters.
 */
package two.factor.authentication.otp.authenticator.twofa.model;

import com.google.gson.annotations.SerializedName;

public class ModelStepsItem {

    @SerializedName("images")
    public String images;
    @SerializedName("step_title")
    public String step_title;
    @SerializedName("sub_title")
    public String sub_title;
    @SerializedName("title")
    public String title;

    /**
     * The argument order is title, step_title, sub_title, images, which differs from the field
     * declaration order, so positional calls must follow this signature.
     */
    public ModelStepsItem(String title, String step_title, String sub_title, String images) {
        this.title = title;
        this.step_title = step_title;
        this.sub_title = sub_title;
        this.images = images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getImages() {
        return images;
    }

    public void setStep_title(String step_title) {
        this.step_title = step_title;
    }

    public String getStep_title() {
        return step_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        // The label printed is DataItemModel, and each value is wrapped in single quotes, so a
        // null field shows as 'null'.
        return
                "DataItemModel{" +
                        "title='" + title + '\'' +
                        ", step_title='" + step_title + '\'' +
                        ", sub_title='" + sub_title + '\'' +
                        ", images='" + images + '\'' +
                        '}';
    }
}
