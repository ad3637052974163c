/*
 * Gson response model pairing an integer success flag with a list of string lists read from
 * "data". The constructor, the setters and Gson all write the same public fields, so an object
 * built by hand matches a parsed one.
 */
package two.factor.authentication.otp.authenticator.twofa.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ModelAppList {

    @SerializedName("data")
    public ArrayList<ArrayList<String>> data;

    public ModelAppList(int success, ArrayList<ArrayList<String>> data) {
        this.success = success;
        this.data = data;
    }

    @SerializedName("success")
    public int success;

    public void setData(ArrayList<ArrayList<String>> data) {
        this.data = data;
    }

    public ArrayList<ArrayList<String>> getData() {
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
        // The printed label is SocialListModel, not the class name, so log searches must use that
        // label.
        return
                "SocialListModel{" +
                        "success=" + success +
                        ", data=" + data +
                        "}";
    }
}
