/*
 * Binds one saved OTP token to a list row, showing its issuer, account label, current code and
 * icon, plus a ring and a seconds countdown for time-based tokens. showBindData fills the views
 * and wires the refresh, copy and long-press actions to EventTokenCreateAction. It then restarts a
 * per-holder Handler loop that calls updateProgress every 100 ms, so the code and countdown stay
 * current without a rebind. Icons load through Picasso, and a set of token ids shared by all rows
 * records failed loads so those rows fall back to a text icon.
 */
package two.factor.authentication.otp.authenticator.twofa.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.TreeSet;

import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.fragments.ScreenCodeGenerate;
import two.factor.authentication.otp.authenticator.twofa.listeners.EventTokenChange;
import two.factor.authentication.otp.authenticator.twofa.listeners.EventTokenCreateAction;
import two.factor.authentication.otp.authenticator.twofa.listeners.TokenTypeEnum;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenAddCodes;
import two.factor.authentication.otp.authenticator.twofa.utils.CodeAppIconRequestHandler;
import two.factor.authentication.otp.authenticator.twofa.utils.CodeColorIcon;
import two.factor.authentication.otp.authenticator.twofa.utils.PrefUtils;
import two.factor.authentication.otp.authenticator.twofa.utils.Token;

public class CodeCreateView extends RecyclerView.ViewHolder {
    CircleProgressBar circleProgressBar;
    LinearLayout ll_token;
    TextView tv_tokenCode, tv_label, tv_userTxt, tv_issuerTxt, tv_issuerExt, tv_userName;
    ImageView iv_tokenRefresh, iv_tokenCopy, iv_tokenMore, iv_icon;
    /**
     * The token from the latest bind. updateProgress reads it on every tick and does nothing while
     * it is still null before the first bind.
     */
    Token token;
    ViewGroup viewGroup;
    TextView tv_time;
    RelativeLayout rl_timer;
    ImageView ivIcon;
    RelativeLayout rel_main;
    /**
     * One ticker per holder, created once, so a rebind restarts the same loop instead of starting
     * a second one.
     */
    final HandlerCodeTicker codeTicker;

    public CodeCreateView(@NonNull View itemView) {
        super(itemView);
        viewGroup = (ViewGroup) itemView;
        circleProgressBar = itemView.findViewById(R.id.circularProgress);
        // Values from token.getProgress() are drawn against this maximum of 1000, and the 950
        // check in updateProgress uses the same scale.
        circleProgressBar.setMax(1000);
        ll_token = itemView.findViewById(R.id.ll_token);
        tv_tokenCode = itemView.findViewById(R.id.tv_tokenCode);
        tv_label = itemView.findViewById(R.id.tv_label);
        tv_userTxt = itemView.findViewById(R.id.tv_userTxt);
        tv_issuerTxt = itemView.findViewById(R.id.tv_issuerTxt);
        tv_issuerExt = itemView.findViewById(R.id.tv_issuerExt);
        tv_userName = itemView.findViewById(R.id.tv_userName);
        iv_tokenRefresh = itemView.findViewById(R.id.img_token_refresh);
        iv_tokenCopy = itemView.findViewById(R.id.img_token_copy);
        iv_tokenMore = itemView.findViewById(R.id.img_token_more);
        iv_icon = itemView.findViewById(R.id.iv_icon);
        tv_time = itemView.findViewById(R.id.tv_timeSec);
        rl_timer = itemView.findViewById(R.id.rl_timer);
        ivIcon = itemView.findViewById(R.id.ivIcon);
        rel_main = itemView.findViewById(R.id.rel_main);
        codeTicker = new HandlerCodeTicker(this, viewGroup);
    }


    public void showBindData(Token token, final EventTokenCreateAction eventTokenCreateAction,
                             Picasso picasso,
                             final TreeSet<Long> appIconErrorSet,
                             EventTokenChange eventTokenChange) {

        Context context = iv_tokenMore.getContext();
        this.token = token;

        token.isHidden();
        // A hidden token is dimmed for this bind only: the flag is cleared and saved through
        // tokenSaved, so a later bind of the same token object shows it at full opacity.
        if (token.isHidden()) {
            viewGroup.setAlpha((float) 0.5);
            token.setHidden(false);
            eventTokenChange.tokenSaved(token);
        } else {
            viewGroup.setAlpha((float) 1);
        }
        // getIdentifier looks up a drawable whose name is the token's getStrIcon value, and it
        // returns 0 when no drawable has that name.
        int imgResource = viewGroup.getContext().getResources().getIdentifier(this.token.getStrIcon(), "drawable", viewGroup.getContext().getPackageName());
        ivIcon.setImageResource(imgResource);
        circleProgressBar.setProgress(token.getProgress());

        String issuerExt;
        // With no issuer the label stands in, so an empty issuer and the label "alice" give
        // "(alice:".
        if (TextUtils.isEmpty(token.getIssuer())) {
            issuerExt = token.getLabel();
            tv_label.setVisibility(View.GONE);
        } else {
            issuerExt = token.getIssuer();
            tv_label.setVisibility(View.GONE);
        }

        tv_issuerExt.setText("(" + issuerExt + ":");
        tv_userTxt.setText(token.mLabel);


        if (token.getType() == TokenTypeEnum.TOTP) {
            rl_timer.setVisibility(View.VISIBLE);
            tv_time.setVisibility(View.VISIBLE);
            // Shows the full period until the first tick, when updateProgress replaces it with the
            // seconds remaining.
            tv_time.setText(token.mPeriod + "");
        } else if (token.getType() == TokenTypeEnum.HOTP) {
            rl_timer.setVisibility(View.GONE);
            tv_time.setVisibility(View.GONE);
        }


        // mIssuerInt takes precedence, and this text is also the name passed to the icon loaders
        // below.
        if (token.mIssuerInt != null) {
            tv_issuerTxt.setText(token.mIssuerInt);
        } else {
            tv_issuerTxt.setText(token.getIssuer());
        }
        if (token.getCode() != null) {
            tv_tokenCode.setText(token.getCode());
        } else {
            tv_tokenCode.setText(" ");
        }

        if (!TextUtils.isEmpty(token.getLabel())) {
            tv_label.setText(" - " + token.getLabel());
        } else {
            tv_label.setText("");
        }

        // A token whose icon already failed skips Picasso and goes straight to the text icon.
        // getAppIcons adds an id to the set on failure and removes it on success.
        if (!appIconErrorSet.contains(token.getId())) {
            getAppIcons(picasso, token, tv_issuerTxt.getText().toString(), appIconErrorSet);
        } else {
            // A recycled row drops the previous token's icon and any load still on its way.
            picasso.cancelRequest(iv_icon);
            iv_icon.setImageDrawable(null);
            getAppTextIcon(tv_issuerTxt.getText().toString());
        }

        if (token.getType() == TokenTypeEnum.TOTP) {
            iv_tokenRefresh.setVisibility(View.GONE);
            circleProgressBar.setVisibility(View.VISIBLE);
        } else {
            iv_tokenRefresh.setVisibility(View.VISIBLE);
            circleProgressBar.setVisibility(View.GONE);
        }


        // Listeners are replaced on every bind. Clearing the refresh listener for non-HOTP tokens
        // stops a recycled row from acting on a previous HOTP token.
        if (token.getType() == TokenTypeEnum.HOTP) {

            iv_tokenRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // showNewHOTP reads getCode right after this callback, so it shows whatever
                    // code the token holds once the listener has returned. The animation spins the
                    // icon one turn from 360 to 0 degrees over 500 ms.
                    eventTokenCreateAction.onNewHOTPRequested(token);
                    showNewHOTP(token);
                    ObjectAnimator anim = ObjectAnimator.ofFloat(view, "rotation", 360, 0);
                    anim.setDuration(500);
                    anim.start();
                }
            });


        } else {
            iv_tokenRefresh.setOnClickListener(null);

        }


        // The menu works on the token captured at this bind, not on one looked up by position.
        rel_main.setOnLongClickListener(view -> {
            openBottomSheetDialog(context, eventTokenCreateAction, token);
            return false;
        });


        iv_tokenCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so it follows moves made after the bind.
                // RecyclerView returns NO_POSITION (-1) for a holder that is being removed.
                eventTokenCreateAction.copyToClipboard(token, getAdapterPosition());
            }
        });


        // Starts this holder's one 100 ms refresh loop, or restarts it on a rebind. The loop
        // re-posts itself until the weakly held row is no longer reachable.
        codeTicker.delayGo();

    }

    public void openBottomSheetDialog(Context context, EventTokenCreateAction eventTokenCreateAction, Token token) {
        // The context comes from the row's views at bind time, and both casts need it to be an
        // Activity.
        final BottomSheetDialog dialog = new BottomSheetDialog((Activity) context, R.style.BottomSheetDialogTheme);
        Activity activity = (Activity) context;
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_bottomsheet, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);

        TextView tvShowQR = dialogView.findViewById(R.id.btm_show_qr);
        TextView tvDelete = dialogView.findViewById(R.id.btm_delete);
        TextView tvEdit = dialogView.findViewById(R.id.btm_edit);
        TextView tvCancel = dialogView.findViewById(R.id.btm_cancel);

        tvShowQR.setOnClickListener(view -> {
            eventTokenCreateAction.share(viewGroup.getContext(), token, getAdapterPosition());
            dialog.dismiss();
        });


        tvDelete.setOnClickListener(view -> {
            // Besides asking for confirmation, a delete clears the static search flag on
            // ScreenCodeGenerate and stores false under "isRateDialogShowKey".
            eventTokenCreateAction.confirmDelete(viewGroup.getContext(), token, getAdapterPosition());
            ScreenCodeGenerate.isSearch = false;
            PrefUtils.getInstance().putBoolean("isRateDialogShowKey", false);
            dialog.dismiss();
        });


        tvEdit.setOnClickListener(view -> {
            Intent intent = new Intent(context, ScreenAddCodes.class);
            // The cast makes the token travel as a Parcelable extra, so Token must implement
            // Parcelable or this throws ClassCastException.
            intent.putExtra("EditToken", (Parcelable) token);
            context.startActivity(intent);
            dialog.dismiss();
        });


        tvCancel.setOnClickListener(view -> {
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * CodeColorIcon draws a text icon from the issuer string onto tv_userName and shows it.
     * getAppIcons hides that view again before each picture load.
     */
    public void getAppTextIcon(String issuerInt) {
        new CodeColorIcon(issuerInt).apply(tv_userName);
        tv_userName.setVisibility(View.VISIBLE);
    }

    public void showNewHOTP(Token token) {
        tv_tokenCode.setText(token.getCode());
    }


    /**
     * The ticker calls this about every 100 ms on the thread that built the holder. It refreshes
     * the code, the ring and, for TOTP, the countdown from the clock.
     */
    public void updateProgress() {
        if (token != null) {
            tv_tokenCode.setText(token.getCode());
            int progress = token.getProgress();
            circleProgressBar.setProgress(progress);

            if (token.getType() == TokenTypeEnum.TOTP) {
                try {


                    long currentTimeSec = (System.currentTimeMillis() / 1000);//get current time
                    // Worked example: at 95 s with a 30 s interval, fraction = 5 and remaining =
                    // 25, so "25" is shown. The multiply and divide by 1000 cancel out. A zero
                    // interval makes % throw ArithmeticException, which the catch absorbs, so the
                    // next tick is still posted.
                    long fraction = currentTimeSec % token.getIntervalSec();
                    long remaining = this.token.getIntervalSec() - fraction;
                    long remainingMillis = (remaining) * 1000;
                    tv_time.setText((remainingMillis / 1000) + "");
                    // During the last 10 seconds of each interval the ring and the text use the
                    // first colour, and the second colour the rest of the time.
                    if ((remainingMillis / 1000) <= 10) {
                        circleProgressBar.setProgressEndColor(Color.parseColor("#E21F1F"));
                        circleProgressBar.setProgressStartColor(Color.parseColor("#E21F1F"));
                        tv_time.setTextColor(Color.parseColor("#E21F1F"));
                    } else {
                        circleProgressBar.setProgressEndColor(Color.parseColor("#0081E7"));
                        circleProgressBar.setProgressStartColor(Color.parseColor("#0081E7"));
                        tv_time.setTextColor(Color.parseColor("#0081E7"));
                    }
                } catch (Exception e) {
                }

                tv_time.setVisibility(View.VISIBLE);
            } else if (token.getType() == TokenTypeEnum.HOTP) {
                rl_timer.setVisibility(View.GONE);
                tv_time.setVisibility(View.GONE);
            }
            // Re-enables the row only while progress lies strictly between 0 and 950 out of 1000.
            // Nothing here disables it.
            if (progress > 0 && progress < 950) {
                viewGroup.setEnabled(true);
            }
            if (token.getType() == TokenTypeEnum.HOTP) {
                iv_tokenRefresh.setVisibility(View.VISIBLE);
                circleProgressBar.setVisibility(View.GONE);
            }
        }
    }

    private void getAppIcons(Picasso picasso, final Token token, final String issuer,
                             final TreeSet<Long> appIconErrorSet) {
        // The URI is built from the issuer, or from the label when the issuer is empty. The text
        // fallback instead uses the displayed issuer text passed in as issuer.
        String imageUri = CodeAppIconRequestHandler.createUriString(TextUtils.isEmpty(token.getIssuer()) ? token.getLabel() : token.getIssuer());
        tv_userName.setVisibility(View.GONE);
        picasso.load(imageUri).into(iv_icon, new com.squareup.picasso.Callback() {
            public void onSuccess() {
                appIconErrorSet.remove(token.getId());
            }

            public void onError(Exception e) {
                appIconErrorSet.add(token.getId());
                getAppTextIcon(issuer);
            }
        });
    }


    // Refreshes the code and timer every 100 ms while the view is still referenced.
    private static class HandlerCodeTicker extends Handler {
        /**
         * The row view, held weakly so a queued tick does not keep it reachable.
         */
        private final WeakReference<View> weakReference;
        // Held weakly as well: the holder holds its row view, so a strong reference from the
        // queued tick would keep both reachable for ever.
        private final WeakReference<CodeCreateView> codeCreateView;

        public HandlerCodeTicker(CodeCreateView codeCreateView, View view) {
            this.weakReference = new WeakReference<>(view);
            this.codeCreateView = new WeakReference<>(codeCreateView);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // Once the row has been collected, no further tick is posted and the loop ends.
            CodeCreateView holder = codeCreateView.get();
            // Both the holder and the row must still be reachable, and only then does the loop
            // tick and post the next message.
            if (weakReference.get() != null && holder != null) {
                holder.updateProgress();
                delayGo();
            }
        }

        public void delayGo() {
            // Removing the pending tick before posting keeps at most one what=0 message queued per
            // holder, however often delayGo is called.
            removeMes();
            sendEmptyMessageDelayed(0, 100);
        }

        public void removeMes() {
            removeMessages(0);
        }
    }

}
