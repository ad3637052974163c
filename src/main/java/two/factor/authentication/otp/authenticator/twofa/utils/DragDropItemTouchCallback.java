/*
 * Connects RecyclerView's ItemTouchHelper to a ReorderListener. Vertical drags and horizontal
 * swipes are enabled, and each onMove step is passed on at once. The first source and last target
 * of a drag are kept in dragFrom and dragTo until clearView reports them together. Both fields go
 * back to -1 after every clearView, so each gesture starts fresh.
 */
package two.factor.authentication.otp.authenticator.twofa.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Long-press drag reorders the token list and a sideways swipe hides a token. A drag reports
 * every step, then once at the end its first and last positions.
 */
public class DragDropItemTouchCallback extends ItemTouchHelper.Callback {

    public interface ReorderListener {
        void onItemMove(int from, int to);

        void onItemMoveComplete(int from, int to);

        void onItemMoveStarted(int position);

        void onItemDismiss(int position);
    }

    private final ReorderListener reorderListener;
    /**
     * -1 means that no drag step has happened in the current gesture yet.
     */
    private int dragFrom = -1;
    private int dragTo = -1;

    public DragDropItemTouchCallback(ReorderListener reorderListener) {
        this.reorderListener = reorderListener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source,
                          @NonNull RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        // Only the first step records the start. A drag from row 2 through 3 to 4 therefore ends
        // with onItemMoveComplete(2, 4), not (3, 4).
        if (dragFrom == -1)
            dragFrom = from;
        dragTo = to;
        reorderListener.onItemMove(from, to);
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null)
            reorderListener.onItemMoveStarted(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // A swipe, or a long press released without moving, leaves dragFrom at -1, so no
        // completion is reported for it.
        if (dragFrom != -1)
            reorderListener.onItemMoveComplete(dragFrom, dragTo);
        dragFrom = dragTo = -1;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        reorderListener.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
