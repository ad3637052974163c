package two.factor.authentication.otp.authenticator.twofa.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ManagerWebsiteDate {
    /**
     * Returns "MMM d" for other days and "HH:mm" for today. Uses the default locale and time zone.
     */
    public static String getFormattedDate(Date currdate){
        String diff;
        DateFormat simpleDateFormat=new SimpleDateFormat("MMM d");
        diff=simpleDateFormat.format(currdate);
        DateFormat dayFormat=new SimpleDateFormat("yyyy MMM d");
        if(!dayFormat.format(currdate).equals(dayFormat.format(Calendar.getInstance().getTime())))
            return diff;
        simpleDateFormat=new SimpleDateFormat("HH:mm");
        diff=simpleDateFormat.format(currdate);
        return diff;
    }
}
