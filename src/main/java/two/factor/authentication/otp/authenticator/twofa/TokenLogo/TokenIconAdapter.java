/*
 * Shows a grid of icon images from a list of TokenIconModel and reports the tapped model to a
 * listener registered with ClickIt. filterList swaps in a new list and redraws. Because of that,
 * the click path checks the position against whichever list is current at tap time.
 */
package two.factor.authentication.otp.authenticator.twofa.TokenLogo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import two.factor.authentication.otp.authenticator.twofa.R;

public class TokenIconAdapter extends RecyclerView.Adapter<TokenIconAdapter.ViewHolder> {

    RecyclerOnclick recyclerOnclick;
    ArrayList<TokenIconModel> tokenIconModelArrayList;
    Context context;


    /**
     * Keeps the given reference rather than copying it, so later changes to that list appear after
     * the next redraw.
     */
    public  void filterList(ArrayList<TokenIconModel> tokenIconModelArrayList){
        this.tokenIconModelArrayList = tokenIconModelArrayList;
        notifyDataSetChanged();
    }

    public TokenIconAdapter(Context context , ArrayList<TokenIconModel> tokenIconModelArrayList) {
        this.context = context;
        this.tokenIconModelArrayList = tokenIconModelArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_icon_token,parent,false));

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        if (tokenIconModelArrayList != null){
            if (position >= 0 && position < tokenIconModelArrayList.size()){
                 try {
                     // Glide loads the model's Drawable into the cell asynchronously. Any
                     // exception while starting the load is ignored, and the cell keeps its
                     // previous image.
                     Glide.with(context).asDrawable().load(tokenIconModelArrayList.get(position).getDrawable()).into(viewHolder.image_all);
                 }catch (Exception ignored){}

                viewHolder.image_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position at tap time, because the position passed to
                        // onBindViewHolder can be stale once the list changes. NO_POSITION means
                        // the item is no longer laid out in the adapter, and the tap is dropped.
                        int adapterPosition = viewHolder.getAdapterPosition();
                        if (adapterPosition != RecyclerView.NO_POSITION) {
                            BindViewHolderClick(viewHolder, adapterPosition);
                        }
                    }
                });
            }
        }

    }
    public void BindViewHolderClick(ViewHolder holder ,final int position){
        // Checks the range again against the current list, which filterList may have replaced
        // since binding. With no listener set, a tap does nothing.
        if (position >= 0 && position < tokenIconModelArrayList.size()){
            TokenIconModel  tokenIconModel = tokenIconModelArrayList.get(position);
            if (recyclerOnclick != null){
                recyclerOnclick.ClickGuide(tokenIconModel);
            }
        }

    }

    @Override
    public int getItemCount() {
        return tokenIconModelArrayList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView image_all;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image_all = itemView.findViewById(R.id.image_all);

        }
    }

    public void ClickIt(RecyclerOnclick recyclerOnclick){
        this.recyclerOnclick = recyclerOnclick;
    }


    public interface RecyclerOnclick{
        void  ClickGuide(TokenIconModel tokenIconModel);
    }
}
