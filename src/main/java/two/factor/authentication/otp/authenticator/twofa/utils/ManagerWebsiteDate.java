/*
 * Formats a timestamp as a short "MMM d" label when it falls on another calendar day, and as
 * "HH:mm" time when it falls on today.
 */
package two.factor.authentication.otp.authenticator.twofa.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ManagerWebsiteDate {
    public static String getFormattedDate(Date date){
        String formatted;
        DateFormat simpleDateFormat=new SimpleDateFormat("MMM d");
        formatted=simpleDateFormat.format(date);
        DateFormat dayFormat=new SimpleDateFormat("yyyy MMM d");
        // Today is decided by formatting both values as year, month and day in the default time
        // zone, so the same day in another year still counts as another day.
        if(!dayFormat.format(date).equals(dayFormat.format(Calendar.getInstance().getTime())))
            return formatted;
        simpleDateFormat=new SimpleDateFormat("HH:mm");
        formatted=simpleDateFormat.format(date);
        return formatted;
    }
}
