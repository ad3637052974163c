/*
 * Lists website entries from CustomDatabaseClass.getAll in a single-column RecyclerView, with an
 * empty-state layout when there are none. onCreateView creates the database helper and calls
 * clickListener. That method does a first load to set the "Login" preference and the empty layout,
 * then configures the list and the add button. onResume calls getWebsiteFromDatabase, which
 * reloads the entries and attaches a new adapter but leaves the preference alone. The add button
 * logs a click event and starts ScreenWebsite with a "create" type extra.
 */
package two.factor.authentication.otp.authenticator.twofa.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import two.factor.authentication.otp.authenticator.twofa.Databse.CustomDatabaseClass;
import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.adapter.AdapterWebsiteCreate;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdPrefClass;
import two.factor.authentication.otp.authenticator.twofa.adsMain.MainApplication;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenWebsite;
import two.factor.authentication.otp.authenticator.twofa.model.ModelWebsite;

public class FragmentWebsite extends Fragment {

    RelativeLayout rl_add_website,rl_no_website;
    RecyclerView rv_website;
    List<ModelWebsite> modelWebsiteList = new ArrayList();

    CustomDatabaseClass customDatabaseClass;
    AdapterWebsiteCreate adapter;

    AdPrefClass adPrefClass;



    /**
     * Same pattern as FragmentNotes.init: the receiver is unused, and a new instance with an empty
     * arguments bundle is returned.
     */
    public FragmentWebsite initWebsite() {
        FragmentWebsite fragment = new FragmentWebsite();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    } // end of method


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_website, container, false);
        adPrefClass = new AdPrefClass(getContext());

        rl_add_website = view.findViewById(R.id.rl_add_website);
        rv_website = view.findViewById(R.id.rv_website);
        rl_no_website = view.findViewById(R.id.rl_no_website);
        // Created before clickListener because both it and getWebsiteFromDatabase read this field.
        customDatabaseClass = new CustomDatabaseClass(getActivity());
        clickListener();

        return view;
    }

    private void getWebsiteFromDatabase() {
        // Cleared and then replaced by the list from getAll, so only the previous list object is
        // emptied.
        modelWebsiteList.clear();
        modelWebsiteList = customDatabaseClass.getAll();
        if (modelWebsiteList.size() == 0) {
            rl_no_website.setVisibility(View.VISIBLE);
        } else {
            rl_no_website.setVisibility(View.GONE);
        }
        // A fresh adapter is attached on each load; none is attached before the first onResume.
        adapter = new AdapterWebsiteCreate(getActivity(), modelWebsiteList, customDatabaseClass);
        rv_website.setAdapter(adapter);
    } // end of method

    public void openWebsiteScreen() {
        Intent intent = new Intent(getActivity(), ScreenWebsite.class);
        intent.putExtra("type", "create");
        startActivity(intent);
    } // end of method

    private void clickListener() {
            // Runs once per view creation. FragmentNotes writes the same "Login" key from its note
            // count, so the stored value follows whichever fragment loaded last.
            modelWebsiteList = customDatabaseClass.getAll();
            if (modelWebsiteList.size() == 0) {
                adPrefClass.savedBooleanSharedPreferences("Login",false);
                rl_no_website.setVisibility(View.VISIBLE);
            } else {
                adPrefClass.savedBooleanSharedPreferences("Login",true);
                rl_no_website.setVisibility(View.GONE);
            }


            // A span count of 1 puts one entry per row, the same layout as a vertical list.
            GridLayoutManager manager = new GridLayoutManager(getActivity(), 1);
            rv_website.setLayoutManager(manager);
            rv_website.setHasFixedSize(true);
            rl_add_website.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainApplication.getInstance().clickLogFirebaseEvent("Click_1", getClass().getSimpleName(), getClass().getSimpleName() + "add_websiteBtnClick");
                    openWebsiteScreen();
                }
            });
        }



        @Override
        public void onResume () {
            super.onResume();

            // Reloads each time the fragment returns to the foreground, so entries saved while
            // another screen was in front appear without recreating the view.
            getWebsiteFromDatabase();
        }
}
