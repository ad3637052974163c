/*
 * Holds objects that live as long as the process, handed out through static getters backed by the
 * instance that onCreate stores. onCreate stores the instance, initialises PrefUtils with it, then
 * starts an asynchronous billing query that fills the two public product lists once the store
 * answers. The typeface and the Volley queue are created on first request; the analytics methods
 * build a Bundle of item id and screen name for Firebase.
 */
package two.factor.authentication.otp.authenticator.twofa.adsMain;

import android.app.Application;
import android.graphics.Typeface;
import android.os.Bundle;

import androidx.core.content.res.ResourcesCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;

import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.utils.PrefUtils;

/**
 * Application object: the app-wide instance, Otto bus, Volley queue, analytics calls, default
 * typeface and the store's product details read by ScreenPurchase.
 */
public class MainApplication extends Application {
    /**
     * Set in onCreate; the static getters dereference it, so they must not be called before the
     * Application is created.
     */
    private static MainApplication instance;
    private final Bus bus = new Bus();
    private static Typeface defaultTypeface;
    private RequestQueue requestQueue;

    /**
     * Both start empty and are refilled in place when a query succeeds, so holders of the list
     * reference see the update; before that, or after a failed query, they stay empty.
     */
    public static List<ProductDetails> productLifeTimeDetailsList = new ArrayList<>();
    public static List<ProductDetails> productYearlyDetailsList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Runs before the billing query, whose callbacks arrive only later.
        PrefUtils.getInstance().init(this);
        queryProducts();
    }

    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * The bus lives with the application. Posts happen on the main thread, so the default
     * main-thread enforcer is kept.
     */
    public static Bus getBus() {
        return instance.bus;
    }

    public static Typeface getDefaultTypeface() {
        // Loaded from resources on the first call and reused afterwards.
        if (defaultTypeface == null) {
            defaultTypeface = ResourcesCompat.getFont(instance, R.font.helveticaneue_regular);
        }
        return defaultTypeface;
    }

    /**
     * Created on first use; ScreenSplash adds its request from a worker thread, hence synchronized.
     */
    public synchronized <T> void addToRequestQueue(Request<T> request) {
        if (requestQueue == null) {
            // Built on the application context, so the queue holds no activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }

    public void LogFirebaseEvent(String id, String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", id);
        bundle.putString("screen_name", screenName);
        // Uses the screen_view event name, with item_id and screen_name as its parameters.
        FirebaseAnalytics.getInstance(this).logEvent("screen_view", bundle);
    }

    public void clickLogFirebaseEvent(String clickId, String screenName, String eventName) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", clickId);
        bundle.putString("screen_name", screenName);
        // Same parameters as LogFirebaseEvent, but under an event name the caller chooses.
        FirebaseAnalytics.getInstance(this).logEvent(eventName, bundle);
    }

    /**
     * Fills the lifetime (INAPP) and yearly (SUBS) product lists from the store. Without a store
     * the connection never reports OK and both lists stay empty.
     */
    private void queryProducts() {
        // The Billing Library requires enablePendingPurchases before build; the empty purchase
        // listener reflects that this client is only used here to read product details.
        BillingClient client = BillingClient.newBuilder(this).enablePendingPurchases()
                .setListener((billingResult, list) -> {
                }).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any code other than OK returns here, leaving both lists as they were.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                // The two queries run independently, and each fills only its own list.
                queryProduct(client, getString(R.string.PURCHASE_ID), BillingClient.ProductType.INAPP, productLifeTimeDetailsList);
                queryProduct(client, getString(R.string.YEARLY_PURCHASE_ID), BillingClient.ProductType.SUBS, productYearlyDetailsList);
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void queryProduct(BillingClient client, String productId, String type, List<ProductDetails> into) {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(ImmutableList.of(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId).setProductType(type).build()))
                .build();
        client.queryProductDetailsAsync(params, (billingResult, list) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // clear then addAll replaces the old contents; a non-OK result leaves the list
                // untouched.
                into.clear();
                into.addAll(list);
            }
        });
    }
}
