/*
 * Gson response model pairing an integer success flag with a list of ModelStepsItem entries under
 * "data". Fields are public, so Gson, the constructor and the setters all write the same storage.
 */
package two.factor.authentication.otp.authenticator.twofa.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ModelGuide {


    /**
     * Each element is built from one JSON object whose keys match the annotations in
     * ModelStepsItem.
     */
    @SerializedName("data")
    public ArrayList<ModelStepsItem> data;

    public ModelGuide(int success, ArrayList<ModelStepsItem> data) {
        this.success = success;
        this.data = data;
    }

    @SerializedName("success")
    public int success;

    public void setData(ArrayList<ModelStepsItem> data) {
        this.data = data;
    }

    public ArrayList<ModelStepsItem> getData() {
        return data;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public int getSuccess() {
        return success;
    }

    @Override
    public String toString() {
        // The printed label is RootGuideModel rather than the class name.
        return
                "RootGuideModel{" +
                        "success=" + success +
                        ", data=" + data +
                        "}";
    }
}
