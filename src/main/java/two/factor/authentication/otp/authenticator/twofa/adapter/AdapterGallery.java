/*
 * Shows a list of image Uris, loading each one into its row's ImageView with Glide, and reports
 * row taps to an optional listener set through setClickListener.
 */
package two.factor.authentication.otp.authenticator.twofa.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import two.factor.authentication.otp.authenticator.twofa.R;

public class AdapterGallery extends RecyclerView.Adapter<AdapterGallery.LanguageViewHolder> {

    ItemClickListener clickListener;
    Activity mactivity;
    ArrayList<Uri> uriArrayList;

    public AdapterGallery(Activity mactivity, ArrayList<Uri> uriArrayList) {
        this.mactivity = mactivity;
        this.uriArrayList = uriArrayList;
    }

    @NonNull
    @Override
    public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LanguageViewHolder(mactivity.getLayoutInflater().inflate(R.layout.item_list_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {
        // Glide is given the application context rather than the activity, so the loads are not
        // tied to the activity's lifecycle.
        Glide.with(mactivity.getApplicationContext()).load(uriArrayList.get(position)).into(holder.imgGallery);
    }

    @Override
    public int getItemCount() {
        return uriArrayList.size();
    }


    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imgGallery;

        public LanguageViewHolder(@NonNull View itemView) {
            super(itemView);
            this.imgGallery = itemView.findViewById(R.id.imgGallery);
            // The holder itself handles clicks, so each row view gets one listener when it is
            // created rather than on every bind.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a row is being
                // removed, and the listener receives that value as it is.
                clickListener.onClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Callback for row taps, given the tapped view and its adapter position.
     */
    public interface ItemClickListener {
        void onClick(View view, int position);
    }
}
