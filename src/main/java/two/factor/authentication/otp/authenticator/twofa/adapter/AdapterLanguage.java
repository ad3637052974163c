/*
 * Lists the language choices in a RecyclerView, one row per ModelLanguage with its name and icon,
 * and marks the chosen row with a check image. The chosen index is read from PrefUtils under the
 * key "pos" on every bind, falling back to ScreenLanguage.LanguageSelectPos, so the mark follows
 * whatever the screen stores there once the rows are rebound. Row taps go through
 * LanguageViewHolder to the ItemClickListener given to setClickListener, which also receives the
 * tapped row's views so it can change them directly.
 */
package two.factor.authentication.otp.authenticator.twofa.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenLanguage;
import two.factor.authentication.otp.authenticator.twofa.model.ModelLanguage;
import two.factor.authentication.otp.authenticator.twofa.utils.PrefUtils;

public class AdapterLanguage extends RecyclerView.Adapter<AdapterLanguage.LanguageViewHolder> {
    /**
     * Used only to get the layout inflater for new rows.
     */
    Activity mactivity;
    ItemClickListener clickListener;
    /**
     * Held by reference, so getItemCount and binding read the caller's list directly, and changes
     * to it show only after a notify call.
     */
    ArrayList<ModelLanguage> modelLanguages;

    public AdapterLanguage(Activity activity, ArrayList<ModelLanguage> modelLanguages) {
        this.mactivity = activity;
        this.modelLanguages = modelLanguages;
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new LanguageViewHolder(mactivity.getLayoutInflater().inflate(R.layout.item_list_language, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        holder.tv_language.setText(modelLanguages.get(position).getLanguageName());
        holder.iv_iconLang.setImageResource(modelLanguages.get(position).getLanguageIcon());

        // The stored index is compared with the list position, so reordering modelLanguages would
        // move the mark to another language. Example: a stored "pos" of 2 shows the check on the
        // third row and hides it on all others. INVISIBLE rather than GONE keeps the mark's space
        // in every row, so unselected rows keep the same layout.
        if (position == PrefUtils.getInstance().getInt("pos", ScreenLanguage.LanguageSelectPos)) {
            holder.iv_selectLang.setVisibility(View.VISIBLE);
        } else {
            holder.iv_selectLang.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return modelLanguages.size();
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tv_language;
        ImageView iv_iconLang, iv_selectLang;

        public LanguageViewHolder(View view) {
            super(view);

            tv_language = itemView.findViewById(R.id.tv_language);
            iv_iconLang = itemView.findViewById(R.id.iv_iconLang);
            iv_selectLang = itemView.findViewById(R.id.iv_selectLang);

            // The whole row is the tap target, and the holder itself handles the click.
            itemView.setOnClickListener(this);
        }

        public void onClick(View view) {
            int position = getAdapterPosition();
            // RecyclerView.NO_POSITION is reported while a row is being removed or before
            // layout. Such taps are dropped, as are taps made before a listener is set.
            if ((clickListener != null) && (position != RecyclerView.NO_POSITION)) {
                clickListener.onClick(view, getAdapterPosition(), iv_selectLang, tv_language, iv_iconLang);
            }
        }
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    /**
     * Callback for row taps. Besides the position, it gets the row's select mark, label and icon
     * views, so the receiver can update the tapped row without a rebind.
     */
    public interface ItemClickListener {
        void onClick(View view, int position, ImageView ivSelectLang, TextView tvLanguage, ImageView ivIconLang);
    }

}
