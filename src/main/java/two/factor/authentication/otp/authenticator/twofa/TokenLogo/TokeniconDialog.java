/*
 * Opens a full-screen dialog that lists every drawable resource whose name begins with "logo_" in
 * a searchable grid, hands the tapped icon to the listener set through ClickIt, and then closes.
 * onCreateView first builds the executor and the empty master list in findView, starts loading,
 * and then wires the adapter in initData. Loading reads resources by reflection off the UI thread
 * and passes icons in batches to updateUI. updateUI appends each batch to the master list on the
 * UI thread and refreshes the grid, reapplying any search text.
 */
package two.factor.authentication.otp.authenticator.twofa.TokenLogo;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdvConstant;

public class TokeniconDialog extends DialogFragment {

    RecyclerView rv_image_icon;
    ArrayList<TokenIconModel> fields_array_list;
    TokenIconAdapter edit_Images_Adapter;
    /**
     * Receives the chosen icon and is set through ClickIt; while it is null, taps leave the dialog
     * open.
     */
    RecyclerOnclick recyclerOnclick;
    EditText search_text;
    ImageView img_clear_txt;
    ImageView txtClose;
    ExecutorService executor;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogIcon);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dailog_icon_layout , container,false);
        findView(view);
        // imgGetDrawable runs on the executor and starts a further thread of its own for the
        // reflection work, so onCreateView returns without waiting for any icons.
        executor.execute(this::imgGetDrawable);
        // The one task still runs; the executor's thread then ends instead of idling for good.
        executor.shutdown();
        // The adapter built here exists before any batch arrives. updateUI posts its work to the
        // UI thread, which is busy with this call until it returns.
        initData();
        return  view;
    }

    private void initData() {
        rv_image_icon.setHasFixedSize(true);
        // Seven columns on a tablet, five otherwise.
        if (AdvConstant.isTablet(getActivity())){
            rv_image_icon.setLayoutManager(new GridLayoutManager(getActivity() , 7));
        }else {
            rv_image_icon.setLayoutManager(new GridLayoutManager(getActivity(),5));
        }

        edit_Images_Adapter = new TokenIconAdapter(getActivity() , fields_array_list);
        rv_image_icon.setAdapter(edit_Images_Adapter);
        edit_Images_Adapter.ClickIt(new TokenIconAdapter.RecyclerOnclick() {
            @Override
            public void ClickGuide(TokenIconModel tokenIconModel) {
                if (tokenIconModel != null) {
                    if (recyclerOnclick != null){
                        // The search box is cleared before dismissing.
                        recyclerOnclick.ClickGuide(tokenIconModel);
                        search_text.setText("");
                        dismiss();
                    }
                }
            }
        });

        search_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text filters the grid and shows the clear button. Empty text, whether
                // from the clear button or from deleting, hides that button, drops focus, hides
                // the keyboard and shows the full master list again.
                if (s != null && !s.equals("") && s.length() > 0) {
                    filter_txt(s.toString());
                    img_clear_txt.setVisibility(View.VISIBLE);
                } else {
                    img_clear_txt.setVisibility(View.GONE);

                    search_text.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(search_text.getWindowToken(), 0);
                    edit_Images_Adapter.filterList(fields_array_list);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        img_clear_txt.setOnClickListener(view->{
            search_text.setText("");
        });

        txtClose.setOnClickListener(view->{
            EditClose();
        });
    }

    private void EditClose() {
        search_text.setText("");
        dismiss();
    }

    private void findView(View view) {
        executor = Executors.newSingleThreadExecutor();
        fields_array_list = new ArrayList<>();
        rv_image_icon = view.findViewById(R.id.rv_image_icon);
        search_text = view.findViewById(R.id.search_text);
        img_clear_txt = view.findViewById(R.id.clear_text);
        txtClose = view.findViewById(R.id.close);
    }

    /**
     * Matches resource names by case-insensitive substring, so "MAIL" matches "logo_mail". It
     * walks a copy of the master list. If the master list is empty, the adapter keeps whatever it
     * already shows.
     */
    public void filter_txt(String text) {
        ArrayList<TokenIconModel> filteredList = new ArrayList<>();
        ArrayList<TokenIconModel> searchList = fields_array_list;
        if (searchList != null && !searchList.isEmpty()) {

            ArrayList<TokenIconModel> searchListMain = new ArrayList<>(fields_array_list);
            for (TokenIconModel item : searchListMain) {
                if (item.getImageName().toLowerCase().contains(text.toLowerCase())) {
                    filteredList.add(item);
                }
            }
            edit_Images_Adapter.filterList(filteredList);
        }
    }

    public  void imgGetDrawable(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<TokenIconModel>list = new ArrayList<>();
                // Scans the static fields of R.drawable, and field.getInt(null) reads each field's
                // resource id. A name shorter than five characters makes subSequence throw. That
                // exception, like any failure loading a drawable, is caught, and only that field
                // is skipped.
                for (Field field : R.drawable.class.getFields()) {
                    try {
                        if (Objects.equals(field.getName().subSequence(0, 5), "logo_")){
                            TokenIconModel model = new TokenIconModel();
                            model.setImageName(field.getName());
                            model.setDrawable(getResources().getDrawable(field.getInt(null), getActivity().getTheme()));
                            list.add(model);
                             // Each full batch of 20 is posted and a fresh list is started, so a
                             // batch already handed to the UI thread is never added to again. With
                             // 45 logos, updateUI receives 20, then 20, then the 5 left after the
                             // loop.
                             if (list.size() == 20) {
                                 TokeniconDialog.this.updateUI(list);
                                 list = new ArrayList<>();
                             }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                 if (!list.isEmpty()) {
                     TokeniconDialog.this.updateUI(list);
                 }
            }
        }).start();
    }

    private void updateUI(List<TokenIconModel> tokenIconModels) {
        // Batches that arrive after the dialog is detached are dropped.
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fields_array_list.addAll(tokenIconModels);
                    // While search text remains, the grown list is filtered again. Otherwise the
                    // adapter gets a copy, so a later search filter never shares the master list.
                    if (search_text.getText().length() > 0) {
                        filter_txt(search_text.getText().toString());
                    } else {
                        edit_Images_Adapter.filterList(new ArrayList<>(fields_array_list));
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // While this dialog is resumed, the host activity's window loses FLAG_SECURE, which
        // otherwise blocks screen capture of that window; onPause sets the flag again.
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void onPause() {
        super.onPause();
        requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    public void ClickIt(RecyclerOnclick recyclerOnclick){
        this.recyclerOnclick =  recyclerOnclick;
    }



    public interface RecyclerOnclick{
        void  ClickGuide(TokenIconModel tokenIconModel);

    }



}
