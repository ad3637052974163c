/*
 * Runs doInBackground on a new thread, then posts onPostExecute to the given activity's UI thread
 * once it returns. Each execute call starts a separate thread.
 */
package two.factor.authentication.otp.authenticator.twofa.utils;

import android.app.Activity;
import android.util.Log;

public abstract class BackgroundTask {
    /**
     * Set to 1 in the constructor and only read by the log lines.
     */
    int count;

    private Activity activity;
    public BackgroundTask(Activity activity){
        this.activity = activity;
         count = 1;
    }

    public abstract void doInBackground();
    public abstract void onPostExecute();

    private void startBackground() {

        new Thread(new Runnable() {
            public void run() {

                Log.d("Count  -:","count doInBackground:- "+count);

                doInBackground();
                // Reached only if doInBackground returns normally; if it throws, the thread ends
                // and onPostExecute never runs.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        onPostExecute();

                        Log.d("Count -:","count onPostExecute:- "+count);
                    }
                });
            }
        }).start();
    }

    public void execute(){
        startBackground();
    }

}
