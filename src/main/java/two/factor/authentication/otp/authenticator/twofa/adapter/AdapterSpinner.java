/*
 * Spinner adapter whose entries come from a string-array resource, shown with the
 * item_list_spinner layout and the font applied by NewFontUtil.
 */
package two.factor.authentication.otp.authenticator.twofa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.utils.NewFontUtil;

public class AdapterSpinner extends ArrayAdapter<String> {
    public AdapterSpinner(Context context, int resource_id) {
        super(context, R.layout.item_list_spinner, context.getResources().getStringArray(resource_id));
    }
    public View getView(int position, View view, ViewGroup parent) {
        // The cast relies on the item_list_spinner layout's root being a TextView. Only the closed
        // spinner's text gets the sub_color colour, while the drop-down rows keep the layout's own
        // colour.
        TextView textView = (TextView)super.getView(position, view, parent);
        textView.setTextColor(this.getContext().getResources().getColor(R.color.sub_color));
        NewFontUtil.setTypeface(textView);
        return textView;
    }

    public View getDropDownView(int position, View view, ViewGroup parent) {
        TextView textView = (TextView)super.getDropDownView(position, view, parent);
        NewFontUtil.setTypeface(textView);
        return textView;
    }
}
