/*
 * Shows saved notes as a RecyclerView list of title and text rows. A tap opens ScreenNote with
 * type "details" and the note's id. A long press asks for confirmation in an AlertDialog, and on
 * yes refreshItemList deletes the note through CustomDatabaseClass, removes it from the shared
 * list and animates the row out. The list passed to the constructor is the one this adapter
 * changes, so the caller's list loses the deleted note too.
 */
package two.factor.authentication.otp.authenticator.twofa.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import two.factor.authentication.otp.authenticator.twofa.Databse.CustomDatabaseClass;
import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenNote;
import two.factor.authentication.otp.authenticator.twofa.model.ModelNote;

public class AdapterNoteCreate extends RecyclerView.Adapter<AdapterNoteCreate.ViewHolder> {

    /**
     * Shared with the caller, and refreshItemList removes entries from it in place.
     */
    List<ModelNote> modelNotes;
    CustomDatabaseClass customDatabaseClass;
    Activity mActivity;

    public AdapterNoteCreate(Activity activity, List<ModelNote> modelNotes, CustomDatabaseClass customDatabaseClass) {
        this.mActivity = activity;
        this.modelNotes = modelNotes;
        this.customDatabaseClass = customDatabaseClass;
    }

    @Override
    public AdapterNoteCreate.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_create_notes, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(AdapterNoteCreate.ViewHolder viewHolder, final int position) {
        // Text is filled only when the list exists. The listeners below are attached either way.
        if (modelNotes != null) {
            ModelNote modelNote = modelNotes.get(position);
            viewHolder.tv_noteTitle.setText(modelNote.getTitle());
            viewHolder.tv_noteDes.setText(modelNote.getText());
        }
        viewHolder.ll_notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mActivity, ScreenNote.class);
                intent.putExtra("type", "details");
                // The position is read at tap time through getAdapterPosition, not taken from the
                // bound position, so rows that shifted after a deletion still open their own note.
                intent.putExtra("id", modelNotes.get(viewHolder.getAdapterPosition()).getId());
                mActivity.startActivity(intent);
            }
        });
        viewHolder.ll_notes.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                deleteNoteData(viewHolder.getAdapterPosition());
                // Returning true consumes the long press, so the ordinary click does not also
                // fire.
                return true;
            }
        });
    }

    /**
     * Only the yes button acts, while no or cancelling closes the dialog and keeps the note. The
     * position is fixed when the dialog is built.
     */
    public void deleteNoteData(final int position) {
        new AlertDialog.Builder(mActivity).setMessage(R.string.delete_notes).setTitle(R.string.app_name).setCancelable(true).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                refreshItemList(position);
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    @Override
    public int getItemCount() {
        return modelNotes.size();
    }

    /**
     * The note is deleted from the database first, then from the list, then the adapter is
     * notified, so the RecyclerView removes exactly the row that left modelNotes. Example:
     * deleting position 1 of three notes leaves two, and the old third row slides up. If any step
     * throws, the exception is printed and the later steps are skipped.
     */
    public void refreshItemList(int position) {
        try {
            customDatabaseClass.deleteNote(modelNotes.get(position));
            modelNotes.remove(position);
            notifyItemRemoved(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_noteTitle;
        TextView tv_noteDes;
        LinearLayout ll_notes;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_noteTitle = itemView.findViewById(R.id.tv_noteTitle);
            tv_noteDes = itemView.findViewById(R.id.tv_noteDesc);
            ll_notes = itemView.findViewById(R.id.ll_notes);

        }
    }
}
