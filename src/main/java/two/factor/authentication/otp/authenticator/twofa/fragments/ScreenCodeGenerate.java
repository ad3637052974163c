/*
 * Shows the stored tokens from TokenProvider in a RecyclerView fed by a CursorLoader, with search,
 * a switch for hidden rows, drag reordering and swipe-to-hide. New token strings from the QR
 * scanner or the gallery screen are posted on the app bus as CodeCodeEvent and handled in
 * onTokenUriReceived. That method rejects duplicates, gives new rows the next sort order from the
 * "auths" preferences counter, writes the token with Cupboard and may start a Google Drive backup.
 * The loader id (0 or 1) follows showHidden, and onCreateLoader builds the query from that id and
 * the live search text. Around the list it also runs banner and interstitial ads, a purchase
 * prompt, a rating dialog and a server check for app updates.
 */
package two.factor.authentication.otp.authenticator.twofa.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.ApiException;
import com.google.api.services.drive.Drive;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.CupboardFactory;

import org.json.JSONException;
import org.json.JSONObject;

import two.factor.authentication.otp.authenticator.twofa.Databse.TokenProvider;
import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.adapter.AdapterCreateCode;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdLoadClass;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdPrefClass;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdvConstant;
import two.factor.authentication.otp.authenticator.twofa.adsMain.MainApplication;
import two.factor.authentication.otp.authenticator.twofa.adsServiceUtil.AdsGrid;
import two.factor.authentication.otp.authenticator.twofa.adsServiceUtil.PlayStoreLinkClass;
import two.factor.authentication.otp.authenticator.twofa.backupRestore.google.RepositoryGoogleDriveApiData;
import two.factor.authentication.otp.authenticator.twofa.backupRestore.google.ScreenScreenGoogleDrive;
import two.factor.authentication.otp.authenticator.twofa.customToast.SnToast;
import two.factor.authentication.otp.authenticator.twofa.customToast.Type;
import two.factor.authentication.otp.authenticator.twofa.listeners.EventTokenChange;
import two.factor.authentication.otp.authenticator.twofa.listeners.TokenDeleteBackup;
import two.factor.authentication.otp.authenticator.twofa.listeners.TokenHideOperationHandler;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.BackupRestoreScreen;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.BetterActivityResult;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenAccountGuide;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenAddCodes;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenBarcodeScan;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenCodesQR;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenExit;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenMenu;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenPictures;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenPurchase;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenSplash;
import two.factor.authentication.otp.authenticator.twofa.utils.CodeCodeEvent;
import two.factor.authentication.otp.authenticator.twofa.utils.DragDropItemTouchCallback;
import two.factor.authentication.otp.authenticator.twofa.utils.MalformedTokenException;
import two.factor.authentication.otp.authenticator.twofa.utils.PrefUtils;
import two.factor.authentication.otp.authenticator.twofa.utils.ReviewRateStarDialog;
import two.factor.authentication.otp.authenticator.twofa.utils.Token;

/**
 * The activity is itself the loader callback, bus subscriber, drag listener and token action
 * handler, so the adapter, the touch helper and the loader all call back into this one object.
 */
public class ScreenCodeGenerate extends ScreenScreenGoogleDrive implements AdsGrid.OnMitAdsLoad,
        LoaderManager.LoaderCallbacks<Cursor>, EventTokenChange, DragDropItemTouchCallback.ReorderListener, TokenHideOperationHandler, TokenDeleteBackup {

    /**
     * Static, so it lasts for the whole process and is shared by the scan, manual and gallery
     * actions and by the permission results. The first action sets it, the next one shows an
     * interstitial and clears it, so an ad comes on every second add action.
     */
    public static boolean adManualButtonInterShow=false;

    LinearLayout ll_display_token;
    LinearLayout ll_no_token;
    RecyclerView recycle_token;
    AdapterCreateCode manuallyTokenCreateAdapter;
    /**
     * Set on any search text change and cleared in onCreate and onResume. While true, an empty
     * result keeps the list layout on screen instead of the no-token layout.
     */
    public static boolean isSearch = false;
    SearchView search_view;
    RelativeLayout fb_add;
    TextView tv_tap_txt,tv_uploadPhoto, tv_scanQR, tv_addManually, tv_guide_read,tv_cancel,SyncReadHereTxt;
    LinearLayout option_layout,ll_guideRead,ll_main_guide;
    /**
     * Always this activity. It is the context for the loader, the database read and the update
     * dialog.
     */
    Activity updateContext;
    /**
     * Empty until updateAvailable fills in the base address. getAppVersionAvailable appends the
     * endpoint name to it.
     */
    private String APP_GRID_URL = "";
    AdPrefClass adsDetailSaved;
    public static AdLoadClass admobAdsClass;
    FrameLayout ad_frame_layout;
    ImageView btn_pro, icon_guide;
    ImageView iv_setting;
    /**
     * Saved under "perm_for" and restored only while it is still 0.
     */
    int Permission;
    boolean updateAvailableOrNot;
    Boolean updateRemindMeLater;
    AdsGrid gridAds;
    public static AlertDialog updateVersionDialog;
    /**
     * Loaded from "date_first_launch_rate" each time DialogReview runs.
     */
    public static Long date_first_launch = null;
    /**
     * Days the update prompt waits after "Remind Me Later"; 7 days is 604800000 ms, which still
     * fits in an int.
     */
    private static final int AFTER_DAYS = 7;
    private static long launchFirstDate = 0;
    /**
     * True while the add options overlay (option_layout) is shown.
     */
    Boolean isOpen =false;
    ReviewRateStarDialog reviewRateStarDialog;
    TextView tv_guide_under;
    /**
     * Null until it is restored or toggled. Null counts as false wherever it is read, for example
     * in getLoaderId and onSaveInstanceState.
     */
    Boolean showHidden;
    /**
     * The token last passed to tokenShare. It is kept here so the QR screen can still open it
     * after the device credential prompt returns with request code 285.
     */
    Token token;

    /**
     * Set in onCreate. The search listener passes it as the loader callback, and getInstance
     * returns it.
     */
    public static ScreenCodeGenerate instance;
    /**
     * Used only as the default when the "isSwitchAutoBackupKey" preference is read.
     */
    public static boolean isSwitchAutoBackup = false;
    /**
     * Null until onGoogleDriveSignedInSuccess runs; it is then handed to each backup run.
     */
    public RepositoryGoogleDriveApiData repositoryGoogleDriveApiData;
    /**
     * Rebuilt on every setRecycleItems call. onLoadFinished registers it only when it creates the
     * adapter.
     */
    RecyclerView.AdapterDataObserver adapterDataObserver;
    RelativeLayout relUnProtect;
    /**
     * Set once the device credential prompt (request 284 or 285) returns OK. After that,
     * tokenShare opens the QR screen with no prompt for the rest of this instance's life.
     */
    boolean TokenUserAuthorized;
    Handler handler;

    /**
     * Created as a field initializer, so it is ready before any gallery flow calls launch.
     */
    public final BetterActivityResult<Intent, ActivityResult> activityLauncher = BetterActivityResult.registerActivityForResult(this);

    @Override
    public void onResume() {
        super.onResume();

        // Restarts the loader so the list is read again each time the activity comes back to the
        // front, for example after an add or edit screen closes.
        setRecycleItems();

        isSearch = false;

        // Purchasers lose the pro button and the ad frame on every resume, so a purchase made on
        // another screen shows up without recreating the activity.
        if (AdvConstant.isLifeTimePurchase() || AdvConstant.isSubScribe()) {
            btn_pro.setVisibility(View.GONE);
            ad_frame_layout.setVisibility(View.GONE);
        }
        if (PrefUtils.getInstance().getBoolean("isRateDialogShowKey")) {
            DialogReview();
        }

        // This runnable posts itself again every 1000 ms until onPause removes it. When the splash
        // flag AdsClose is set, it opens the purchase screen once for users without a purchase or
        // subscription, then clears the flag.
        handler=new Handler();
        // The poll starts here and is cancelled in onPause, so it runs only while the activity is
        // in the foreground.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (ScreenSplash.AdsClose){
                    if (!AdvConstant.isLifeTimePurchase() && !AdvConstant.isSubScribe()) {
                        Intent intent = new Intent(ScreenCodeGenerate.this, ScreenPurchase.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_up, R.anim.slide_no);
                    }
                    ScreenSplash.AdsClose=false;
                }
                handler.postDelayed(this , 1000 );

            }
        }, 1000);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Language, screenshot flag and theme are applied before setContentView, so they are in
        // place when the layout is inflated.
        AdvConstant.setLanguage(this);

        AdvConstant.ScreenShotFlagSet(ScreenCodeGenerate.this);

        AdvConstant.setTheme();

        setContentView(R.layout.fragment_token_generate);

        // Registration lets onTokenUriReceived get CodeCodeEvent posts. onDestroy unregisters it.
        MainApplication.getBus().register(this);

        MainApplication.getInstance().LogFirebaseEvent("2", getClass().getSimpleName());
        isSearch = false;

        // Set before any listener is wired, because the search listener passes it to
        // restartLoader.
        instance = this;

        updateContext = this;
        adsDetailSaved = new AdPrefClass(this);

        admobAdsClass = new AdLoadClass(this, 1);

        recycle_token = findViewById(R.id.rv_token_item);
        ll_display_token = findViewById(R.id.ll_display_token);
        ll_no_token = findViewById(R.id.ll_no_token);
        option_layout = findViewById(R.id.option_layout);
        ad_frame_layout = findViewById(R.id.ad_frame_layout);
        iv_setting = findViewById(R.id.iv_setting);
        search_view = findViewById(R.id.search_view);
        fb_add = findViewById(R.id.fb_add);
        tv_tap_txt = findViewById(R.id.tv_tap_txt);
        tv_uploadPhoto =  findViewById(R.id.tv_gallery);
        tv_scanQR =  findViewById(R.id.tv_scanQR);
        tv_addManually =  findViewById(R.id.tv_addManually);
        tv_guide_read =  findViewById(R.id.tv_guide_read);
        tv_cancel =  findViewById(R.id.tv_cancel);
        btn_pro =  findViewById(R.id.btn_pro);
        icon_guide =  findViewById(R.id.icon_guide);
        ll_guideRead = findViewById(R.id.ll_guideRead);
        tv_guide_under = findViewById(R.id.tv_guide_under);
        ll_main_guide = findViewById(R.id.ll_main_guide);
        SyncReadHereTxt=findViewById(R.id.SyncReadHereTxt);
        relUnProtect=findViewById(R.id.relUnProtect);

        tv_guide_under.setPaintFlags(tv_guide_under.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        option_layout.setVisibility(View.GONE);

        // Banner load failures are swallowed so the screen still opens without an ad.
        try {
            admobAdsClass.loadBanner(updateContext, ad_frame_layout);
        }catch (Exception e){}

        if (AdvConstant.isLifeTimePurchase() || AdvConstant.isSubScribe()) {
            btn_pro.setVisibility(View.GONE);
            ad_frame_layout.setVisibility(View.GONE);
        } else {
            btn_pro.setVisibility(View.VISIBLE);
            ad_frame_layout.setVisibility(View.VISIBLE);
        }

        // Tapping the open overlay closes it; a tap while it is closed does nothing.
        option_layout.setOnClickListener(view -> {
            if (isOpen) {
                option_layout.setVisibility(View.GONE);
                isOpen = false;
            }
        });

        // Toggles the options overlay. The three option buttons only get their listeners inside
        // this handler, so they do nothing until the add button has been pressed once; each press
        // sets them again.
        fb_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOpen){
                    option_layout.setVisibility(View.GONE);
                    isOpen =false;
                }else {
                    option_layout.setVisibility(View.VISIBLE);
                    isOpen = true;
                }
                MainApplication.getInstance().clickLogFirebaseEvent("Click_4",getClass().getSimpleName(),getClass().getSimpleName()+"_add_manualBtnClick");
                tv_scanQR.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainApplication.getInstance().clickLogFirebaseEvent("Click_5",getClass().getSimpleName(),getClass().getSimpleName()+"_scanqrbtnClick");
                        // Without camera permission this only asks for it, and
                        // onRequestPermissionsResult with code 1 continues the scan. The scanner
                        // result comes back to onActivityResult as request code 283.
                        if (!checkCameraPermission()){
                            requestCameraPermission();
                        }else {
                            Intent intent = new Intent(ScreenCodeGenerate.this, ScreenBarcodeScan.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(intent, 283);
                            // Alternation: for example, the first add action sets the flag, the
                            // second shows the interstitial and clears it, and the third sets it
                            // again.
                            if (!adManualButtonInterShow) {
                                adManualButtonInterShow = true;
                            } else if (adManualButtonInterShow) {
                                try {
                                    admobAdsClass.Show_Inter(ScreenCodeGenerate.this);
                                } catch (Exception e) {

                                }
                                adManualButtonInterShow = false;
                            }
                            option_layout.setVisibility(View.GONE);
                            isOpen =false;
                        }
                    }
                });

                tv_addManually.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainApplication.getInstance().clickLogFirebaseEvent("Click_6",getClass().getSimpleName(),getClass().getSimpleName()+"_addManualbtnClick");
                        Intent intent = new Intent(ScreenCodeGenerate.this, ScreenAddCodes.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        option_layout.setVisibility(View.GONE);
                        isOpen =false;
                        if (!adManualButtonInterShow) {
                            adManualButtonInterShow = true;
                        } else if (adManualButtonInterShow) {
                            try {
                                admobAdsClass.Show_Inter(ScreenCodeGenerate.this);
                            } catch (Exception e) {

                            }
                            adManualButtonInterShow = false;
                        }
                    }
                });

                tv_uploadPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainApplication.getInstance().clickLogFirebaseEvent("Click_7",getClass().getSimpleName(),getClass().getSimpleName()+"_gallerybtnClick");
                        // Without media permission this only asks for it, and request code 20
                        // continues the flow in onRequestPermissionsResult.
                        if (!checkMediaPermission()) {
                            requestMediaPermission();
                        } else {
                            Intent intent = new Intent(ScreenCodeGenerate.this, ScreenPictures.class);
                            // The picked image's EXTRA_QR string is posted on the bus, so it goes
                            // through the same duplicate check and save as a scanned code. This
                            // path does not check the extra for null before posting.
                            activityLauncher.launch(intent, result -> {
                                if (result.getData() != null) {
                                    MainApplication.getBus().post(new CodeCodeEvent(result.getData().getStringExtra(ScreenBarcodeScan.EXTRA_QR)));
                                }
                            });
                            if (!adManualButtonInterShow) {
                                adManualButtonInterShow = true;
                            } else if (adManualButtonInterShow) {
                                try {
                                    admobAdsClass.Show_Inter(ScreenCodeGenerate.this);
                                } catch (Exception e) {

                                }
                                adManualButtonInterShow = false;
                            }
                        }
                        // The overlay closes whether or not permission was already granted.
                        option_layout.setVisibility(View.GONE);
                        isOpen =false;
                    }
                });

            }
        });


        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke marks a search and restarts the current loader. onCreateLoader
                // reads the text from search_view itself, so no arguments are passed.
                isSearch = true;
                getSupportLoaderManager().restartLoader(getLoaderId(), null, instance);
                return false;
            }
        });

        iv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_8",getClass().getSimpleName(),getClass().getSimpleName()+"btn_settingClick");
                Intent intent = new Intent(getApplicationContext(), ScreenMenu.class);
                startActivity(intent);

            }
        });

        tv_guide_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_9",getClass().getSimpleName(),getClass().getSimpleName()+"_guidetxtClick");
                Intent intent = new Intent(ScreenCodeGenerate.this, ScreenAccountGuide.class);
                startActivity(intent);
            }
        });

        ll_guideRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_10",getClass().getSimpleName(),getClass().getSimpleName()+"_guidelayoutClick");
                Intent intent = new Intent(ScreenCodeGenerate.this, ScreenAccountGuide.class);
                startActivity(intent);
            }
        });
        btn_pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_11",getClass().getSimpleName(),getClass().getSimpleName()+"_probtnClick");
                Intent intent = new Intent(ScreenCodeGenerate.this, ScreenPurchase.class);
                startActivity(intent);
            }
        });

        icon_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_12",getClass().getSimpleName(),getClass().getSimpleName()+"_iconguideClick");
                Intent intent = new Intent(ScreenCodeGenerate.this,ScreenAccountGuide.class);
                startActivity(intent);
            }
        });

        SyncReadHereTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_13",getClass().getSimpleName(),getClass().getSimpleName()+"_BackupRestoreClick");
                Intent intent = new Intent(getApplicationContext(), BackupRestoreScreen.class);
                startActivity(intent);
            }
        });
        relUnProtect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_14",getClass().getSimpleName(),getClass().getSimpleName()+"_unProtectClick");
                Intent intent = new Intent(getApplicationContext(), BackupRestoreScreen.class);
                startActivity(intent);
            }
        });

        // State is restored before the first loader starts, so the first query already uses the
        // restored showHidden and therefore the right loader id.
        listRestoreState(savedInstanceState);
        setRecycleManager();
        // The touch helper reports drags and swipes back through onItemMove, onItemMoveComplete
        // and onItemDismiss.
        new ItemTouchHelper(new DragDropItemTouchCallback(this)).attachToRecyclerView(recycle_token);

        // setRecycleItems also runs again from onResume, so on first start the loader is restarted
        // twice.
        setRecycleItems();

        updateAvailable();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null showHidden is saved as false.
        outState.putBoolean("arg_hidden", showHidden != null && showHidden);
        outState.putInt("perm_for", Permission);
    }

    /**
     * Builds the observer that switches between the empty and list layouts and stores the
     * token-present flags, then restarts the loader for the current id.
     */
    private void setRecycleItems() {
        adapterDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // No rows: "isExitShow" is stored true and "Token" false. The no-token layout
                // shows only when no search is active, so a search that matches nothing keeps the
                // list visible.
                if (manuallyTokenCreateAdapter.getTokenItem()==0){
                    adsDetailSaved.savedBooleanSharedPreferences("isExitShow",true);
                    adsDetailSaved.savedBooleanSharedPreferences("Token",false);
                    if (isSearch){
                        ll_no_token.setVisibility(View.GONE);
                        ll_display_token.setVisibility(View.VISIBLE);
                    }else {
                        ll_no_token.setVisibility(View.VISIBLE);
                        ll_display_token.setVisibility(View.GONE);
                    }
                }else {
                    adsDetailSaved.savedBooleanSharedPreferences("isExitShow",false);
                    adsDetailSaved.savedBooleanSharedPreferences("Token",true);
                    ll_no_token.setVisibility(View.GONE);
                    ll_display_token.setVisibility(View.VISIBLE);
                    ll_main_guide.setVisibility(View.VISIBLE);
                    // The guide shows while there are one or two rows and hides from three. For
                    // example, 2 rows keep it visible and 3 hide it.
                    if (manuallyTokenCreateAdapter.getTokenItem()>2){
                        ll_main_guide.setVisibility(View.GONE);
                    }
                    // The unprotected banner shows until the backup-done flag is stored true.
                    if (PrefUtils.getInstance().getBoolean(AdvConstant.IS_BACKUP_DONE)){
                        relUnProtect.setVisibility(View.GONE);
                    } else {
                        relUnProtect.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        // After a Google export import, the review dialog is shown once, and the flag cleared,
        // only when the adapter exists and has no rows. Before the adapter exists the flag is left
        // set.
        if (ScreenBarcodeScan.isGoogleExport==true) {
            if (manuallyTokenCreateAdapter!=null && manuallyTokenCreateAdapter.getTokenItem()< 1) {
                DialogReview();
                ScreenBarcodeScan.isGoogleExport = false;
            }
            }
        // Restarting discards the previous cursor for this id and runs onCreateLoader again with
        // the current filters.
        getSupportLoaderManager().restartLoader(getLoaderId(), null, this);
    }

    private void setRecycleManager() {
        // A one-column grid. It is rebuilt on each configuration change.
        GridLayoutManager tokenLayoutManager=new GridLayoutManager(this,1);
        recycle_token.setLayoutManager(tokenLayoutManager);
    }

    /**
     * Only fills values that are still unset, so values already set on this instance win over the
     * bundle.
     */
    private void listRestoreState(Bundle state){
        if(state!=null){
            if(showHidden==null) {
                showHidden = state.getBoolean("arg_hidden");
            }
            if(Permission==0){
                Permission=state.getInt("perm_for",0);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setRecycleManager();
    }

    @Override
    public void onToggleHiddenItems(Boolean hidden) {
        toggleHidden(hidden);
    }

    /**
     * Reads every provider row with no selection, hidden rows included and no sort order
     * requested, and maps the rows to Token objects with Cupboard.
     */
    private List<Token> getAllTokensFromDb(){
        Cupboard cupboard = CupboardFactory.cupboard();

        Cursor cursor=cupboard.withContext(updateContext).query(TokenProvider.GENERATE_TOKEN_URI,Token.class).getCursor();
        return cupboard.withCursor(cursor).list(Token.class);
    }

    /**
     * Bus handler for new or edited token strings. The Token constructor can throw
     * MalformedTokenException, which ends in the invalid-token toast. A null Turi returns quietly
     * with no toast.
     */
    @Subscribe
    public void onTokenUriReceived(CodeCodeEvent event) {
        try {
            Token token=null;
            if (event.Turi!=null)
                token = new Token(event.Turi);
            else
                return;

            // Reads the full table, so duplicates are found even among hidden rows that the list
            // currently leaves out.
            List<Token> tokens=getAllTokensFromDb();
            // Duplicates are decided by Token.equals against every stored row, hidden ones
            // included, except the row being edited (Tid), so an edit of the counter alone is
            // saved. A duplicate is never written; the list scrolls to the existing entry instead.
            List<Token> others = new ArrayList<>(tokens);
            others.removeIf(stored -> stored.getDatabaseId() == event.Tid);
            if(others.contains(token)){
                // Gets the full list rather than the filtered one, so it can tell whether the
                // existing match is hidden.
                scrollToToken(token,tokens);
                new SnToast.Builder().context(this)
                        .type(Type.ERROR)
                        .cancelable(true)
                        .message(getResources().getString(R.string.toast_duplicate))
                        .gravity(Gravity.BOTTOM).build();
                return;
            }

            // The next free sort order, kept in the "auths" preferences, starting at 0.
            int order = getPrefs().getInt("next_token_orders", 0);

            // Tid above -1 means an edit. The token keeps that id and the stored row's sort order,
            // and the counter does not move.
            if (event.Tid > -1) {
                token.setDatabaseId(event.Tid);
                for (Token stored : tokens) {
                    if (stored.getDatabaseId() == event.Tid) {
                        token.setSortOrder(stored.getSortOrder());
                    }
                }
                CupboardFactory.cupboard().withContext(this).put(TokenProvider.GENERATE_TOKEN_URI, token);
            } else {
                // New token: if the counter is 4, the token gets sortOrder 4 and the counter
                // becomes 5, so it sorts last under "sortOrder ASC".
                getPrefs().edit().putInt("next_token_orders", order + 1).apply();
                token.setSortOrder(order);
                CupboardFactory.cupboard().withContext(this).put(TokenProvider.GENERATE_TOKEN_URI, token);
            }
            // Rebinds the visible rows; the adapter may be null if no load has finished yet.
            if(manuallyTokenCreateAdapter!=null)
                manuallyTokenCreateAdapter.notifyDataSetChanged();

            // With auto backup switched on, it passes the last signed-in Google account to the
            // sign-in handler and then runs a backup. Otherwise the backup-done flag is cleared,
            // so the observer shows the unprotected banner.
            if (PrefUtils.getInstance().getBoolean("isSwitchAutoBackupKey",isSwitchAutoBackup)){
                Log.e("TAG", "onTokenUriReceived: ====" );
                onGoogleSignedInSuccess(GoogleSignIn.getLastSignedInAccount(this));
                new BackupRestoreScreen().BackupProcessMethod(this, repositoryGoogleDriveApiData, adsDetailSaved);
            }else {
                PrefUtils.getInstance().putBoolean(AdvConstant.IS_BACKUP_DONE, false);
            }

            // Counts come from the adapter's current cursor. Here the guide hides when there is
            // more than one row.
            if (manuallyTokenCreateAdapter!=null) {
                if (manuallyTokenCreateAdapter.getTokenItem() > 1) {
                    ll_main_guide.setVisibility(View.GONE);
                } else {
                    ll_main_guide.setVisibility(View.VISIBLE);
                }

                if (manuallyTokenCreateAdapter.getTokenItem() > 0) {
                    adsDetailSaved.savedBooleanSharedPreferences("isExitShow", false);
                } else {
                    adsDetailSaved.savedBooleanSharedPreferences("isExitShow", true);
                }

                // The review dialog is offered when the adapter shows no rows and the add did not
                // come from a Google export.
                if (manuallyTokenCreateAdapter.getTokenItem() < 1 && ScreenBarcodeScan.isGoogleExport==false) {
                    DialogReview();
                }
            }
            // The success toast shows for edits as well as new tokens.
            new SnToast.Builder().context(this)
                    .type(Type.SUCCESS)
                    .cancelable(true)
                    .message(getResources().getString(R.string.token_added))
                    .gravity(Gravity.BOTTOM).build();
        }catch(MalformedTokenException e){
            Log.e("onTokenUriReceived", "onTokenUriReceived: " + e.getMessage());
            new SnToast.Builder().context(this)
                    .type(Type.ERROR)
                    .cancelable(true)
                    .message(getResources().getString(R.string.invalid_token))
                    .gravity(Gravity.BOTTOM).build();
        }
    }

    /**
     * Stamps "current_date" the first time it runs. The dialog opens only within 15 days of that
     * stamp and only more than 2 days after "date_first_launch_rate". With that value unset (0),
     * the second test always passes, so only the 15-day window limits it.
     */
    private void DialogReview() {
        date_first_launch = PrefUtils.getInstance().getLong("date_first_launch_rate",0);
        if (PrefUtils.getInstance().getLong("current_date")==0){
            PrefUtils.getInstance().putLong("current_date",System.currentTimeMillis());
        }
        if (System.currentTimeMillis()<PrefUtils.getInstance().getLong("current_date")+1296000000L/*15*24*60*60*1000*/){
            if (System.currentTimeMillis()>date_first_launch+172800000L/*2*24*60*60*1000*/) {
                reviewRateStarDialog = new ReviewRateStarDialog(this);
                reviewRateStarDialog.show();
            }
        }
    }

    /**
     * pos is first an index into the full table from getAllTokensFromDb, hidden rows included. For
     * the shown list it has to be recomputed from the adapter cursor, because the sort order and
     * hidden or searched-out rows shift the positions.
     */
    private void scrollToToken(Token token, List<Token> tokens){
        int pos = tokens.indexOf(token);
        if(pos!=-1){
            Token existingToken = tokens.get(pos);
            boolean hiddenToken = existingToken.isHidden();
            // If the match is hidden and hidden rows are not shown, it switches to the show-hidden
            // loader instead of scrolling; no scroll happens on this call.
            if(hiddenToken&&(showHidden==null||!showHidden)){
                toggleHidden(true);
            }else{
                Cursor codeCursor=manuallyTokenCreateAdapter.getTokenCursor();
                // Only a cursor with at least one row is searched.
                if(codeCursor!=null&&codeCursor.moveToFirst()){
                    Cupboard cupboard = CupboardFactory.cupboard();
                    List<Token> cursorTokens = cupboard.withCursor(codeCursor).list(Token.class);
                    // The position found in the adapter's own cursor order is used as the list
                    // position to scroll to.
                    pos = cursorTokens.indexOf(token);
                    if(pos>=0){
                        if(recycle_token!=null)
                            recycle_token.scrollToPosition(pos);
                    }
                }
            }
        }
    }
    /**
     * Private "auths" preferences. They hold the "next_token_orders" counter.
     */
    public SharedPreferences getPrefs(){
        return getSharedPreferences("auths", Context.MODE_PRIVATE);
    }

    private void toggleHidden(boolean show){
        // Set before the restart so getLoaderId returns the new id: true gives 1 (all rows), false
        // gives 0 (visible rows only).
        showHidden=show;
        getSupportLoaderManager().restartLoader(getLoaderId(),null,this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loader 1 applies no hidden filter; loader 0 keeps only rows with hidden=0.
        String selection = ((id == 1) ? null : "hidden=0");
        CharSequence searchQuery = search_view.getQuery();
        String[] selectionArgs = null;

        // Example: id 0 with the query "git" gives "hidden=0 AND (label LIKE ? OR issuer_ext LIKE
        // ? OR issuer_int LIKE ?)" with "%git%" bound three times. The text is passed as bound
        // arguments, not pasted into the SQL.
        if (searchQuery != null) {
            selection = (selection == null) ? "" : selection + " AND ";
            selection += "(label LIKE ? OR issuer_ext LIKE ? OR issuer_int LIKE ?)";
            selectionArgs = new String[]{"%" + searchQuery + "%", "%" + searchQuery + "%",
                    "%" + searchQuery + "%"};
        }
        // Rows come back in ascending sortOrder, the same order the counter and the drag saves
        // write.
        return new CursorLoader(updateContext, TokenProvider.GENERATE_TOKEN_URI,
                null,
                selection,
                selectionArgs,
                "sortOrder ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // First load: build the adapter, register the observer and call onChanged by hand, because
        // registering does not fire it and the first layout state would otherwise never be set.
        if (manuallyTokenCreateAdapter == null) {
            manuallyTokenCreateAdapter = new AdapterCreateCode(this, this,data,this);
            recycle_token.setAdapter(manuallyTokenCreateAdapter);
            manuallyTokenCreateAdapter.registerAdapterDataObserver(adapterDataObserver);
            adapterDataObserver.onChanged();

        }else{
            // Later loads swap in the new cursor. notifyDataSetChanged then runs the registered
            // observer's onChanged.
            manuallyTokenCreateAdapter.CursorSwap(data);
            manuallyTokenCreateAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (manuallyTokenCreateAdapter != null) {
            // Takes the cursor out of the adapter when the loader releases it, so the adapter no
            // longer reads a closed cursor.
            manuallyTokenCreateAdapter.CursorSwap(null);
            invalidateOptionsMenu();
        }
    }

    @Override
    public void tokenSaved(Token token) {
        // Writes the given token to the provider with Cupboard.
        Cupboard cupboard = CupboardFactory.cupboard();
        cupboard.withContext(this).put(TokenProvider.GENERATE_TOKEN_URI, token);
    }

    @Override
    public void tokenDelete(Token token) {
        // Deletes the given token's row from the provider.
        Cupboard cupboard = CupboardFactory.cupboard();
        cupboard.withContext(this).delete(TokenProvider.GENERATE_TOKEN_URI, token);
    }

    @Override
    public void tokenShare(Token token) {
        this.token = token;

        // The first share in this instance asks for the device credential.
        // createConfirmDeviceCredentialIntent returns null when no secure lock screen is set, and
        // the QR screen then opens directly.
        if (!TokenUserAuthorized) {
            KeyguardManager km = (KeyguardManager)
                    getSystemService(KEYGUARD_SERVICE);

            if (km != null) {
                Intent intent = km.createConfirmDeviceCredentialIntent(
                        getString(R.string.app_name),
                        getString(R.string.dialog_keyguard_share));

                if (intent != null) {
                    // The result arrives as request code 285, and onActivityResult opens the saved
                    // token's QR code.
                    startActivityForResult(intent, 285);
                    return;
                }
            }
        }
        showQRCode(token);
    }


    @Override
    public void onItemMove(int from, int to) {
        // Moves the row only in the adapter while dragging; nothing is saved until the drag ends.
        if(from!=to){
            manuallyTokenCreateAdapter.tokenReorderItem(from,to);
        }

    }

    @Override
    public void onItemMoveComplete(int from, int to) {
        if(from!=to){
            // Saves the new order for all rows. The counter is set to the last saved value plus
            // one: if 7 is returned, the next new token gets sortOrder 8.
            int lastSavedTokenOrder = manuallyTokenCreateAdapter.saveNewTokenSortOrder();
            getPrefs().edit().putInt("next_token_orders", lastSavedTokenOrder + 1).apply();
        }
    }

    @Override
    public void onItemMoveStarted(int position) {

    }

    @Override
    public void onItemDismiss(int position) {
        // A swipe hides the token instead of deleting it; a null token is ignored.
        Token token = manuallyTokenCreateAdapter.getTokenCursor(position);
        if (token != null)
            manuallyTokenCreateAdapter.setHiddenState(token, position, true);
    }

    public int getLoaderId() {
        // Null and false both map to loader 0.
        return ((showHidden != null && showHidden)) ? 1
                : 0;
    }

    private void showQRCode(Token token) {
        Intent intent = new Intent(this, ScreenCodesQR.class);
        // The token is sent to the QR screen as the "qr_token" extra.
        intent.putExtra("qr_token", token);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result other than OK is ignored for every request code.
        if (resultCode != Activity.RESULT_OK)
            return;

        // Request code 284 only marks the user as authorized.
        if (requestCode == 284) {
            TokenUserAuthorized = true;

        } else if (requestCode == 285) {
            TokenUserAuthorized = true;
            showQRCode(token);
        }

        if (requestCode == 283 && resultCode == Activity.RESULT_OK) {
            // The barcode is posted on a later turn of the main message loop, after this callback
            // has returned. A null barcode posts nothing.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    String barcode = intent.getStringExtra(ScreenBarcodeScan.EXTRA_QR);

                    if (barcode != null)
                        MainApplication.getBus().post(new CodeCodeEvent(barcode));
                }
            });
        }
    }

    private boolean checkPostNotificationPermission() {
        return getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED;
    }
    private void requestPostNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions send no
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1000);
        }
    }

    private boolean checkMediaPermission() {
        // From API 33, images need READ_MEDIA_IMAGES; older versions use READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else
                return true;

        } else {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else
                return true;
        }
    }
    private void requestMediaPermission() {
        // Request code 20 ties the result to the gallery branch of onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                    20);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    20);
        }
    }

    private boolean checkCameraPermission() {
        if ( ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else
            return true;
    }
    private void requestCameraPermission() {
        // Request code 1 ties the result to the scan branch of onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA},
                1);
    }


    /**
     * Request code 1 resumes the camera scan flow and 20 resumes the gallery flow, the same codes
     * the request methods use, each only once the permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Each request asks for one permission, so only the first grant result is checked. A
            // denial does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Repeats the scan click path, including the alternating interstitial and closing
                // the overlay.
                Intent intent = new Intent(ScreenCodeGenerate.this, ScreenBarcodeScan.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 283);
                if (!adManualButtonInterShow) {
                    adManualButtonInterShow = true;
                } else if (adManualButtonInterShow) {
                    try {
                        admobAdsClass.Show_Inter(this);
                    } catch (Exception e) {

                    }
                    adManualButtonInterShow = false;
                }
                option_layout.setVisibility(View.GONE);
                isOpen =false;

            }
        } else if (requestCode == 20) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Repeats the gallery path. The overlay was already closed when the button was
                // clicked.
                Intent intent = new Intent(this, ScreenPictures.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activityLauncher.launch(intent, result -> {
                    if (result.getData() != null) {
                        // The gallery result is posted only when it carries an EXTRA_QR string.
                        if (result.getData().getStringExtra(ScreenBarcodeScan.EXTRA_QR) != null) {
                            MainApplication.getBus().post(new CodeCodeEvent(result.getData().getStringExtra(ScreenBarcodeScan.EXTRA_QR)));
                        }
                    }
                });
                if (!adManualButtonInterShow) {
                    adManualButtonInterShow = true;
                } else if (adManualButtonInterShow) {
                    try {
                        admobAdsClass.Show_Inter(this);
                    } catch (Exception e) {

                    }
                    adManualButtonInterShow = false;
                }
            }
        }
    }

    @Override
    public void onMitGridLoading() {

    }

    @Override
    public void onBackPressed() {
        // Back opens the exit screen and finishes this activity, so back never returns to an
        // earlier screen from here.
        startActivity(new Intent(ScreenCodeGenerate.this, ScreenExit.class));
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the bus stops delivering events to a
        // destroyed activity.
        MainApplication.getBus().unregister(this);
        try {
            // Only the current observer field is unregistered; any exception is printed and
            // ignored.
            if (manuallyTokenCreateAdapter!=null)
                manuallyTokenCreateAdapter.unregisterAdapterDataObserver(adapterDataObserver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void updateAvailable(){
        // Sets up the grid ads helper and the base address, then starts the version check.
        updateContext =  this;
        gridAds = new AdsGrid(this);
        APP_GRID_URL = "http://updates.example/appmaster/api/v1/";
        getAppVersionAvailable();
    }

    @Override
    protected void onGoogleDriveSignedInFailed(ApiException e) {

    }
    public void getAppVersionAvailable() {
        try {
            // Sends a form-encoded POST and reads a boolean "flag" from the JSON reply. A missing
            // or non-boolean flag throws JSONException, which is only printed. Network errors are
            // only logged.
            String requestUrl = APP_GRID_URL+"check_version_code";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, requestUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("TAG", "onResponse: " + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                updateAvailableOrNot = jsonObject.getBoolean("flag");

                                updateRemindMeLater = PrefUtils.getInstance().getBoolean("is_remind_me_later");
                                Long date_first_launch = PrefUtils.getInstance().getLong("date_first_launch", 0);
                                if (updateAvailableOrNot) {
                                    // After "Remind Me Later", the dialog waits until 7 days after
                                    // the stored date. Without that choice it shows on every check
                                    // that reports an update.
                                    if (updateRemindMeLater) {
                                        if (System.currentTimeMillis()>=date_first_launch+(AFTER_DAYS * 24 * 60 * 60 * 1000)) {
                                            showNewUpdateDialog(updateContext);
                                        }
                                    } else {
                                        showNewUpdateDialog(updateContext);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error Grid Ads", "==>" + error.getMessage());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // The form fields are the app's package name and a fixed version_code value.
                    Map<String, String> params = new HashMap<>();
                    params.put("package_name", updateContext.getPackageName());
                    params.put("version_code", String.valueOf(28));
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
            };
            MainApplication.getInstance().addToRequestQueue(stringRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public static void showNewUpdateDialog(final Activity mContext) {
        // A static dialog builder, so any activity can show it. The dialog is kept in
        // updateVersionDialog.
        updateVersionDialog = new AlertDialog.Builder(mContext,R.style.MyAlertDialogStyle)
                .setTitle("New update available!")
                .setMessage("New Update Availble to download. \nPlease Update This app to enjoy latest features." +
                        "We have removed some minor bugs for you. \nThanks you.")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing Update clears the reminder flag, so later checks are not
                        // delayed, and then opens the store page.
                        PrefUtils.getInstance().putBoolean("is_remind_me_later", false);
                        PlayStoreLinkClass.clickToGoPlayStore(mContext, mContext.getPackageName());
                        dialog.dismiss();
                    }
                }).setNegativeButton("Remind Me Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Each "Remind Me Later" stores the current date, so the prompt is held
                        // back for the next seven days.
                        launchFirstDate = System.currentTimeMillis();
                        PrefUtils.getInstance().putLong("date_first_launch", launchFirstDate);
                        PrefUtils.getInstance().putBoolean("is_remind_me_later", true);
                        dialog.dismiss();
                    }
                }).create();
        // Closing the dialog by cancelling changes no preference, so the next check that reports
        // an update behaves as before.
        updateVersionDialog.setCancelable(true);
        updateVersionDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the one-second poll posted in onResume and anything else queued on this handler.
        handler.removeCallbacksAndMessages(null);
        // Dismissing the rating dialog here keeps it from staying attached to a paused activity.
        if (reviewRateStarDialog!=null) {
            reviewRateStarDialog.dismiss();
        }
    }

    @Override
    public void onGoogleDriveSignedInSuccess(Drive googleDriveService) {
        // Keeps the Drive repository that backups use; until this runs the field is null.
        repositoryGoogleDriveApiData = new RepositoryGoogleDriveApiData(googleDriveService);

    }

    @Override
    public void tokenBackup(Context context) {
        // Same backup path as in onTokenUriReceived, but nothing changes when auto backup is off.
        if (PrefUtils.getInstance().getBoolean("isSwitchAutoBackupKey",isSwitchAutoBackup)){
            onGoogleSignedInSuccess(GoogleSignIn.getLastSignedInAccount(this));
            new BackupRestoreScreen().BackupProcessMethod(this, repositoryGoogleDriveApiData, adsDetailSaved);
        }
    }

    public static ScreenCodeGenerate getInstance() {
        // Returns the instance most recently set in onCreate, or null if none has been created.
        return instance;
    }

}
