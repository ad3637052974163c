/*
 * Pairs an icon Drawable with its resource name. The name starts as an empty string, so name
 * filtering can call methods on it before setImageName runs.
 */
package two.factor.authentication.otp.authenticator.twofa.TokenLogo;

import android.graphics.drawable.Drawable;

public class TokenIconModel {

    Drawable drawable;
    String imageName = "";

    @Override
    public String toString() {
        return "ImageModel{" +
                "drawable=" + drawable +
                ", imageName='" + imageName + '\'' +
                '}';
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public String getImageName() {
        return imageName;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
