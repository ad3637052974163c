/*
 * Stand-in for com.google.android.ump.ConsentRequestParameters of the User Messaging Platform
 * (not served): the parameters of a consent info update. The stand-in consent service asks no
 * consent at any age, so the age tag changes nothing.
 */
package com.google.android.ump;

public class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
