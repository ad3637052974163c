/*
 * Hosts one note screen that creates, edits or shows a note in the create_edit_frame container,
 * picked by the "type" intent extra. On a fresh start it builds all three fragments, sets up the
 * toolbar and then calls onCreateNote, onEditNote or onDetails. These three are also the
 * EventCreateNote callbacks, and the same activity is each fragment's listener. Each swap calls
 * invalidateOptionsMenu, so onCreateOptionsMenu can show or hide edit and delete for the current
 * type. The edit action switches type to "edit", and delete removes the note named by the "id"
 * extra and closes the screen.
 */
package two.factor.authentication.otp.authenticator.twofa.mainScreen;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import two.factor.authentication.otp.authenticator.twofa.Databse.CustomDatabaseClass;
import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdvConstant;
import two.factor.authentication.otp.authenticator.twofa.adsMain.MainApplication;
import two.factor.authentication.otp.authenticator.twofa.fragments.FragmentNotesCreate;
import two.factor.authentication.otp.authenticator.twofa.fragments.FragmentNotesDetail;
import two.factor.authentication.otp.authenticator.twofa.fragments.FragmentNotesEdit;
import two.factor.authentication.otp.authenticator.twofa.listeners.EventCreateNote;

public class ScreenNote extends AppCompatActivity implements EventCreateNote {

    FragmentNotesCreate fragmentNotesCreate;
    FragmentNotesEdit fragmentNotesEdit;
    FragmentNotesDetail fragmentNotesDetail;
    Toolbar toolbar;
    TextView tvTitle;
    /**
     * Screen mode read from the "type" extra. It stays null after a restore, and the edit menu
     * action sets it to "edit". onCreateOptionsMenu reads it to choose the visible items.
     */
    String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        AdvConstant.setLanguage(this);

        AdvConstant.ScreenShotFlagSet(this);

        AdvConstant.setTheme();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_note);

        // log event
        MainApplication.getInstance().LogFirebaseEvent("16", getClass().getSimpleName());


        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        toolbar = findViewById(R.id.toolbar);
        // Must run after toolbar is found, because seToolbarText looks up the title view inside it
        // and installs it as the action bar.
        clickListner(savedInstanceState);
    }

    private void clickListner(Bundle savedInstanceState) {
        // Only a fresh start builds fragments and picks a screen. On recreation the fragment
        // manager restores the fragment that was in the frame, and type is left null.
        if (savedInstanceState == null) {
            initFragments();
            // Runs before the dispatch below because onCreateNote writes to tvTitle, which is
            // assigned here.
            seToolbarText();
            if (getIntent().getExtras().getString("type") != null) {
                type = getIntent().getStringExtra("type");

                invalidateOptionsMenu();

                // "create" and "edit" pick their own fragments, and every other value, "details"
                // included, shows the detail fragment. For example, a "details" intent shows the
                // detail screen with both edit and delete in the menu.
                if (type.equals("create")) {
                    onCreateNote();
                } else if (type.equals("edit")) {
                    onEditNote();
                } else {
                    onDetails();
                }
            }

        }
    }

    private void initFragments() {
        fragmentNotesCreate = new FragmentNotesCreate();
        // Each fragment gets this activity as its EventCreateNote listener.
        fragmentNotesCreate.setListener(this);

        fragmentNotesEdit = new FragmentNotesEdit();
        fragmentNotesEdit.setListener(this);

        fragmentNotesDetail = new FragmentNotesDetail();
        fragmentNotesDetail.setListener(this);

    }

    private void seToolbarText() {
        tvTitle = toolbar.findViewById(R.id.tv_toolbar_title);
        tvTitle.setText("Note");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public void onEditNote() {
        Bundle bundle = new Bundle();
        // The note id comes from the launching intent and is 0 when there is no "id" extra.
        // onDetails and deleteNotes read it the same way, so all three act on one note.
        int noteId = getIntent().getIntExtra("id", 0);
        bundle.putInt("id", noteId);
        fragmentNotesEdit.setArguments(bundle);

        // Rebuilds the menu so item visibility follows the current type.
        invalidateOptionsMenu();

        // Replaces whatever fragment is in create_edit_frame. commitAllowingStateLoss lets the
        // swap go through even after state is saved, but such a change can be lost if the activity
        // is then recreated.
        getFragmentManager().beginTransaction().replace(R.id.create_edit_frame, fragmentNotesEdit).commitAllowingStateLoss();
    }

    @Override
    public void onDetails() {
        Bundle bundle = new Bundle();
        int noteId = getIntent().getIntExtra("id", 0);
        bundle.putInt("id", noteId);
        fragmentNotesDetail.setArguments(bundle);

        invalidateOptionsMenu();

        getFragmentManager().beginTransaction().replace(R.id.create_edit_frame, fragmentNotesDetail).commitAllowingStateLoss();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_create_edit, menu);

        MenuItem item = menu.findItem(R.id.action_edit);
        MenuItem item_del = menu.findItem(R.id.action_delete);

        // The details type shows edit and delete, edit shows only delete, and create or any other
        // value hides both, as does no type (a restored activity, or no "type" extra).
        if ("details".equals(type)) {
            item_del.setVisible(true);
            item.setVisible(true);
        } else if ("edit".equals(type)) {
            item_del.setVisible(true);
            item.setVisible(false);
        } else if ("create".equals(type)) {
            item_del.setVisible(false);
            item.setVisible(false);
        } else {
            item_del.setVisible(false);
            item.setVisible(false);
        }

        return true;
    }

    @Override
    public void onCreateNote() {

        Bundle bundle = new Bundle();
        // Hands the activity's current type to the create fragment as its "type" argument.
        bundle.putString("type", type);
        fragmentNotesCreate.setArguments(bundle);

        // Replaces the "Note" title set in seToolbarText, so tvTitle must already be assigned.
        tvTitle.setText(getString(R.string.create));

        invalidateOptionsMenu();

        getFragmentManager().beginTransaction().replace(R.id.create_edit_frame, fragmentNotesCreate).commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_delete) {
            deleteNotes();
        } else if (item.getItemId() == R.id.action_edit) {
            // The type is set first so that the menu rebuilt inside onEditNote shows only delete.
            type = "edit";
            onEditNote();
        }

        // Every item, handled or not, is still passed on to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    private void deleteNotes() {
        int noteId = getIntent().getIntExtra("id", 0);

        CustomDatabaseClass databaseClass = new CustomDatabaseClass(getApplicationContext());

        // Looks up the note by id, deletes that record and then closes the screen.
        databaseClass.deleteNote(databaseClass.getNote(noteId));

        finish();

    }

    @Override
    public void onResume() {

        super.onResume();

        // Refreshes menu visibility each time the screen comes back to the foreground.
        invalidateOptionsMenu();

    }

    @Override
    public void onBackPressed() {
        // Back, and the toolbar home button through onOptionsItemSelected, only close this
        // activity.
        finish();
    }
}
