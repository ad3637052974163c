/*
 * Shows the notes stored through CustomDatabaseClass as a vertical RecyclerView list, with an
 * empty-state layout when there are none. onCreateView only inflates the layout, prepares the list
 * and wires the create button. The notes themselves are loaded in onResume through getNotesList,
 * so the list is rebuilt each time the fragment comes back to the foreground. Each load also
 * writes the "Login" boolean preference from whether any note exists. The create button logs a
 * click event and opens ScreenNote with a "create" type extra.
 */
package two.factor.authentication.otp.authenticator.twofa.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import two.factor.authentication.otp.authenticator.twofa.Databse.CustomDatabaseClass;
import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.adapter.AdapterNoteCreate;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdPrefClass;
import two.factor.authentication.otp.authenticator.twofa.adsMain.MainApplication;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenNote;
import two.factor.authentication.otp.authenticator.twofa.model.ModelNote;

public class FragmentNotes extends Fragment {
    RelativeLayout rl_create_note, rl_no_notes;
    List<ModelNote> modelNotes = new ArrayList();
    RecyclerView rv_noteList;

    CustomDatabaseClass customDatabaseClass;
    AdapterNoteCreate adapter;
    AdPrefClass adPrefClass;


    /**
     * Instance method, not static: it ignores the fragment it is called on and returns a new one
     * with an empty arguments bundle.
     */
    public FragmentNotes init() {
        FragmentNotes fragment = new FragmentNotes();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    } // end of method


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notes, container, false);
        // Created here because getNotesList uses it, and onResume runs after onCreateView.
        adPrefClass = new AdPrefClass(getContext());

        rl_create_note = view.findViewById(R.id.rl_create_note);
        rl_no_notes = view.findViewById(R.id.rl_no_notes);
        rv_noteList = view.findViewById(R.id.rv_noteList);

        rv_noteList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        rv_noteList.setHasFixedSize(true);

        rl_create_note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_1", FragmentNotes.class.getSimpleName(), FragmentNotes.class.getSimpleName() + "btn_createnoteclick");
                openCreateNoteScreen();
            }
        });


        return view;
    } // end of method

    private void getNotesList() {

        // The field is reassigned from getAllNotes right after, so this clear only empties the
        // list object from the previous load.
        modelNotes.clear();
        customDatabaseClass = new CustomDatabaseClass(getActivity());
        modelNotes = customDatabaseClass.getAllNotes();
        // Zero notes stores Login=false and shows the empty layout; one or more stores true and
        // hides it.
        if (modelNotes.size() == 0) {

            adPrefClass.savedBooleanSharedPreferences("Login",false);

            rl_no_notes.setVisibility(View.VISIBLE);
        } else {
            adPrefClass.savedBooleanSharedPreferences("Login",true);

            rl_no_notes.setVisibility(View.GONE);
        }

        // A new adapter is built on every load with the fresh list and the same database object,
        // replacing the previous one.
        adapter = new AdapterNoteCreate(getActivity(), modelNotes, customDatabaseClass);
        rv_noteList.setAdapter(adapter);

    } // end of method

    public void openCreateNoteScreen() {
        Intent intent = new Intent(getActivity(), ScreenNote.class);
        intent.putExtra("type", "create");
        startActivity(intent);
    } // end of method


    @Override
    public void onResume() {
        super.onResume();

        // Reloading here rather than in onCreateView picks up notes saved by the create or edit
        // screens once the user comes back.
        getNotesList();

    }// end of resume
}
