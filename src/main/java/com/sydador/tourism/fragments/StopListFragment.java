package com.sydador.tourism.fragments;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.ChangeImageTransform;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.sydador.skutils.utils.DeviceUtils;
import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.adapters.StopListCursorAdapter;
import com.sydador.tourism.contentProviders.StopContentProvider;
import com.sydador.tourism.controller.CursorLoaderController;
import com.sydador.tourism.controller.GoogleApiController;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.utils.CalculHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * @class StopListFragment
 * 
 * @brief Fragment responsible for showing the user the list of stops.
 */
public class StopListFragment extends BaseHomeFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		GoogleApiController.Delegate, CursorLoaderController.ICursorLoaderCallback
{
	/**
	 * Loader id shared by initLoader, setListState and onCreateLoader, so every filter change
	 * replaces the same query. It lives in the activity's loader manager next to the
	 * CursorLoaderController ids, so it must differ from all of them.
	 */
	public static final int STOP_LIST_LOADER_ID = 17;
	public static final String TAG = "StopListFragment";

	/**
	 * The widget that will hold the list.
	 */
	private RecyclerView listView;

	/**
	 * The list adapter.
	 */
	private StopListCursorAdapter adapter;

	/**
	 * Holds STATE_ALL or STATE_FAVORITES. Menu handlers compare against it so that choosing the
	 * current filter again does not reload.
	 */
	private int currentState;

	private int STATE_ALL = 0;
	private int STATE_FAVORITES = 1;

	/**
	 * Returns an instance of StopListFragment
	 *
	 * @return Returns a new instance of StopListFragment
	 */
	public static StopListFragment newInstance()
	{
		return new StopListFragment();
	}

	public StopListFragment ()
	{
		currentState = STATE_ALL;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The view is inflated once per fragment instance. Later calls hand back the same tree
		// with its existing adapter and list state.
		if (rootView != null)
		{
			return rootView;
		}

		rootView = inflater.inflate(R.layout.fragment_list, container, false);

		listView = (RecyclerView) rootView.findViewById(R.id.list);
		listView.setHasFixedSize(true);

		// Four grid columns on large screens, two otherwise.
		int columns = DeviceUtils.isScreenLarge(getResources()) ? 4 : 2;
		GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columns);
		listView.setLayoutManager(layoutManager);

		// We use the navigation bar as padding so that the content
		// not hide under the navigation bar
		int navBarHeight = DeviceUtils.getNavBarHeight(getContext());
		listView.setPadding(0, 0, 0, navBarHeight);

		setHasOptionsMenu(true);
		super.onCreateView(inflater, container, savedInstanceState);

		// The syncing view stays up until fillData or onDataLoaded calls showListView.
		loadingView.showSyncingView();

		return rootView;
	}

	@Override
	protected void onNotifyDataChanged()
	{
		Log.d(TAG, "here");
		if (adapter != null) adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		if (Build.VERSION.SDK_INT >= 21)
		{
			setSharedElementEnterTransition(new ChangeImageTransform());
			setSharedElementReturnTransition(new ChangeImageTransform());
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		TourismApplication.apiController.registerDelegate(this);
	}

	private void initLoader()
	{
		if (getActivity() == null)
		{
			return;
		}

		Loader<Cursor> loader = getActivity().getSupportLoaderManager().getLoader(STOP_LIST_LOADER_ID);

		// An existing loader, or a favourites filter, is restarted so the query reruns with the
		// bundle for the current state.
		if (loader == null && currentState == STATE_ALL)
		{
			getActivity().getSupportLoaderManager().initLoader(STOP_LIST_LOADER_ID, null, this);
		}
		else
		{
			setListState(currentState);
		}
	}

	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater)
	{
		// The All / Favourites menu follows the favourites feature
		if (TourismApplication.config.usesFavoritesFeature())
		{
			inflater.inflate(R.menu.menu_stop_list_view, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		int id = item.getItemId();
		if (id == R.id.action_list_all)
		{
			if (currentState != STATE_ALL)
			{
				currentState = STATE_ALL;
				setListState(STATE_ALL);
			}
			return true;
		}
		if (id == R.id.action_list_favs)
		{
			if (currentState != STATE_FAVORITES)
			{
				currentState = STATE_FAVORITES;
				setListState(STATE_FAVORITES);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroyView ()
	{
		initialized = false;
		super.onDestroyView();
	}

	@Override
	public void onDestroy ()
	{
		// Pairs with the registration in onActivityCreated.
		unregisterLocationAvailableListener();
		super.onDestroy();
	}

	public void unregisterLocationAvailableListener()
	{
		TourismApplication.apiController.unregisterDelegate(this);
	}

	/**
	 * Show the list view.
	 */
	private void showListView()
	{
		listView.setVisibility(View.VISIBLE);
		loadingView.hide();
	}

	/**
	 * Loader Manager - Loader Callbacks
	 */

	@Override
	public Loader<Cursor> onCreateLoader(int i, Bundle bundle)
	{
		String[] projection = Stop.projection;
		String selection = "published=?";
		String[] selectionArgs = {"1"};
		// A bundle means the favorites filter; a null bundle lists every published stop. One "id= ?" is
		// emitted per favorite, joined by OR. For example, 3 IDs give "id= ?  OR id= ?  OR id= ? "
		// with three arguments.
		if (bundle != null)
		{
			ArrayList<String> list = bundle.getStringArrayList("favorites");
			int length = list.size();
			selectionArgs = new String[length];
			selectionArgs = list.toArray(selectionArgs);
			String sqlQuery = "id= ? ";

			for (int index = 0; index<length-1; index++)
			{
				sqlQuery = sqlQuery + " OR id= ? ";
			}

			selection = sqlQuery;
		}

		// Rows arrive sorted by title, but onLoadFinished reorders them by distance.
		return new CursorLoader(getActivity(), StopContentProvider.getContentURI(getContext()), projection, selection, selectionArgs,
			"title ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, final Cursor c)
	{
		if (c == null)
		{
			return;
		}
		// The rebuild is deferred to a later pass of this thread's message loop rather than run
		// inside the loader callback.
		Handler myHandler = new Handler();
		myHandler.post(new Runnable() {

			@Override public void run()
			{
				String[] projection = Stop.projection;

				MatrixCursor matrixCursor = new MatrixCursor(projection);

				// Pairs of cursor position and distance to the last known location
				ArrayList<Pair<Integer, Float>> list = new ArrayList<>();

				c.moveToFirst();
				c.moveToFirst();
				while (!c.isAfterLast())
				{
					Stop s = new Stop(c);
					int pos = c.getPosition();
					float distance = CalculHandler.distanceToLastLocation(
						TourismApplication.apiController.getLastGPSLocation(),
						s.getCoordinates());
					list.add(new Pair<Integer, Float>(pos,distance));
					c.moveToNext();
				}
				// Nearest stop first. Collections.sort is stable, so stops at equal distance keep
				// the query's title order.
				Collections.sort(list, new Comparator<Pair<Integer, Float>>() {
					@Override
					public int compare(Pair<Integer, Float> integerFloatPair, Pair<Integer, Float> t1)
					{
						return integerFloatPair.second.compareTo(t1.second);
					}
				});

				for (Pair<Integer, Float> pair : list)
				{
					c.moveToPosition(pair.first);

					// Copies columns 0 to 33 as strings. MatrixCursor.addRow throws unless
					// Stop.projection has exactly 34 columns in this order.
					matrixCursor.addRow(new String[] {
						c.getString(0),c.getString(1),c.getString(2),
						c.getString(3),c.getString(4),c.getString(5),
						c.getString(6),c.getString(7),c.getString(8),
						c.getString(9),c.getString(10),c.getString(11),
						c.getString(12), c.getString(13), c.getString(14),
						c.getString(15),c.getString(16), c.getString(17),
						c.getString(18),c.getString(19),c.getString(20),
						c.getString(21), c.getString(22), c.getString(23),
						c.getString(24),c.getString(25),c.getString(26),
						c.getString(27), c.getString(28), c.getString(29),
						c.getString(30),c.getString(31), c.getString(32),
						c.getString(33)});
				}

				// adapter is null until fillData or onDataLoaded creates it. In that case the
				// sorted cursor is only kept in the field.
				cursor = matrixCursor;
				if (adapter != null)
				{
					adapter.swapCursor(cursor);
				}

			}
		});
	}

	@Override
	public void onDataLoaded(SparseArrayCompat<Object> result)
	{
		initialized = true;
		cursor = (Cursor) result.get(CursorLoaderController.STOPS_LOADER_ID);
		int width = DeviceUtils.getScreenResolution(getContext()).x;
		// Two columns and the margin between the images.
		int padding = 62;
		// Integer division, for example (1080 - 62) / 2 = 509 pixels per column.
		int columnWidth = (width - padding) / 2;
		adapter = new StopListCursorAdapter(getActivity(), cursor, columnWidth);
		listView.setAdapter(adapter);
		showListView();
		// The list's own loader sorts the stops by distance and keeps the All / Favourites state.
		setListState(currentState);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader)
	{
		adapter.swapCursor(null);
	}

	@Override
	protected void fillData ()
	{
		// Runs once until onDestroyView resets initialized.
		if (initialized)
		{
			return;
		}
		if (handler == null)
		{
			handler = new Handler();
		}
		handler.post(new Runnable() {
			public void run()
			{
				initialized = true;
				initLoader();
				// Starts without a cursor; onLoadFinished swaps in the sorted data.
				adapter = new StopListCursorAdapter(getActivity(), null, -1);
				listView.setAdapter(adapter);
				showListView();
			}
		});
	}

	private void setListState(int state)
	{
		Bundle bundle = null;
		if (state == STATE_FAVORITES)
		{
			ArrayList<String> list = TourismApplication.dbHelper.getFavoriteIDsList();
			bundle = new Bundle();
			bundle.putStringArrayList("favorites", list);
		}
		else
		{
			bundle = null;
		}
		// restartLoader forces a fresh query with the new selection even though the loader already
		// exists.
		getActivity().getSupportLoaderManager().restartLoader(STOP_LIST_LOADER_ID,bundle,this);
	}

	@Override
	public void onNewNotification ()
	{

	}

	@Override
	public void onLocationAvailable (Location location)
	{
		// The first position sorts the list by distance.
		if (adapter != null) setListState(currentState);
	}

	@Override
	public void onLocationChanged (Location location)
	{
		if (adapter != null) adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadFailed ()
	{
		Log.d(TAG, "Data loading failed");
	}
}
