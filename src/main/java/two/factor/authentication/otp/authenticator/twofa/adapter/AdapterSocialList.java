/*
 * Shows a list of services, each held as a list of strings where index 0 is the heading, 1 the
 * logo URL and 2 the website text. Binding loads the logo with Picasso and fills the text fields.
 * It also wires a tap that logs an analytics event through MainApplication and opens
 * ScreenAppGuide with the heading. filter swaps in a new set of rows and redraws the whole list.
 */
package two.factor.authentication.otp.authenticator.twofa.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.adsMain.MainApplication;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenAppGuide;

public class AdapterSocialList extends RecyclerView.Adapter<AdapterSocialList.SocialListViewHolder> {
    Activity mActivity;
    /**
     * Each inner list needs at least three entries, since binding reads indices 0 to 2.
     */
    ArrayList<ArrayList<String>> listArrayList;

    public AdapterSocialList(Activity activity, ArrayList<ArrayList<String>> arrayLists) {
        this.mActivity = activity;
        this.listArrayList = arrayLists;
    }

    @Override
    public SocialListViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new SocialListViewHolder(mActivity.getLayoutInflater().inflate(R.layout.item_list_social_main, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(SocialListViewHolder holder, final int position) {

        holder.ll_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The event name embeds the heading. For example, a heading of "Mail" logs
                // "SocialList_Mail_clicked".
                MainApplication.getInstance().clickLogFirebaseEvent("19",getClass().getSimpleName(),"SocialList_"+listArrayList.get(position).get(0)+"_clicked");
                Intent intent = new Intent(mActivity, ScreenAppGuide.class);
                intent.putExtra("heading", listArrayList.get(position).get(0));
                mActivity.startActivity(intent);
            }
        });
        // An empty or missing URL skips the Picasso load and hides the logo instead.
        if (!TextUtils.isEmpty(listArrayList.get(position).get(1))) {
            holder.iv_logo.setVisibility(View.VISIBLE);
            Picasso.get().load(listArrayList.get(position).get(1)).into(holder.iv_logo);
        } else {
            holder.iv_logo.setVisibility(View.GONE);
        }
        // Empty or null headings and website texts are set to blank text, which clears whatever a
        // recycled row showed before.
        if (TextUtils.isEmpty(listArrayList.get(position).get(0))) {
            holder.tv_heading.setText("");
        } else {
            holder.tv_heading.setText(listArrayList.get(position).get(0));
        }
        if (TextUtils.isEmpty(listArrayList.get(position).get(2))) {
            holder.tv_website.setText("");
        } else {
            holder.tv_website.setText(listArrayList.get(position).get(2));
        }

    }

    /**
     * Copies the given rows into a fresh list instead of keeping the caller's, so later changes to
     * the argument do not reach the adapter. notifyDataSetChanged redraws every row because no
     * per-item changes are tracked.
     */
    public void filter(ArrayList<ArrayList<String>> arrayList) {
        listArrayList = new ArrayList<>();
        this.listArrayList.addAll(arrayList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return listArrayList.size();
    }

    public class SocialListViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_logo;
        TextView tv_heading, tv_website;
        LinearLayout ll_main;

        public SocialListViewHolder(View view) {
            super(view);
            iv_logo = view.findViewById(R.id.iv_logo);
            tv_heading = view.findViewById(R.id.tv_heading);
            tv_website = view.findViewById(R.id.tv_website);
            ll_main = view.findViewById(R.id.ll_main);

        }
    }
}
