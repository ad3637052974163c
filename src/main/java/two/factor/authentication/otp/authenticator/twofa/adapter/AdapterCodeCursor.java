/*
 * Backs a RecyclerView with a database Cursor: the item count, the stable ids and the binding all
 * read the current cursor, and subclasses implement onBindViewHolder(holder, cursor) for a row the
 * adapter has already moved to. The public mdatavalid flag is shared by the constructor, by cursor
 * swaps and by the inner observer, and each read path checks it first.
 */
package two.factor.authentication.otp.authenticator.twofa.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AdapterCodeCursor<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final AdapterCodeCursor<VH>.DataSetObserverNotifying dataSetObserverNotifying;
    private final Context context;
    public boolean mdatavalid;
    private Cursor tokenCursor;
    private int rowIdColumn;

    public AdapterCodeCursor(Context context, Cursor cursor) {
        this.context = context;
        this.tokenCursor = cursor;
        boolean valid = this.tokenCursor != null;
        this.mdatavalid = valid;
        // getColumnIndex gives -1 if the cursor has no _id column, whereas a swap uses
        // getColumnIndexOrThrow and throws.
        this.rowIdColumn = valid ? cursor.getColumnIndex("_id") : -1;
        this.dataSetObserverNotifying = new DataSetObserverNotifying();
        if (this.tokenCursor != null) {
            this.tokenCursor.registerDataSetObserver(this.dataSetObserverNotifying);
        }

    }

    public int getItemCount() {
        // Reports 0 while the cursor is null or invalidated, so the list shows as empty.
        return this.mdatavalid && this.tokenCursor != null ? this.tokenCursor.getCount() : 0;
    }

    public abstract void onBindViewHolder(VH holder, Cursor cursor);

    public long getItemId(int i) {
        if (this.mdatavalid && this.tokenCursor != null) {
            // A position the cursor cannot reach yields id 0 rather than an exception.
            return this.tokenCursor.moveToPosition(i) ? this.tokenCursor.getLong(this.rowIdColumn) : 0L;
        } else {
            return 0L;
        }
    }

    public void setHasStableIds(boolean hasStableIds) {
        // The argument is ignored and stable ids stay on, so items are keyed by the _id values
        // from getItemId.
        super.setHasStableIds(true);
    }

    public void onBindViewHolder(VH holder, int position) {
        if (!this.mdatavalid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        } else if (!this.tokenCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        } else {
            // The cursor now sits on this row, so the subclass reads columns directly, and the
            // cursor is left on this row afterwards.
            this.onBindViewHolder(holder, this.tokenCursor);
        }
    }

    public void changeCursor(Cursor cursor) {
        // Closes the replaced cursor; a null return, when the same cursor is passed again, keeps
        // the live one open.
        Cursor old = this.CursorSwap(cursor);
        if (old != null) {
            old.close();
        }

    }

    public Cursor CursorSwap(Cursor newCursor) {
        // For example, swapping cursor A for B unregisters the observer from A, registers it on B,
        // looks up B's _id column, refreshes the list and returns A unclosed for the caller to
        // handle.
        if (newCursor == this.tokenCursor) {
            return null;
        } else {
            Cursor oldCursor = this.tokenCursor;
            if (oldCursor != null && this.dataSetObserverNotifying != null) {
                oldCursor.unregisterDataSetObserver(this.dataSetObserverNotifying);
            }

            this.tokenCursor = newCursor;
            if (this.tokenCursor != null) {
                if (this.dataSetObserverNotifying != null) {
                    this.tokenCursor.registerDataSetObserver(this.dataSetObserverNotifying);
                }

                this.rowIdColumn = newCursor.getColumnIndexOrThrow("_id");
                this.mdatavalid = true;
                this.notifyDataSetChanged();
            } else {
                this.rowIdColumn = -1;
                this.mdatavalid = false;
                this.notifyDataSetChanged();
            }

            return oldCursor;
        }
    }

    public Context getContext() {
        return this.context;
    }

    public Cursor getTokenCursor() {
        return this.tokenCursor;
    }

    public class DataSetObserverNotifying extends DataSetObserver {
        private DataSetObserverNotifying() {
        }

        public void onChanged() {
            super.onChanged();
            // Runs when the cursor's data changes, so the adapter becomes valid again and redraws
            // every row.
            AdapterCodeCursor.this.mdatavalid = true;
            AdapterCodeCursor.this.notifyDataSetChanged();
        }

        public void onInvalidated() {
            super.onInvalidated();
            AdapterCodeCursor.this.mdatavalid = false;
            AdapterCodeCursor.this.notifyDataSetChanged();
        }
    }
}
