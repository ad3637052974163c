/*
 * Shows the paywall that offers a yearly subscription and a one-time lifetime purchase, and
 * records the outcome in shared preference flags. onCreate fills prices from product details
 * cached in MainApplication, builds the BillingClient, connects it and selects the yearly plan by
 * default. Once connected, showProducts and showProductsInAppMethod fill YearlyProductList and
 * LifetimeProductList, which the start button needs before it can launch a billing flow. Results
 * arrive through the client's purchase listener, and also through onResume, which re-queries owned
 * purchases. Both paths acknowledge purchases and set flags such as IS_LIFE_TIME_PURCHASED, and
 * the restore button later reads those flags back.
 */
package two.factor.authentication.otp.authenticator.twofa.mainScreen;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.Period;

import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdvConstant;
import two.factor.authentication.otp.authenticator.twofa.adsMain.MainApplication;
import two.factor.authentication.otp.authenticator.twofa.adsServiceUtil.PlayStoreLinkClass;
import two.factor.authentication.otp.authenticator.twofa.customToast.SnToast;
import two.factor.authentication.otp.authenticator.twofa.customToast.Type;
import two.factor.authentication.otp.authenticator.twofa.utils.PrefUtils;

/**
 * Acts as the check-change listener for both radio buttons so that it can keep the plan cards
 * styled to match the selection.
 */
public class ScreenPurchase extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    TextView txtYearlyPrice, txtLifetimePrice, txtYearly, txtLifetime;
    TextView txtStartPlan, yearlyTextFree, txtRestore, txtPrivacy;
    LinearLayout linearYearly, linearLifetime;
    ImageView imgClose;
    RelativeLayout relMain;
    /**
     * Holds the one-time product details. It is filled by showProductsInAppMethod and read by the
     * start button, where index 0 is the product to buy.
     */
    List<ProductDetails> LifetimeProductList;
    /**
     * Holds the subscription product details. It is filled by showProducts half a second after the
     * query returns, and stays empty until then.
     */
    List<ProductDetails> YearlyProductList;
    RadioButton radio_lifetime, radio_yearly;
    /**
     * The unchecked state comes first and the checked state second; a ColorStateList uses the
     * first state set that matches the view.
     */
    int[][] states = new int[][]{
            new int[]{-android.R.attr.state_checked}, // not checked
            new int[]{android.R.attr.state_checked}  // checked
    };
    /**
     * Both entries hold the same value, so selectedTint gives one color whether or not the button
     * is checked.
     */
    int[] col = new int[]{
            Color.parseColor("#0081E7"),
            Color.parseColor("#0081E7")
    };
    /**
     * selectedTint is built here from states and col. unselectedTint stays null until onCreate
     * resolves the theme color, so tints may only be applied after that point.
     */
    ColorStateList unselectedTint, selectedTint = new ColorStateList(states, col);
    String strYearlyPrice;
    String strLifeTimePrice;
    BillingClient client;
    /**
     * Posts the delayed list fills and the reconnect retries. It is created in onCreate, where the
     * no-argument Handler binds to the main thread's looper.
     */
    Handler handler;
    /**
     * Holds the trial length in days as text. The value "0" means there is no trial, and it
     * decides which subscription offer supplies the displayed price.
     */
    String getFreeTrial;
    /**
     * Only index 0 is ever read, by showProducts, as the subscription product id.
     */
    List<String> productIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdvConstant.setLanguage(this);
        AdvConstant.ScreenShotFlagSet(this);
        AdvConstant.setTheme();
        setContentView(R.layout.screen_purchase);
        // YearlyProductList and productIds must exist before the billing client connects, because
        // the connection callback reads productIds and fills the list.
        YearlyProductList = new ArrayList<>();
        productIds = new ArrayList<>();
        productIds.add(0, getString(R.string.YEARLY_PURCHASE_ID));
        handler = new Handler();
        txtYearlyPrice = findViewById(R.id.tv_yearlyPrice);
        txtLifetimePrice = findViewById(R.id.tv_lifetimePrice);
        linearYearly = findViewById(R.id.yearly_layout);
        linearLifetime = findViewById(R.id.lifetime_layout);
        txtYearly = findViewById(R.id.tv_yearlytxt);
        txtLifetime = findViewById(R.id.tv_lifetimetxt);
        txtStartPlan = findViewById(R.id.tv_startPlan);
        txtRestore = findViewById(R.id.tv_restore);
        imgClose = findViewById(R.id.iv_close);
        relMain = findViewById(R.id.rl_main);
        txtPrivacy = findViewById(R.id.txtPrivacy);
        radio_lifetime = findViewById(R.id.radio_lifetime);
        radio_yearly = findViewById(R.id.radio_yearly);
        yearlyTextFree = findViewById(R.id.yearlyTextFree);

        radio_lifetime.setOnCheckedChangeListener(this);
        radio_yearly.setOnCheckedChangeListener(this);
        // Resolves the theme attribute sub_color to a raw color. It is used for both states of the
        // tint that marks the plan which is not selected.
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.sub_color, typedValue, true);
        int backgroundColor1 = typedValue.data;
        int[] colors2 = new int[]{
                backgroundColor1,
                backgroundColor1
        };
        unselectedTint = new ColorStateList(states, colors2);
        // Reads the lifetime price from product details cached in MainApplication. An empty list
        // gives the text "Null", and any exception does too, for example when
        // getOneTimePurchaseOfferDetails returns null for a product that is not one-time.
        try {
            /* ################# One Time Purchase ######################*/
            if (!(MainApplication.productLifeTimeDetailsList.isEmpty())) {
                strLifeTimePrice = MainApplication.productLifeTimeDetailsList.get(0).getOneTimePurchaseOfferDetails().getFormattedPrice();
            } else {
                strLifeTimePrice = "Null";
            }

        } catch (Exception e) {
            strLifeTimePrice = "Null";
        }

        // Takes the billing period of the first pricing phase of the first subscription offer as
        // the trial length. A period of "P7D", for example, yields "7". An empty list or any
        // exception, including a parse failure, gives "0".
        try {
            /* ################ Yearly Free Trial ######################*/
            if (!(MainApplication.productYearlyDetailsList.isEmpty())) {
                getFreeTrial = getFreeTrialDays(MainApplication.productYearlyDetailsList.get(0).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod());

            } else {
                getFreeTrial = "0";
            }

        } catch (Exception e) {
            getFreeTrial = "0";
        }
        // matches("0") is an exact regex match, so only the string "0" takes this branch. With no
        // trial, the price comes from the first phase of offer 0. With a trial, for example "7",
        // the price comes from offer 1, on the assumption that offer 0 starts with the free phase.
        if (getFreeTrial.matches("0")) {
            try {
                strYearlyPrice = MainApplication.productYearlyDetailsList.get(0).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
            } catch (Exception e) {
                strYearlyPrice = "Unknown Price";
            }
        } else {
            try {
                strYearlyPrice = MainApplication.productYearlyDetailsList.get(0).getSubscriptionOfferDetails().get(1).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
            } catch (Exception e) {
                strYearlyPrice = "Unknown Price";
            }
        }

        // Recomputes the same trial days for the label, so a period of "P7D" shows "7 Day Free
        // Trial". An empty list or an exception shows the generic "Trial Period" instead.
        try {
            /* ##################### Free Trial Label ####################*/
            if (!(MainApplication.productYearlyDetailsList.isEmpty())) {
                yearlyTextFree.setText(getFreeTrialDays(MainApplication.productYearlyDetailsList.get(0).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod()) + " Day Free Trial");
            } else {
                yearlyTextFree.setText("Trial Period");
            }
        } catch (Exception e) {
            yearlyTextFree.setText("Trial Period");
        }
        txtLifetimePrice.setText(strLifeTimePrice);
        txtYearlyPrice.setText(strYearlyPrice);

        // LifetimeProductList is created before the client is built, since showProductsInAppMethod
        // clears it and adds to it once the connection succeeds.
        LifetimeProductList = new ArrayList<>();
        handler = new Handler();
        // Pending purchases must be enabled for this client. The listener receives the results of
        // every launched billing flow, one-time and subscription alike.
        client = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener((billingResult, list) -> {
                    // Only an OK result with a non-null list is handled. Each PURCHASED entry goes
                    // to verifyPurchaseInAppMethod, whatever its product type, and showProducts
                    // runs once for every entry in the list, whatever its state.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                        for (Purchase purchase : list) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                verifyPurchaseInAppMethod(purchase);
                            }
                            showProducts();
                        }
                    }
                })
                .build();
        // Order matters here. The connection starts the product queries, the listeners make the
        // buttons work, and setSelectedYearly runs last because it applies unselectedTint, which
        // was only assigned a few lines earlier.
        establishConnectionInAppMethod();
        clickListenerMethod();
        setSelectedYearly();

        SpannableString spannableText = new SpannableString("Payment will be charged to your Google Play account when your trial ends or upon purchase confirmation if you choose not to start a trial. The subscription will auto-renew unless you cancel it at least 24 hours before your trial or current period ends. You can manage and cancel your subscription in settings in the Google Play store.For further details, please check our Terms of Use and Privacy Policy.");
// Create a ClickableSpan for the Terms of Use
        ClickableSpan touClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PlayStoreLinkClass.clickTermsOfUse(ScreenPurchase.this);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true); // Underline the text for Terms of Use
            }
        };

// Create a ClickableSpan for the Privacy Policy
        ClickableSpan ppClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PlayStoreLinkClass.clickPrivacy(ScreenPurchase.this);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true); // Underline the text for Privacy Policy
            }
        };
// Set the spans to the appropriate text ranges
        spannableText.setSpan(new ForegroundColorSpan(Color.BLUE), 372, 384, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableText.setSpan(new ForegroundColorSpan(Color.BLUE), 389, spannableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableText.setSpan(touClickableSpan, 372, 384, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableText.setSpan(ppClickableSpan, 389, spannableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

// Set the text and make it clickable
        txtPrivacy.setText(spannableText);
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod. The
        // transparent highlight stops the tapped range from flashing a selection color.
        txtPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        txtPrivacy.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Parses an ISO-8601 period and returns only its days component as text. For example, "P7D"
     * gives "7", "P1W" gives "7" because weeks are folded into days, and "P1M" gives "0".
     * Malformed input throws a DateTimeParseException, which the callers in onCreate catch.
     */
    public static String getFreeTrialDays(String isoDuration) {
        Period period = Period.parse(isoDuration); // Parse the ISO 8601 duration string

        int days = period.getDays(); // Get the number of days

        return String.valueOf(days);
    }

    /**
     * Wires the close, start and restore actions, all of which depend on the radio button state
     * and on the product lists.
     */
    public void clickListenerMethod() {

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        txtStartPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The yearly path needs YearlyProductList to be filled. That only happens after
                // the connection succeeds, the subscription query returns and the 500 ms delay
                // passes. Until then, the user sees the error toast.
                if (radio_yearly.isChecked()) {
                    Log.e("TAG", "onClick: " + YearlyProductList.size());
                    if (!(YearlyProductList.isEmpty())) {
                        MainApplication.getInstance().LogFirebaseEvent("yearlySubscribe_click", "yearlySubscribe_click");
                        launchPurchaseFlow(YearlyProductList.get(0));
                    } else {
                        new SnToast.Builder()
                                .context(ScreenPurchase.this)
                                .type(Type.ERROR)
                                .cancelable(true)
                                .message("Unable to initiate purchase")
                                .gravity(Gravity.BOTTOM)
                                .build();
                    }
                } else if (radio_lifetime.isChecked()) {
                    if (!(LifetimeProductList.isEmpty())) {
                        MainApplication.getInstance().LogFirebaseEvent("lifeTimePurchase_click", "lifeTimePurchase_click");
                        launchPurchaseInAppMethod(LifetimeProductList.get(0));
                    } else {
                        new SnToast.Builder()
                                .context(ScreenPurchase.this)
                                .type(Type.ERROR)
                                .cancelable(true)
                                .message("Unable to initiate purchase")
                                .gravity(Gravity.BOTTOM)
                                .build();
                    }
                }
            }
        });

        // Restore makes no billing query. It only reads the flags that verifySubPurchase,
        // verifyPurchaseInAppMethod and onResume wrote earlier, then rewrites
        // IS_LIFE_TIME_PURCHASED from them, so success on either plan sets that same flag.
        txtRestore.setOnClickListener(view -> {
            if (radio_yearly.isChecked()) {
                if (PrefUtils.getInstance().getBoolean("Yearly_Restore_Purchase")) {
                    new SnToast.Builder()
                            .context(ScreenPurchase.this)
                            .type(Type.SUCCESS)
                            .cancelable(true)
                            .message("Success fully Yearly Restore Payment")
                            .gravity(Gravity.BOTTOM)
                            .build();
                    PrefUtils.getInstance().putBoolean("IS_LIFE_TIME_PURCHASED",true);
                    finish();
                } else {
                    new SnToast.Builder()
                            .context(ScreenPurchase.this)
                            .type(Type.ERROR)
                            .cancelable(true)
                            .message("Restore Subscription Fail")
                            .gravity(Gravity.BOTTOM)
                            .build();
                    PrefUtils.getInstance().putBoolean("IS_LIFE_TIME_PURCHASED",false);
                }
            } else if (radio_lifetime.isChecked()) {
                if (PrefUtils.getInstance().getBoolean(AdvConstant.Life_Time_Restore_Purchase)) {
                    new SnToast.Builder()
                            .context(ScreenPurchase.this)
                            .type(Type.SUCCESS)
                            .cancelable(true)
                            .message("SuccessFully lifeTime Restore Payment")
                            .gravity(Gravity.BOTTOM)
                            .build();
                    PrefUtils.getInstance().putBoolean("IS_LIFE_TIME_PURCHASED",true);
                    finish();
                } else {
                    new SnToast.Builder()
                            .context(ScreenPurchase.this)
                            .type(Type.ERROR)
                            .cancelable(true)
                            .message("Restore Purchase Fail")
                            .gravity(Gravity.BOTTOM)
                            .build();
                    PrefUtils.getInstance().putBoolean("IS_LIFE_TIME_PURCHASED",false);
                }
            }
        });
    }

    /**
     * Connects only when the client is not ready. A successful setup queries both products. On
     * disconnect, the method schedules itself again after 5000 ms, so it keeps retrying for as
     * long as the service drops.
     */
    void establishConnectionInAppMethod() {
        if (!client.isReady()) {
            client.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    Log.e("=====", "====" + billingResult);
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        showProductsInAppMethod();
                        showProducts();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                    handler.postDelayed(() -> {
                        establishConnectionInAppMethod();
                    }, 5000);
                }
            });
        }

    }

    /**
     * Queries details for the subscription id at productIds index 0. The billing result code is
     * not examined. A non-empty answer clears the list at once and refills it 500 ms later on the
     * main handler. An empty answer leaves the previous contents in place.
     */
    void showProducts() {
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productIds.get(0))
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
        );

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        client.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList2) -> {
            if (!productDetailsList2.isEmpty()) {
                YearlyProductList.clear();
                handler.postDelayed(() -> {
                    YearlyProductList.addAll(productDetailsList2);
                }, 500);
            }
        });
    }

    /**
     * Acts only on purchases that are not yet acknowledged. On OK, it closes the screen and sets
     * both the lifetime flag and the lifetime restore flag. The preference writes still run after
     * finish, because finish only schedules the activity's end. On USER_CANCELED, it clears both
     * flags.
     */
    void verifyPurchaseInAppMethod(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build(),
                    billingResult -> {
                        Log.e("======", "=====sss=" + billingResult);
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            new SnToast.Builder()
                                    .context(this)
                                    .type(Type.SUCCESS)
                                    .cancelable(true)
                                    .message("Thanks for Life Time Purchased!")
                                    .gravity(Gravity.BOTTOM)
                                    .build();
                            finish();
                            PrefUtils.getInstance().putBoolean("IS_LIFE_TIME_PURCHASED",true);
                            PrefUtils.getInstance().putBoolean(AdvConstant.Life_Time_Restore_Purchase,true);
                            MainApplication.getInstance().LogFirebaseEvent("lifeTimePurchase_Success", "lifeTimePurchase_Success");
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            MainApplication.getInstance().LogFirebaseEvent("lifeTimePurchase_canceled", "lifeTimePurchase_canceled");
                            new SnToast.Builder()
                                    .context(this)
                                    .type(Type.INFORMATION)
                                    .cancelable(true)
                                    .message("Purchase Canceled")
                                    .gravity(Gravity.BOTTOM)
                                    .build();
                            PrefUtils.getInstance().putBoolean("IS_LIFE_TIME_PURCHASED",false);
                            PrefUtils.getInstance().putBoolean(AdvConstant.Life_Time_Restore_Purchase,false);
                        }
                    }
            );
        }
    }

    /**
     * Acknowledges without checking isAcknowledged first. On OK, it sets IS_LIFE_TIME_PURCHASED
     * and Yearly_Restore_Purchase. On USER_CANCELED, it clears both flags. Any other response code
     * leaves the preferences unchanged.
     */
    void verifySubPurchase(Purchase purchase) {
        AcknowledgePurchaseParams _acknowledgePurchaseParams =
                AcknowledgePurchaseParams
                        .newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        client.acknowledgePurchase(_acknowledgePurchaseParams, billingResult -> {
            Log.e("======", "=====ddd=" + billingResult);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                new SnToast.Builder()
                        .context(this)
                        .type(Type.SUCCESS)
                        .cancelable(true)
                        .message("Thanks for Subscription !")
                        .gravity(Gravity.BOTTOM)
                        .build();
                finish();
                PrefUtils.getInstance().putBoolean("IS_LIFE_TIME_PURCHASED",true);
                PrefUtils.getInstance().putBoolean("Yearly_Restore_Purchase",true);
                MainApplication.getInstance().LogFirebaseEvent("YearlySubscription_Success", "YearlySubscription_Success");
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                MainApplication.getInstance().LogFirebaseEvent("YearlySubscription_canceled", "YearlySubscription_canceled");
                new SnToast.Builder()
                        .context(this)
                        .type(Type.INFORMATION)
                        .cancelable(true)
                        .message("Subscription Canceled")
                        .gravity(Gravity.BOTTOM)
                        .build();
                PrefUtils.getInstance().putBoolean("IS_LIFE_TIME_PURCHASED",false);
                PrefUtils.getInstance().putBoolean("Yearly_Restore_Purchase",false);
            }
        });
    }

    /**
     * Builds billing parameters for the one-time product with no offer token. The outcome of the
     * flow arrives later through the purchase listener set in onCreate.
     */
    void launchPurchaseInAppMethod(ProductDetails productDetails) {
        ImmutableList.Builder<BillingFlowParams.ProductDetailsParams> p = ImmutableList.builder();
        p.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build());
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setProductDetailsParamsList(p.build());
        client.launchBillingFlow(this, builder.build());
    }

    /**
     * A subscription flow needs an offer token. This one always takes the token of offer 0, which
     * may be the trial offer, and not the offer whose price onCreate displayed.
     */
    void launchPurchaseFlow(ProductDetails productDetails) {
        ImmutableList.Builder<BillingFlowParams.ProductDetailsParams> p = ImmutableList.builder();
        p.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                .build());
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setProductDetailsParamsList(p.build());
        client.launchBillingFlow(this, builder.build());
    }

    /**
     * Queries the one-time product by the PURCHASE_ID string. Unlike showProducts, it clears the
     * list even when the answer is empty. After the 500 ms delay, an empty list shows the "No
     * products available" toast.
     */
    void showProductsInAppMethod() {
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(getString(R.string.PURCHASE_ID))
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        client.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
            LifetimeProductList.clear();
            handler.postDelayed(() -> {
                Log.e("=====", "===" + productDetailsList);
                LifetimeProductList.addAll(productDetailsList);
                if (LifetimeProductList.isEmpty()) {
                    new SnToast.Builder()
                            .context(this)
                            .type(Type.ERROR)
                            .cancelable(true)
                            .message("No products available")
                            .gravity(Gravity.BOTTOM)
                            .build();
                }
            }, 500);

        });
    }

    /**
     * Reacts only when a button becomes checked. The unchecked events, caused by the
     * setChecked(false) calls inside the select methods, are ignored. CompoundButton only notifies
     * on a real change, so setChecked(true) on a button that is already checked does not call this
     * method again.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        if (b) {
            if (compoundButton.getId() == R.id.radio_yearly) {
                setSelectedYearly();
            }
            if (compoundButton.getId() == R.id.radio_lifetime) {
                setSelectedLifetime();
            }
        }
    }

    /**
     * Styles the yearly card as active and the lifetime card as inactive. It also sets both radio
     * buttons itself, so it works when called directly, as at startup, and not only from the
     * listener.
     */
    public void setSelectedYearly() {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.sub_color, typedValue, true);
        int backgroundColor = typedValue.data;
        txtStartPlan.setText("START TRIAL & PLAN");
        radio_lifetime.setChecked(false);
        radio_yearly.setChecked(true);
        radio_lifetime.setButtonTintList(unselectedTint);
        radio_yearly.setButtonTintList(selectedTint);
        txtLifetime.setTextColor(backgroundColor);
        txtLifetimePrice.setTextColor(backgroundColor);
        linearLifetime.setBackgroundResource(R.drawable.bg_stroke_black);
        txtYearly.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        yearlyTextFree.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        txtYearlyPrice.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        linearYearly.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.stroke_bg));
    }

    /**
     * Mirrors setSelectedYearly for the lifetime plan. It swaps the tints, colors and backgrounds,
     * and changes the button label to "START PLAN".
     */
    public void setSelectedLifetime() {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.sub_color, typedValue, true);
        int backgroundColor = typedValue.data;
        radio_yearly.setChecked(false);
        radio_lifetime.setChecked(true);
        radio_lifetime.setButtonTintList(selectedTint);
        radio_yearly.setButtonTintList(unselectedTint);
        txtStartPlan.setText("START PLAN");
        txtLifetime.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        txtLifetimePrice.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        linearLifetime.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.stroke_bg));
        txtYearly.setTextColor(backgroundColor);
        yearlyTextFree.setTextColor(backgroundColor);
        txtYearlyPrice.setTextColor(backgroundColor);
        linearYearly.setBackgroundResource(R.drawable.bg_stroke_black);
    }

    /**
     * Runs on every resume and re-checks owned one-time purchases and subscriptions, so purchases
     * completed elsewhere or left pending are handled when the user returns to this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        QueryPurchasesParams queryInApp = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        // Each purchased, unacknowledged item is passed to both acknowledgement methods. An item
        // that was already acknowledged when queried closes the screen and sets the lifetime
        // flags. Any result code other than OK or USER_CANCELED, such as the code returned before
        // the connection is ready, changes nothing.
        client.queryPurchasesAsync(queryInApp, (billingResult, list) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (Purchase purchase : list) {
                    if ((purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)) {
                        if (!purchase.isAcknowledged()) {
                            verifyPurchaseInAppMethod(purchase);
                            verifySubPurchase(purchase);
                        }
                    }
                    // isAcknowledged reflects the purchase as it was when queried.
                    // Acknowledgements started just above complete asynchronously, so they do not
                    // make this check true during the same pass.
                    if (purchase.isAcknowledged()) {
                        finish();
                        PrefUtils.getInstance().putBoolean("IS_LIFE_TIME_PURCHASED",true);
                        PrefUtils.getInstance().putBoolean(AdvConstant.Life_Time_Restore_Purchase,true);
                        MainApplication.getInstance().LogFirebaseEvent("lifeTimePurchase_Success", "lifeTimePurchase_Success");
                    }
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                MainApplication.getInstance().LogFirebaseEvent("lifeTimePurchase_canceled", "lifeTimePurchase_canceled");
                new SnToast.Builder()
                        .context(this)
                        .type(Type.INFORMATION)
                        .cancelable(true)
                        .message("Purchase Canceled")
                        .gravity(Gravity.BOTTOM)
                        .build();
                PrefUtils.getInstance().putBoolean("IS_LIFE_TIME_PURCHASED",false);
                PrefUtils.getInstance().putBoolean(AdvConstant.Life_Time_Restore_Purchase,false);
            }
        });


        QueryPurchasesParams querySub = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();
        // Does the same for subscriptions. An acknowledged subscription sets
        // IS_LIFE_TIME_PURCHASED together with Yearly_Restore_Purchase, which is the pair that the
        // yearly restore path reads.
        client.queryPurchasesAsync(querySub, (billingResult, list) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (Purchase purchase : list) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        if (!purchase.isAcknowledged()) {
                            verifySubPurchase(purchase);
                            verifyPurchaseInAppMethod(purchase);
                        }
                    }
                    if (purchase.isAcknowledged()) {
                        finish();
                        PrefUtils.getInstance().putBoolean("IS_LIFE_TIME_PURCHASED",true);
                        PrefUtils.getInstance().putBoolean("Yearly_Restore_Purchase",true);
                        MainApplication.getInstance().LogFirebaseEvent("YearlySubscription_Success", "YearlySubscription_Success");
                    }
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                MainApplication.getInstance().LogFirebaseEvent("YearlySubscription_canceled", "YearlySubscription_canceled");
                new SnToast.Builder()
                        .context(this)
                        .type(Type.INFORMATION)
                        .cancelable(true)
                        .message("Subscription Canceled")
                        .gravity(Gravity.BOTTOM)
                        .build();
                PrefUtils.getInstance().putBoolean("IS_LIFE_TIME_PURCHASED",false);
                PrefUtils.getInstance().putBoolean("Yearly_Restore_Purchase",false);
            }
        });
    }

    /**
     * overridePendingTransition is called right after finish so that the fade animations replace
     * the default exit transition for this close.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.purchase_fade_in, R.anim.purchase_fade_out);
    }

}
