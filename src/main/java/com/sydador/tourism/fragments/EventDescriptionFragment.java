/*
 * Shows one event's details as a vertical list, using the stop-details layout and an
 * EventDescriptionAdapter. The event is taken from the fragment arguments in onCreate, and
 * onCreateView then hands it to the adapter. The inflated view is cached, so it is built only once
 * per instance.
 */
package com.sydador.tourism.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.ChangeImageTransform;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydador.tourism.R;
import com.sydador.tourism.adapters.EventDescriptionAdapter;
import com.sydador.tourism.model.vo.Event;

public class EventDescriptionFragment extends Fragment {
    public final String TAG = "EventDescriptionFragment";
    private Event event;
    private EventDescriptionAdapter adapter;
    protected View rootView;

    /**
     * The event is stored under the key "event", which is the key onCreate reads back.
     */
    public static EventDescriptionFragment newInstance(Event event) {
        EventDescriptionFragment fragment = new EventDescriptionFragment();
        Bundle args = new Bundle();
        args.putParcelable("event", event);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view is returned unchanged, so the adapter is not rebuilt when the view is
        // asked for again.
        if (rootView != null) return rootView;
        rootView = inflater.inflate(R.layout.fragment_stop_details, container, false);
        RecyclerView view = (RecyclerView) rootView.findViewById(R.id.list_view);
        view.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With no event, the list is shown without an adapter and stays empty.
        if (event != null) {
            adapter = new EventDescriptionAdapter(getActivity(), event, savedInstanceState);
            view.setAdapter(adapter);
        }

        setHasOptionsMenu(true);
        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Shared element transitions are set only on Lollipop and later, because these framework
        // calls need that API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setSharedElementEnterTransition(new ChangeImageTransform());
            setSharedElementReturnTransition(new ChangeImageTransform());
        }
        // The event is read before onCreateView runs, which is where it is handed to the adapter.
        event = getArguments().getParcelable("event");
        super.onCreate(savedInstanceState);
    }
}
