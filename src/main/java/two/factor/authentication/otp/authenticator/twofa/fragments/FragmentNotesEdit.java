/*
 * Edits an existing note selected by the int "id" argument; the note is loaded once in
 * onCreateView and copied into the title and description fields. The save tap repeats the create
 * form's checks: title first, then description, by length only. It then writes the edited text
 * back into the same ModelNote, calls updateNote and closes the screen through onBackPressed.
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
import two.factor.authentication.otp.authenticator.twofa.utils.NoteWebsiteEncryption;

public class FragmentNotesEdit extends Fragment {

    EditText edt_note_title, edt_note_desc;
    RelativeLayout rl_edit_note;

    ModelNote modelNote;
    CustomDatabaseClass customDatabaseClass;
    EventCreateNote eventCreateNote;

    int editNoteId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notes_edit, container, false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        edt_note_title = view.findViewById(R.id.edt_note_title);
        edt_note_desc = view.findViewById(R.id.edt_note_desc);
        rl_edit_note = view.findViewById(R.id.rl_edit_note);

        // Must run before setData, which reads modelNote both to fill the fields and inside the
        // save handler.
        modelNote = getNotesClass();
        setData();


        return view;
    }


    private ModelNote getNotesClass() {
        // A missing "id" key yields 0 from Bundle.getInt, and that 0 is then looked up.
        editNoteId = getArguments().getInt("id");
        customDatabaseClass = new CustomDatabaseClass(getActivity());
        return customDatabaseClass.getNote(editNoteId);

    } // end of method

    private void setData() {

        edt_note_title.setText(modelNote.getTitle());
        edt_note_desc.setText(modelNote.getText());

        rl_edit_note.setOnClickListener(view -> {

            // Any exception in the handler, including one from updateNote, is only printed, and
            // the screen stays open with the user's edits.
            try {
                new NoteWebsiteEncryption(getActivity());


                if (edt_note_title.getText().toString().length() < 1) {
                    edt_note_title.setError(getString(R.string.title_error));
                } else if (edt_note_desc.getText().toString().length() < 1) {
                    edt_note_desc.setError(getString(R.string.desc_err));
                } else {

                    // The object returned by getNote is changed in place, so updateNote receives
                    // the loaded record with only its text and title replaced.
                    modelNote.setText(getTexT());
                    modelNote.setTitle(getTitle());
                    customDatabaseClass.updateNote(modelNote);
                    getActivity().onBackPressed();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        });


    }


    /**
     * Reads the field at call time, so it returns what the user has typed, not the stored title.
     */
    public String getTitle() {
        return edt_note_title.getText().toString();
    }

    public String getTexT() {
        return edt_note_desc.getText().toString();
    }

    public void setListener(EventCreateNote eventCreateNote) {
        this.eventCreateNote = eventCreateNote;
    }
}
