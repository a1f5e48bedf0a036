/*
 * Shows a full-screen tutorial dialog with no title bar and a transparent window background,
 * holding one text and one image whose resource ids come from the arguments. A tap on the
 * background layout or outside the dialog closes it.
 */
package com.sydador.tourism.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydador.tourism.R;

public class ScratchTutorialFragment extends DialogFragment {

    public final String TAG = "ScratchTutorialFragment";

    public  static final String EXTRA_TEXT = "text";
    public  static final String EXTRA_RES_ID = "resId";

    /**
     * Both values must be valid resource ids: a string id and a drawable id. onCreateDialog reads
     * them back under the same EXTRA keys.
     */
    public static ScratchTutorialFragment newInstance(int stringId, int resId) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TEXT, stringId);
        args.putInt(EXTRA_RES_ID, resId);
        ScratchTutorialFragment fragment = new ScratchTutorialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_tutorial);
        // Makes the window background transparent, so only the layout's own background shows
        // around its content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        RelativeLayout linearLayout = (RelativeLayout)dialog.findViewById(R.id.tutorial_dialog_background);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getDialog() != null) {
                    getDialog().dismiss();
                }
                // Dismissing the fragment as well as the dialog removes the DialogFragment from
                // its manager, not only the visible window.
                ScratchTutorialFragment.this.dismiss();
            }
        });
        TextView text = (TextView) dialog.findViewById(R.id.tutorial_dialog_text);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.tutorial_dialog_imageView);
        // setText(int) treats the value as a string resource id, not as a number to print.
        text.setText(getArguments().getInt(EXTRA_TEXT));
        imageView.setImageResource(getArguments().getInt(EXTRA_RES_ID));
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // safety check
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The size is applied in onStart, after super.onStart, so MATCH_PARENT in both
            // directions takes effect on the window being shown.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
