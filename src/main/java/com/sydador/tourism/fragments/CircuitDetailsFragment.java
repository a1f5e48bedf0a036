/*
 * Shows one Circuit handed in through the fragment arguments. newInstance stores it as a
 * Parcelable under the key "circuit", and onCreate reads it back under that same key. onCreateView
 * then inflates the layout, and initializeFragment fills in the title. When the circuit asks for a
 * chosen colour, initializeFragment tints the card and its inner layout, then plays the slide-up
 * animation. hideContentView and showContentView animate detailsView, which is only assigned when
 * a circuit was found, so they need initializeFragment to have run with a non-null circuit.
 */
package com.sydador.tourism.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydador.tourism.R;
import com.sydador.tourism.model.vo.Circuit;

public class CircuitDetailsFragment extends Fragment implements IContentFragment {

    private Circuit circuit;
    private View view;
    private CardView detailsView;
    private LinearLayout linearLayout;

    /**
     * Passing the circuit through arguments instead of a field lets it survive the fragment being
     * recreated by the framework.
     */
    public static CircuitDetailsFragment newInstance(Circuit circuit) {
        CircuitDetailsFragment fragment = new CircuitDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("circuit", circuit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This relies on the fragment being built through newInstance, since it reads the
        // "circuit" key that newInstance writes.
        circuit = getArguments().getParcelable("circuit");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_circuit_details, container, false);
        initializeFragment();
        return view;
    }

    public void initializeFragment() {
        TextView titleText = (TextView) view.findViewById(R.id.textView);
        // With no circuit, the views are left unassigned and no animation runs.
        if (circuit != null) {
            detailsView = (CardView) view.findViewById(R.id.circuit_details_card);
            linearLayout = (LinearLayout) view.findViewById(R.id.linear_layout);
            titleText.setText(circuit.getLocalizedText());
            if (circuit.getDisplayShouldUseChosenColor()) {
                String color;
                if (circuit.getDisplayShouldUseChosenColor()) {
                    color = circuit.getDisplayChosenColor();
                } else {
                    color = circuit.getDisplayAccentColor();
                }
                // Color.parseColor accepts forms such as "#RRGGBB" and throws
                // IllegalArgumentException for a string it can't parse, so the stored colour must
                // be in one of those forms.
                detailsView.setCardBackgroundColor(Color.parseColor(color));
                linearLayout.setBackgroundColor(Color.parseColor(color));
            }
            showContentView();
        }
    }

    @Override
    public void hideContentView() {
        Animation slideDownAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
        detailsView.startAnimation(slideDownAnimation);
    }

    @Override
    public void showContentView() {
        Animation slideUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        detailsView.startAnimation(slideUpAnimation);
    }
}
