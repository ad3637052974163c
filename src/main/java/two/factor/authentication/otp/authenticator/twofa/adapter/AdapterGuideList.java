/*
 * Lists the steps of a guide as expandable rows, each showing its 1-based number, an optional
 * title and subtitle, and an optional image loaded with Picasso. Tapping the row header toggles
 * the expandable part and rotates the arrow icon. Tapping the image opens it full screen in a
 * zoomable dialog. The base ExpandableRecyclerView adapter needs the layout manager passed to its
 * constructor.
 */
package two.factor.authentication.otp.authenticator.twofa.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.chrisbanes.photoview.PhotoView;
import com.hendraanggrian.recyclerview.widget.ExpandableItem;
import com.hendraanggrian.recyclerview.widget.ExpandableRecyclerView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.model.ModelStepsItem;

public class AdapterGuideList extends ExpandableRecyclerView.Adapter<AdapterGuideList.SocialViewHolder> {

    Activity mactivity;
    ArrayList<ModelStepsItem> modelStepsItems;

    public AdapterGuideList(LinearLayoutManager layoutManager, Activity mactivity, ArrayList<ModelStepsItem> modelStepsItems) {
        super(layoutManager);
        this.mactivity = mactivity;
        this.modelStepsItems = modelStepsItems;
    }

    @Override
    public SocialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mactivity.getLayoutInflater().inflate(R.layout.item_list_guide_main, parent, false);
        return new SocialViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SocialViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Positions are shown counted from 1, so the first step reads 1.
        holder.tv_position.setText(String.valueOf(position + 1));
        // A null or empty title hides the view, and visibility is set in both branches because
        // recycled holders keep the state of their previous row.
        if (TextUtils.isEmpty(modelStepsItems.get(position).getStep_title())) {
            holder.tv_stepTitle.setVisibility(View.GONE);
        } else {
            holder.tv_stepTitle.setVisibility(View.VISIBLE);
            holder.tv_stepTitle.setText(modelStepsItems.get(position).getStep_title());
        }

        if (TextUtils.isEmpty(modelStepsItems.get(position).getSub_title())) {
            holder.tv_subTitle.setVisibility(View.GONE);
        } else {
            holder.tv_subTitle.setVisibility(View.VISIBLE);
            holder.tv_subTitle.setText(modelStepsItems.get(position).getSub_title());
        }

        // Any exception while checking or loading the image, such as a null image value, hides the
        // image area and logs the stack trace instead of failing the bind.
        try {
            if (!(modelStepsItems.get(position).getImages() == null && modelStepsItems.get(position).getImages().equals(""))) {
                holder.rl_guide.setVisibility(View.VISIBLE);
                Picasso.get().load(modelStepsItems.get(position).getImages()).into(holder.iv_guide);
            } else {
                holder.rl_guide.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            holder.rl_guide.setVisibility(View.GONE);
            e.printStackTrace();
        }


        // A new listener is set on each bind and captures this bind's position, so the dialog
        // loads the image of the step that was bound here.
        holder.iv_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog guideDialog = new Dialog(mactivity, R.style.FullScreenDialog);
                guideDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                guideDialog.setContentView(R.layout.dailog_guide_img);
                // The transparent background lets the dialog's own layout define what surrounds
                // the image.
                guideDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                guideDialog.setCancelable(true);

                ImageView imgClose = guideDialog.findViewById(R.id.imgClose);
                PhotoView photoView = guideDialog.findViewById(R.id.photoView);

                // PhotoView gives the full-screen copy pinch zoom, and the image is loaded again
                // from the same source.
                Picasso.get().load(modelStepsItems.get(position).getImages()).into(photoView);

                imgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guideDialog.dismiss();
                    }
                });

                guideDialog.show();
            }
        });

        holder.rl_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow's rotation doubles as the expanded flag: at 180 degrees a tap hides
                // the row and turns the arrow back to 0, and otherwise the row is shown and the
                // arrow turns to 180.
                if (holder.iv_expand.getRotation() == 180) {
                    holder.iv_expand.setRotation(0);
                    holder.row.hide();
                } else {
                    holder.iv_expand.setRotation(180);
                    holder.row.show();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return modelStepsItems.size();
    }

    /**
     * Looks up each row view once at creation, so each bind only sets values.
     */
    public class SocialViewHolder extends RecyclerView.ViewHolder {

        ExpandableItem row;
        ImageView iv_guide, iv_expand;
        RelativeLayout rl_main, rl_guide;
        TextView tv_stepTitle, tv_position, tv_subTitle;

        public SocialViewHolder(View itemView) {
            super(itemView);
            row = itemView.findViewById(R.id.row);
            iv_expand = itemView.findViewById(R.id.iv_expand);
            iv_guide = itemView.findViewById(R.id.iv_guide);
            rl_main = itemView.findViewById(R.id.ll_main);
            rl_guide = itemView.findViewById(R.id.rl_guide);
            tv_stepTitle = itemView.findViewById(R.id.tv_stepTitle);
            tv_position = itemView.findViewById(R.id.tv_position);
            tv_subTitle = itemView.findViewById(R.id.tv_subTitle);
        }
    }
}
