/*
 * Builds and shows the app's custom toast. The Builder collects context, type, a duration flag,
 * message and gravity; build() inflates the toast layout, picks icon and background colour from
 * the type, applies gravity when one was set, then shows and returns the toast.
 */
package two.factor.authentication.otp.authenticator.twofa.customToast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import two.factor.authentication.otp.authenticator.twofa.R;

/**
 * The app's toast: an icon and the message on a background coloured by its Type.
 */
public class SnToast {

    public static class Builder {
        private Context context;
        /**
         * INFORMATION by default, so a builder without type() shows the information icon and
         * colour.
         */
        private Type type = Type.INFORMATION;
        private boolean cancelable;
        private String message;
        /**
         * -1 means no gravity was set, so the platform's default placement is kept.
         */
        private int gravity = -1;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder type(Type type) {
            this.type = type;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * Shows the toast: a short one when cancelable, a long one otherwise.
         */
        public Toast build() {
            // makeText only supplies the duration here; its default view is replaced below.
            Toast toast = Toast.makeText(context, message, cancelable ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
            // Inflated without a parent, since the toast, not a view tree, owns this view.
            View view = LayoutInflater.from(context).inflate(R.layout.layout_toast, null);
            ImageView icon = view.findViewById(R.id.toast_icon);
            TextView msg = view.findViewById(R.id.toast_msg);
            msg.setText(message);
            // The information icon and colour stay for INFORMATION and for any type the checks
            // below do not match.
            int iconRes = R.drawable.ic_information, colorRes = R.color.infoColor;
            if (type == Type.SUCCESS) {
                iconRes = R.drawable.ic_success;
                colorRes = R.color.successColor;
            } else if (type == Type.ERROR) {
                iconRes = R.drawable.ic_error;
                colorRes = R.color.errorColor;
            } else if (type == Type.WARNING) {
                iconRes = R.drawable.ic_warning;
                colorRes = R.color.warningColor;
            }
            icon.setImageResource(iconRes);
            view.findViewById(R.id.toast_layout).setBackgroundColor(ContextCompat.getColor(context, colorRes));
            toast.setView(view);
            if (gravity != -1) {
                // The y offset of 100 is in pixels from the chosen edge; BOTTOM, for example,
                // places the toast 100 pixels above the bottom.
                toast.setGravity(gravity, 0, 100);
            }
            // The toast is already showing when it is returned, so callers need not call show
            // again.
            toast.show();
            return toast;
        }
    }
}
