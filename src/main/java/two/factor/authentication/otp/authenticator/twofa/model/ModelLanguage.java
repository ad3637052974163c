/*
 * Holds a language's display name, code and an integer icon value, all set once through the
 * constructor and exposed through getters; the fields stay public, so callers can still change
 * them directly.
 */
package two.factor.authentication.otp.authenticator.twofa.model;

public class ModelLanguage {

    public String LanguageName, LanguageCode;
    public int LanguageIcon;

    public ModelLanguage(int LanguageIcon, String LanguageName, String LanguageCode) {

        this.LanguageIcon = LanguageIcon;
        this.LanguageName = LanguageName;
        this.LanguageCode = LanguageCode;
    }

    public String getLanguageCode() {
        return LanguageCode;
    }

    public int getLanguageIcon() {
        return LanguageIcon;
    }

    public String getLanguageName() {
        return LanguageName;
    }
}
