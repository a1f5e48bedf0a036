/*
 * Lists a stop's description in a vertical list. The factory stores the stop in the arguments, and
 * onCreate reads it before onCreateView builds the adapter from it.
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
import com.sydador.tourism.adapters.StopDescriptionAdapter;
import com.sydador.tourism.model.vo.Stop;

public class StopDescriptionFragment extends Fragment {

    public final String TAG = "StopDescriptionFragment";
    protected View rootView;
    private StopDescriptionAdapter adapter;
    /**
     * Null when the arguments hold no "stop" entry. In that case no adapter is set and the list
     * stays empty.
     */
    private Stop stop;

    public static StopDescriptionFragment newInstance(Stop stop) {
        StopDescriptionFragment fragment = new StopDescriptionFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("stop", stop);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Returning the cached view keeps the existing adapter instead of building a new one.
        if (rootView != null)
            return rootView;

        rootView = inflater.inflate(R.layout.fragment_stop_details, container, false);
        RecyclerView listView = (RecyclerView) rootView.findViewById(R.id.list_view);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(llm);

        if (stop != null) {
            // savedInstanceState is passed through to the adapter and is null on the first
            // creation.
            adapter = new StopDescriptionAdapter(getActivity(), stop, savedInstanceState);
            listView.setAdapter(adapter);
        }
        setHasOptionsMenu(true);
        return rootView;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Shared-element transitions exist only from API 21, so older devices skip them.
        if (Build.VERSION.SDK_INT >= 21) {
            setSharedElementEnterTransition(new ChangeImageTransform());
            setSharedElementReturnTransition(new ChangeImageTransform());
        }
        Bundle args = getArguments();
        // Arguments must be present, so the fragment has to be created through newInstance.
        stop = args.getParcelable("stop");
        super.onCreate(savedInstanceState);
    }
}
