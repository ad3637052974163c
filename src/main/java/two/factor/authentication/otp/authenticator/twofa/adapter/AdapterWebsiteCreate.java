/*
 * Lists saved websites as RecyclerView rows showing the name, its first letter as a text badge, a
 * description and a date formatted by ManagerWebsiteDate. A tap opens ScreenWebsite in "details"
 * mode with the website's id. A long press opens a yes/no AlertDialog, and on yes refreshAdapter
 * deletes the entry through CustomDatabaseClass, removes it from the shared list and animates the
 * row away. The list given to the constructor is the one changed here.
 */
package two.factor.authentication.otp.authenticator.twofa.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import two.factor.authentication.otp.authenticator.twofa.Databse.CustomDatabaseClass;
import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenWebsite;
import two.factor.authentication.otp.authenticator.twofa.model.ModelWebsite;
import two.factor.authentication.otp.authenticator.twofa.utils.ManagerWebsiteDate;

public class AdapterWebsiteCreate extends RecyclerView.Adapter<AdapterWebsiteCreate.ViewHolder> {
    Activity mActivity;
    /**
     * Shared with the caller and changed in place by refreshAdapter.
     */
    List<ModelWebsite> modelWebsites;
    CustomDatabaseClass customDatabaseClass;

    public AdapterWebsiteCreate(Activity activity, List<ModelWebsite> modelWebsites, CustomDatabaseClass customDatabaseClass) {
        this.mActivity = activity;
        this.modelWebsites = modelWebsites;
        this.customDatabaseClass = customDatabaseClass;
    }

    @Override
    public AdapterWebsiteCreate.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_create_website, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final ModelWebsite modelWebsite = modelWebsites.get(position);
        // charAt(0) needs a non-empty name. For a name of "Bank", the badge shows "B".
        final char firstChar = modelWebsite.getName().charAt(0);
        viewHolder.tv_imageTxt.setText(String.valueOf(firstChar));
        viewHolder.tv_websiteName.setText(modelWebsite.getName());
        viewHolder.tv_description.setText(modelWebsite.getDescription());
        viewHolder.tv_websiteDate.setText(ManagerWebsiteDate.getFormattedDate(modelWebsite.getDate()));
        viewHolder.rl_websites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, ScreenWebsite.class);
                intent.putExtra("type", "details");
                // Unlike the long press, the tap uses the ModelWebsite captured at bind time, so
                // the id is that of the entry shown when the row was last bound.
                intent.putExtra("id", modelWebsite.getId());
                mActivity.startActivity(intent);
            }
        });
        viewHolder.rl_websites.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The long press reads the current adapter position, so deletion targets the row's
                // present place after earlier removals. Returning true consumes the event so no
                // click follows.
                DeleteWebsite(viewHolder.getAdapterPosition());
                return true;
            }
        });

    }

    /**
     * The database delete comes first, then the list removal and notifyItemRemoved, keeping
     * modelWebsites and the shown rows in step. Example: removing position 0 of two entries leaves
     * one row. If any step throws, the exception is printed and the remaining steps are skipped.
     */
    public void refreshAdapter(int position) {
        try {
            customDatabaseClass.deleteWebsite(modelWebsites.get(position));
            modelWebsites.remove(position);
            notifyItemRemoved(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the yes button deletes, while no, back or a tap outside just closes the dialog. The
     * position is fixed when the dialog is built.
     */
    public void DeleteWebsite(final int position) {
        new AlertDialog.Builder(mActivity).setMessage(R.string.delete_website).setTitle(R.string.app_name).setCancelable(true).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                refreshAdapter(position);
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    @Override
    public int getItemCount() {
        return modelWebsites.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_websiteName;
        TextView tv_description;
        TextView tv_imageTxt;
        TextView tv_websiteDate;
        RelativeLayout rl_websites;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_websiteName = itemView.findViewById(R.id.tv_websiteName);
            tv_description = itemView.findViewById(R.id.tv_description);
            tv_imageTxt = itemView.findViewById(R.id.tv_imageTxt);
            tv_websiteDate = itemView.findViewById(R.id.tv_websiteDate);
            rl_websites = itemView.findViewById(R.id.rl_website);

        }
    }
}
