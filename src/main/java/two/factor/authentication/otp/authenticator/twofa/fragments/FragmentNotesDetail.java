/*
 * Read-only view of one note. It reads the int "id" argument, fetches that note with
 * CustomDatabaseClass.getNote and shows its title and text in two TextViews. Nothing is refreshed
 * after the view is created.
 */
package two.factor.authentication.otp.authenticator.twofa.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import two.factor.authentication.otp.authenticator.twofa.Databse.CustomDatabaseClass;
import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.listeners.EventCreateNote;
import two.factor.authentication.otp.authenticator.twofa.model.ModelNote;

public class FragmentNotesDetail extends Fragment {
    TextView tv_notes_title,tv_note_desc;

    ModelNote modelNote;
    CustomDatabaseClass customDatabaseClass;
    EventCreateNote eventCreateNote;

    int notesId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notes_details, container, false);

        tv_notes_title = view.findViewById(R.id.tv_notes_title);
        tv_note_desc = view.findViewById(R.id.tv_note_desc);

        // Needs an arguments bundle; without one, getArguments returns null and this load throws.
        modelNote = getNoteClassData();

        // Title and description come straight from the fetched ModelNote's getTitle and getText.
        tv_notes_title.setText(modelNote.getTitle());
        tv_note_desc.setText(modelNote.getText());


        return view;
    } // end of method

    private ModelNote getNoteClassData() {

        // Bundle.getInt returns 0 when the key is absent, so a missing id looks up note 0.
        notesId = getArguments().getInt("id");
        customDatabaseClass = new CustomDatabaseClass(getActivity());
        return customDatabaseClass.getNote(notesId);

    } // end of method


    public void setListener(EventCreateNote eventCreateNote) {
        this.eventCreateNote = eventCreateNote;
    }
}
