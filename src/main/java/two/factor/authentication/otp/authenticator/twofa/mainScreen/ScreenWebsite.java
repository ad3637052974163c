/*
 * Hosts one of three website fragments (create, detail or edit) in a single frame. The first one
 * comes from the intent's "type" extra on first start; later ones are switched in through the
 * EventWebsiteCreate callbacks or the toolbar menu. str_type records the current mode, and
 * onCreateOptionsMenu reads it to show or hide the edit and delete items, so mode changes and
 * onResume call invalidateOptionsMenu. The intent's "id" extra selects the website record used for
 * the detail and edit fragments, the toolbar title and deletion through CustomDatabaseClass.
 */
package two.factor.authentication.otp.authenticator.twofa.mainScreen;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import two.factor.authentication.otp.authenticator.twofa.Databse.CustomDatabaseClass;
import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdvConstant;
import two.factor.authentication.otp.authenticator.twofa.adsMain.MainApplication;
import two.factor.authentication.otp.authenticator.twofa.fragments.FragmentWebsiteCreate;
import two.factor.authentication.otp.authenticator.twofa.fragments.FragmentWebsiteDetail;
import two.factor.authentication.otp.authenticator.twofa.fragments.FragmentWebsiteEdit;
import two.factor.authentication.otp.authenticator.twofa.listeners.EventWebsiteCreate;
import two.factor.authentication.otp.authenticator.twofa.model.ModelWebsite;

public class ScreenWebsite extends AppCompatActivity implements EventWebsiteCreate {

    private Toolbar toolbar;
    private TextView tv_title;
    FrameLayout adFrameLayout;

    FragmentWebsiteCreate fragmentWebsiteCreate;
    FragmentWebsiteDetail fragmentWebsiteDetail;
    FragmentWebsiteEdit fragmentWebsiteEdit;
    /**
     * Holds the current mode: "create", "edit", "details" or whatever text the intent sent. It is
     * null when the intent had no type, and it is saved across recreation in onSaveInstanceState.
     */
    String str_type;
    CustomDatabaseClass websiteDatabaseService;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        AdvConstant.setLanguage(ScreenWebsite.this);
        AdvConstant.ScreenShotFlagSet(ScreenWebsite.this);
        AdvConstant.setTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_website);

        MainApplication.getInstance().LogFirebaseEvent("15", getClass().getSimpleName());
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // initialize a database
        websiteDatabaseService = new CustomDatabaseClass(this);

        toolbar = findViewById(R.id.toolbar);
        tv_title = toolbar.findViewById(R.id.tv_toolbar_title);

        tv_title.setText(getResources().getString(R.string.app_name));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        clickListner(savedInstanceState);
    }

    private void clickListner(Bundle savedInstanceState) {

        // The fragments are made on every start, so a menu item can still replace the restored
        // fragment after recreation. Only a fresh start opens one; a recreated screen takes back
        // its str_type, so the menu shows what it showed before.
        initFragments();
        if (savedInstanceState == null) {
            openCorrectWebsiteFragment();
        } else {
            str_type = savedInstanceState.getString("str_type");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("str_type", str_type);
    }

    // init all website fragments
    private void initFragments() {
        // Each call creates new instances, so arguments set earlier are lost. The bundle setters
        // must run after this and before the transaction that shows a fragment.
        fragmentWebsiteCreate = new FragmentWebsiteCreate();
        fragmentWebsiteDetail = new FragmentWebsiteDetail();
        fragmentWebsiteEdit = new FragmentWebsiteEdit();

        // setting listener
        fragmentWebsiteCreate.setListener(this);
        fragmentWebsiteDetail.setListener(this);
        fragmentWebsiteEdit.setListener(this);
    }

    // open website fragment form its type
    private void openCorrectWebsiteFragment() {
        // Without a "type" extra, nothing is added to the frame and str_type stays null.
        if (getIntent().getExtras().getString("type") != null) {
            str_type = getIntent().getStringExtra("type");
            invalidateOptionsMenu();
            // check intent type
            if (str_type.equals("create")) {
                onCreateWebsite();
            } else if (str_type.equals("edit")) {
                onEditWebsite();
            } else {
                // Any type other than "create" or "edit" opens the detail fragment. The menu,
                // however, shows the detail layout only for the exact value "details"; other
                // values hide both items.
                onDetails();
            }
        }
    }

    // create toolbar menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_edit, menu);
        MenuItem edit = menu.findItem(R.id.action_edit);
        MenuItem delete = menu.findItem(R.id.action_delete);
        // When str_type is null, the items keep the visibility defined in the menu resource.
        if (str_type != null) {
            switch (str_type) {
                case "create":
                    delete.setVisible(false);
                    edit.setVisible(false);
                    break;
                case "details":
                    delete.setVisible(true);
                    edit.setVisible(true);
                    break;
                case "edit":
                    delete.setVisible(true);
                    edit.setVisible(false);
                    break;
                default:
                    delete.setVisible(false);
                    edit.setVisible(false);
                    break;
            }
        }
        return true;
    }

    // setting data to create bundle
    private void createBundle() {
        // The create fragment receives the current str_type as its "type" argument.
        Bundle create = new Bundle();
        create.putString("type", str_type);
        fragmentWebsiteCreate.setArguments(create);
    }

    // listener for toolbar menu clicks
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_delete) {
            deleteWebsiteFormDatabase();
        } else if (item.getItemId() == R.id.action_edit) {
            // str_type is set before onEditWebsite, so the invalidateOptionsMenu inside it redraws
            // the menu in edit mode, showing delete only.
            str_type = "edit";
            onEditWebsite();
        }
        return super.onOptionsItemSelected(item);
    }

    // delete website from database
    private void deleteWebsiteFormDatabase() {
        // The id defaults to 0 when the extra is missing. The screen finishes right after the
        // delete.
        int id = getIntent().getIntExtra("id", 0);
        websiteDatabaseService.deleteWebsite(websiteDatabaseService.getWebsite(id));
        finish();
    }

    // open website create fragment
    @Override
    public void onCreateWebsite() {

        // Arguments are set before replace, so the fragment has them when it attaches.
        createBundle();
        tv_title.setText(getString(R.string.create));
        invalidateOptionsMenu();
        getFragmentManager().beginTransaction()
                .replace(R.id.frame_website, fragmentWebsiteCreate)
                .commit();
    }

    // open website edit website fragment
    @Override
    public void onEditWebsite() {

        setBundleEdit();
        invalidateOptionsMenu();
        getFragmentManager().beginTransaction()
                .replace(R.id.frame_website, fragmentWebsiteEdit)
                .commit();
    }

    // setting data to edit bundle
    private void setBundleEdit() {
        // Any exception from the lookup or from getName is swallowed. The arguments may already be
        // set, and the title keeps its previous text.
        try {
            int id = getIntent().getIntExtra("id", 0);
            Bundle bundleEdit = new Bundle();
            bundleEdit.putInt("id", id);
            fragmentWebsiteEdit.setArguments(bundleEdit);
            ModelWebsite website = websiteDatabaseService.getWebsite(id);
            tv_title.setText(website.getName());
        } catch (Exception ignored) {
        }
    }

    // open details website fragment
    @Override
    public void onDetails() {

        // Unlike the create and edit paths, this does not call invalidateOptionsMenu itself. The
        // menu is redrawn by openCorrectWebsiteFragment or onResume.
        setBundleDetails();
        getFragmentManager().beginTransaction()
                .replace(R.id.frame_website, fragmentWebsiteDetail)
                .commit();
    }

    // setting data to details bundle
    private void setBundleDetails() {
        // Same pattern as setBundleEdit: a failed lookup leaves the title unchanged and the
        // arguments possibly set.
        try {
            int id = getIntent().getIntExtra("id", 0);
            Bundle bundleDetails = new Bundle();
            bundleDetails.putInt("id", id);
            fragmentWebsiteDetail.setArguments(bundleDetails);
            ModelWebsite website = websiteDatabaseService.getWebsite(id);
            tv_title.setText(website.getName());
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the menu on every return, so it matches str_type, including after str_type is
        // restored on recreation.
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        // Back and the toolbar home item both just finish the activity. No fragment transaction
        // here is added to the back stack, so there is nothing to pop.
        finish();
    }
}
