/*
 * Form for a new note. A tap on the create layout checks that the title and then the description
 * are non-empty, and sets an error on the first empty field. Otherwise it stores a new ModelNote
 * through CustomDatabaseClass and leaves the screen through the activity's back handling. It is a
 * platform android.app.Fragment, not the AndroidX one.
 */
package two.factor.authentication.otp.authenticator.twofa.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import two.factor.authentication.otp.authenticator.twofa.Databse.CustomDatabaseClass;
import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.listeners.EventCreateNote;
import two.factor.authentication.otp.authenticator.twofa.model.ModelNote;

public class FragmentNotesCreate extends Fragment {
        EditText edt_note_desc,edt_note_title;
        RelativeLayout rl_create_notes;
    EventCreateNote eventCreateNote;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notes_create, container, false);
        // Pan mode shifts the window so the focused field stays above the keyboard; the setting is
        // made on the activity's window, so it outlives this fragment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        edt_note_desc = view.findViewById(R.id.edt_note_desc);
        edt_note_title = view.findViewById(R.id.edt_note_title);
        rl_create_notes = view.findViewById(R.id.rl_create_notes);


        rl_create_notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only length is checked, so a single space passes; when both fields are empty,
                // only the title error is shown.
                if(edt_note_title.getText().toString().length() < 1) {
                    edt_note_title.setError(getString(R.string.title_error));
                } else if(edt_note_desc.getText().toString().length() < 1) {
                    edt_note_desc.setError(getString(R.string.desc_err));
                } else {
                    String title = edt_note_title.getText().toString();
                    String desc = edt_note_desc.getText().toString();
                    addNote(title, desc);
                    // Called after addNote returns, so the note is written before the screen is
                    // closed.
                    getActivity().onBackPressed();
                }
            }
        });


        return view;
    }

    /**
     * Builds a ModelNote holding only the description as text and the title, and opens a new
     * CustomDatabaseClass for each call.
     */
    public void addNote(String title, String desc) {
        ModelNote note = new ModelNote();
        note.setText(desc);
        note.setTitle(title);
        CustomDatabaseClass db = new CustomDatabaseClass(getActivity());

        db.addNote(note);
    }

    public void setListener(EventCreateNote eventCreateNote) {
        this.eventCreateNote = eventCreateNote;
    }
}
