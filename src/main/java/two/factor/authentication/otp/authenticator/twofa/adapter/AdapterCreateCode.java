/*
 * Binds the tokens of a database cursor to rows of the token list and sends each row's actions
 * (share, delete, hide, copy, next HOTP code) to the EventTokenChange callback. Binding, item ids
 * and getTokenCursor all translate a shown position to a cursor position through cursorPosition
 * and displayOrder. A drag builds displayOrder from the identity order and reorders it in memory,
 * saveNewTokenSortOrder writes that order back as sortOrder, and the next CursorSwap drops it. App
 * icons load through a Picasso instance that has an extra request handler.
 */
package two.factor.authentication.otp.authenticator.twofa.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import nl.qbusict.cupboard.CupboardFactory;

import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.customToast.SnToast;
import two.factor.authentication.otp.authenticator.twofa.customToast.Type;
import two.factor.authentication.otp.authenticator.twofa.listeners.EventTokenChange;
import two.factor.authentication.otp.authenticator.twofa.listeners.EventTokenCreateAction;
import two.factor.authentication.otp.authenticator.twofa.listeners.TokenDeleteBackup;
import two.factor.authentication.otp.authenticator.twofa.utils.CodeAppIconRequestHandler;
import two.factor.authentication.otp.authenticator.twofa.utils.Token;

/**
 * Rows of the token list. Each row is a Token read from the cursor; its actions go back to the
 * list screen through EventTokenChange. While a row is dragged the display order is kept here and
 * only written as sortOrder when the drag ends.
 */
public class AdapterCreateCode extends AdapterCodeCursor<CodeCreateView> implements EventTokenCreateAction {

    private final Activity activity;
    private final EventTokenChange eventTokenChange;
    private final TokenDeleteBackup tokenDeleteBackup;
    private final Picasso picasso;
    /**
     * One set for the adapter's lifetime, passed to every row holder on each bind, so its entries
     * outlive single rows; TreeSet keeps the Long values sorted.
     */
    private final TreeSet<Long> appIconErrorSet = new TreeSet<>();
    // Display position -> cursor position; null while the cursor order is shown as is.
    private List<Integer> displayOrder;

    public AdapterCreateCode(Activity activity, EventTokenChange eventTokenChange, Cursor cursor, TokenDeleteBackup tokenDeleteBackup) {
        super(activity, cursor);
        this.activity = activity;
        this.eventTokenChange = eventTokenChange;
        this.tokenDeleteBackup = tokenDeleteBackup;
        // Built per adapter so the extra handler, created with this activity, serves the icon
        // requests of the rows; Picasso's built-in handlers stay in place next to it.
        this.picasso = new Picasso.Builder(activity)
                .addRequestHandler(new CodeAppIconRequestHandler(activity))
                .build();
    }

    @NonNull
    @Override
    public CodeCreateView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; passing parent
        // still lets the XML layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_token_generate, parent, false);
        return new CodeCreateView(view);
    }

    @Override
    public void onBindViewHolder(CodeCreateView holder, int position) {
        // The shown position is translated before the base class uses it, so a dragged row shows
        // the token that now sits in that slot.
        super.onBindViewHolder(holder, cursorPosition(position));
    }

    @Override
    public void onBindViewHolder(CodeCreateView holder, Cursor cursor) {
        // Cupboard maps the cursor's current row into a new Token, so each bind works on its own
        // object, not one shared with other rows.
        Token token = CupboardFactory.cupboard().withCursor(cursor).get(Token.class);
        holder.showBindData(token, this, picasso, appIconErrorSet, eventTokenChange);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the token, not the slot: after moving row 0 to 2, position 2 reports the id
        // of the token at cursor row 0.
        return super.getItemId(cursorPosition(position));
    }

    /**
     * A new cursor already carries the saved order, so the drag order is dropped.
     */
    @Override
    public Cursor CursorSwap(Cursor newCursor) {
        // Cleared before the swap, so the rows of the new cursor are bound in its own order.
        displayOrder = null;
        return super.CursorSwap(newCursor);
    }

    private int cursorPosition(int position) {
        // Positions past the list built at drag start, or any position with no drag, map to
        // themselves; with displayOrder [1, 2, 0], position 2 maps to cursor row 0.
        return displayOrder == null || position >= displayOrder.size() ? position : displayOrder.get(position);
    }

    public int getTokenItem() {
        // Same count as the cursor's rows, since displayOrder only reorders them and never adds or
        // drops one.
        return getItemCount();
    }

    /**
     * The token shown at a list position, or null when there is none.
     */
    public Token getTokenCursor(int position) {
        Cursor cursor = getTokenCursor();
        // A negative position, no cursor, or a position beyond the cursor's rows (moveToPosition
        // false) all give null.
        if (cursor == null || position < 0 || !cursor.moveToPosition(cursorPosition(position)))
            return null;
        return CupboardFactory.cupboard().withCursor(cursor).get(Token.class);
    }

    public void tokenReorderItem(int from, int to) {
        if (displayOrder == null) {
            // On the first move after a swap, starts from the identity order 0..n-1 of the current
            // item count.
            displayOrder = new ArrayList<>();
            for (int i = 0; i < getItemCount(); i++)
                displayOrder.add(i);
        }
        // remove then add moves one entry: [0, 1, 2, 3] with from 0 and to 2 becomes [1, 2, 0, 3].
        displayOrder.add(to, displayOrder.remove(from));
        // Animates the move without rebinding; the rows already match the list just changed.
        notifyItemMoved(from, to);
    }

    /**
     * Saves the shown order as each token's sortOrder and returns the last order written.
     */
    public int saveNewTokenSortOrder() {
        List<Token> tokens = new ArrayList<>();
        // Every shown token is read through the display mapping into a list first; the second loop
        // then works only on that list.
        for (int i = 0; i < getItemCount(); i++)
            tokens.add(getTokenCursor(i));
        // Pre-increment from -1 numbers tokens 0, 1, 2 and so on; three tokens make the method
        // return 2, none make it return -1.
        int order = -1;
        for (Token token : tokens) {
            token.setSortOrder(++order);
            eventTokenChange.tokenSaved(token);
        }
        return order;
    }

    @Override
    public void share(Context context, Token token, int position) {
        eventTokenChange.tokenShare(token);
    }

    @Override
    public void confirmDelete(Context context, Token token, int position) {
        // Built on the adapter's activity, not on the context argument, which is only used for the
        // backup call.
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_token);
        // getWindow can be null, so the transparent background, which lets the layout's own shape
        // show, is set only when a window exists.
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.findViewById(R.id.linYes).setOnClickListener(v -> {
            // Delete is passed on before tokenBackup runs, then the dialog closes; No only closes
            // it.
            eventTokenChange.tokenDelete(token);
            tokenDeleteBackup.tokenBackup(context);
            dialog.dismiss();
        });
        dialog.findViewById(R.id.linNo).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void setHiddenState(Token token, int position, boolean hidden) {
        // Persisted through the same tokenSaved path that reordering and the HOTP counter use.
        token.setHidden(hidden);
        eventTokenChange.tokenSaved(token);
    }

    @Override
    public void copyToClipboard(Token token, int position) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label becomes the clip's description and the current code its text.
        clipboard.setPrimaryClip(ClipData.newPlainText(token.getLabel(), token.getCode()));
        // build() also shows the toast; cancelable true picks the short duration.
        new SnToast.Builder().context(activity)
                .type(Type.SUCCESS)
                .cancelable(true)
                .message("Code Copied")
                .gravity(Gravity.BOTTOM).build();
    }

    /**
     * Moves the counter on and saves it, so the next code survives a restart.
     */
    @Override
    public void onNewHOTPRequested(Token token) {
        token.increaseCounter();
        eventTokenChange.tokenSaved(token);
    }
}
