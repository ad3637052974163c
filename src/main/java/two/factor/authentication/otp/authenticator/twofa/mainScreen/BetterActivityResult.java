/*
 * Wraps a single ActivityResultLauncher registered once at construction, whose result lambda
 * forwards to whichever callback the latest launch stored. Only one callback is held, so a second
 * launch before the first result arrives replaces the first callback, and a result with no stored
 * callback is dropped.
 */
package two.factor.authentication.otp.authenticator.twofa.mainScreen;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * An activity-result launcher that takes its callback at launch time instead of at registration.
 * Register it before the caller is started, e.g. in a field initializer.
 */
public class BetterActivityResult<Input, Result> {

    public interface OnActivityResult<O> {
        void onActivityResult(O result);
    }

    private final ActivityResultLauncher<Input> launcher;
    private OnActivityResult<Result> onActivityResult;

    /**
     * Factory for the common case of starting an Intent and getting an ActivityResult back.
     */
    public static BetterActivityResult<Intent, ActivityResult> registerActivityForResult(ActivityResultCaller caller) {
        return new BetterActivityResult<>(caller, new ActivityResultContracts.StartActivityForResult());
    }

    private BetterActivityResult(ActivityResultCaller caller, ActivityResultContract<Input, Result> contract) {
        launcher = caller.registerForActivityResult(contract, result -> {
            if (onActivityResult != null) {
                onActivityResult.onActivityResult(result);
            }
        });
    }

    public void launch(Input input, OnActivityResult<Result> callback) {
        // Stored before launching so it is in place when the result arrives.
        onActivityResult = callback;
        launcher.launch(input);
    }
}
