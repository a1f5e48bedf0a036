/*
 * Shows one circuit as a card with a cover image, a toolbar title and a sync button. The button
 * shows whether the circuit's media is downloading, downloaded and current, or in need of an
 * update. setData stores the circuit and refreshes the image and button. The holder registers with
 * the shared download manager when built and hears about every circuit, keeping only callbacks for
 * the bound one. A sync tap either deletes the downloaded folder or starts a content sync through
 * a controller that reports back through the SyncHandler callbacks.
 */
package com.sydador.tourism.viewHolders;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.sydador.skutils.transform.GradientOverlayTransform;
import com.sydador.skutils.utils.DeviceUtils;
import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.activities.ActivityNavigation;
import com.sydador.tourism.adapters.CircuitListCursorAdapter;
import com.sydador.tourism.controller.CircuitSyncController;
import com.sydador.tourism.managers.data.CircuitStopDataSource;
import com.sydador.tourism.managers.loaders.EntityLoader;
import com.sydador.tourism.mediaDownloader.BaseMediaDownloader;
import com.sydador.tourism.mediaDownloader.CircuitMediaDownloadManager;
import com.sydador.tourism.mediaDownloader.CircuitMediaDownloader;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.model.vo.CircuitStop;
import com.sydador.tourism.model.vo.Entity;
import com.sydador.tourism.utils.PicassoUtils;
import com.sydador.tourism.utils.SyncActionProvider;
import com.sydador.tourism.views.SyncButton;

import java.util.ArrayList;
import java.util.List;

public class CircuitViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,Toolbar.OnMenuItemClickListener, 
        SyncActionProvider.Listener, CircuitMediaDownloadManager.Delegate, CircuitSyncController.SyncHandler {


    private static final String TAG = "CircuitViewHolder";
	public ImageView imageView;
    public Toolbar toolbar;
    private Circuit data;
    /**
     * Id of the circuit whose sync this holder last started. The SyncHandler callbacks carry no
     * id, so completion is matched against it and ignored once the card is bound to another
     * circuit.
     */
    private String syncingCircuitId;
    private Context context;
    private CircuitListCursorAdapter.ICircuitCardHandler listener;
    private int itemWidth;
    private int itemHeight;
    
    private CircuitMediaDownloadManager downloadManager;

    public SyncButton syncButton;
    
    public CircuitViewHolder(Context context, View itemView, CircuitListCursorAdapter.ICircuitCardHandler listener, boolean useCardMargin) {
        super(itemView);
        this.context=context;
        this.listener=listener;
        imageView = (ImageView) itemView.findViewById(R.id.circuititem_circuitimage);
        toolbar = (Toolbar) itemView.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_circuit_card);
    	toolbar.setOnMenuItemClickListener(this);
    	
    	
    	// The sync item gets a custom action provider whose action view is the SyncButton. This
    	// holder is the provider's listener, so taps reach onClickSync.
    	MenuItem syncItem = toolbar.getMenu().findItem(R.id.action_sync);
        SyncActionProvider actionProvider = new SyncActionProvider(context, this);
        MenuItemCompat.setActionProvider(syncItem, actionProvider);

        syncButton = (SyncButton) MenuItemCompat.getActionView(syncItem);
    	
    	// Large screens get half the screen width; otherwise the card is the full width, less 128
    	// when card margins are used. Example: on a 1080 px wide screen with margins, the width is
    	// 952 and the height is 952*9/16 = 535 (integer division), plus 16, giving 551.
    	int defaultShadowSpacing = useCardMargin?128:0; 
        itemWidth = DeviceUtils.isScreenLarge(itemView.getResources())?DeviceUtils.getScreenResolution(context).x/2:DeviceUtils.getScreenResolution(context).x-defaultShadowSpacing;
        itemHeight = itemWidth*9/16+16;
        // The item view must already have layout params from being inflated with a parent for
        // these assignments to work.
        itemView.getLayoutParams().width=itemWidth;
        itemView.getLayoutParams().height=itemHeight;
        
        downloadManager = CircuitMediaDownloadManager.get(context);
        // The manager is shared, so it notifies every registered card; each delegate callback
        // below acts only on the bound circuit's id.
        downloadManager.registerDelegate(this);

    }

    private void updateView() {
        String imageUrl = CircuitMediaDownloader.getMediaURL(itemView.getContext(),data.getCoverImageURL(),data.getUniqueId());
        String title = data.getLocalizedTitle();
        // Transition names exist only from API 21; adding the circuit id keeps each card's name
        // distinct.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String transitionName = "circuit_cover_image_" + data.getUniqueId();
            imageView.setTransitionName(transitionName);
        }
        // The image is resized to the card's size and centre-cropped. The dark grey placeholder
        // shows while it loads, and no_media shows if loading fails.
        PicassoUtils.getSharedInstance(context)
                .load(imageUrl)
                .error(R.drawable.no_media)
                .transform(GradientOverlayTransform.buildTopBottom()) //top-bottom gradient
                .resize(itemWidth, itemHeight).centerCrop()             //crop
                .placeholder(R.color.dark_grey)
                .into(imageView);

        toolbar.setTitle(title);
        imageView.setOnClickListener(this);

        // An ongoing download takes priority. Otherwise, media downloaded before shows as needing
        // an update or as synched, and anything else shows as idle.
        int state = downloadManager.getDownloadStateForCircuit(data.getUniqueId());
        Log.d(TAG, "Refreshing sync state for circuit " + data.getLocalizedTitle() + " state  : " + state);
        boolean mediaDownloaded = CircuitMediaDownloader.mediaDownloadedOnce(data.getUniqueId());
        // Downloading: the circuit's media is being downloaded
        if(state == BaseMediaDownloader.DownloadingState.Downloading) {
            syncButton.isSynching(true);
        }
        else if(mediaDownloaded) {
            syncButton.isSynching(false);

            if(CircuitMediaDownloader.needsUpdateMediaForCircuit(data)) {
                syncButton.setNeedsUpdate(true);
            }
            else {
                syncButton.setIsSynched(true);
            }
        }
        else {
            syncButton.isSynching(false);
        }

    }

    public Circuit getData() {
        return data;
    }

    public void setData(Circuit item) {
        data = item;
        updateView();
    }

    @Override
    public void onClick(View v) {
        // Only taps on the cover image open the circuit.
        if (v==imageView)
        	ActivityNavigation.navigateToCircuitActivity(context, data);
    }

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if(item.getItemId() == R.id.action_share)
			listener.onShareCircuit(data,imageView);
		return false;
	}

    /**
     * When the media was downloaded before and is current, this deletes the circuit folder after
     * loading its stops; otherwise it starts a download, which fetches what changed. The button
     * shows syncing in both cases until a callback updates it.
     */
    @Override
    public void onClickSync() {
        syncButton.isSynching(true);
        if (CircuitMediaDownloader.mediaDownloadedOnce(data.getUniqueId()) && !CircuitMediaDownloader.needsUpdateMediaForCircuit(data)) {
            CircuitStopDataSource circuitStopDataSource = new CircuitStopDataSource(TourismApplication.dbHelper.getReadableDatabase());

            String selection = "circuitid=?";
            String[] selectionArgs = new String[]{
                    data.getUniqueId()
            };

            // Loads the stops whose circuitid matches the bound circuit in the background. The
            // folder is deleted in the completion callback because the deletion needs the stop
            // list.
            EntityLoader loader = new EntityLoader(context, circuitStopDataSource, selection, selectionArgs, null, null, null);

            loader.registerListener(0, new Loader.OnLoadCompleteListener<List<Entity>>() {
                @Override
                public void onLoadComplete(Loader<List<Entity>> listLoader, List<Entity> circuitStops) {
                    if (circuitStops.size() > 0) {
                        Log.d(TAG, "Loaded " + circuitStops.size() + " circuit stops with data source");
                    }

                    ArrayList<CircuitStop> circuitStopsList = CircuitStop.getPoiListFromEntityList(circuitStops);
                    if (CircuitMediaDownloadManager.get(context).deleteCircuitFolder(data, circuitStopsList)) {
                        Log.d(TAG, "Deleted folder");
                    } else {
                        Log.d(TAG, "Error deleting folder");
                    }
                }
            });

            // The listener is registered before loading starts so the result is delivered to it.
            loader.startLoading();

        } else {
            syncingCircuitId = data.getUniqueId();
            CircuitSyncController controller = new CircuitSyncController(context, this);
            controller.syncContent(data);
        }
    }

    @Override
    public void onCircuitMediaSynched(String circuitId) {
        if(circuitId.equals(data.getUniqueId())) {
            syncButton.setIsSynched(true);
        }
    }

    @Override
    public void onCircuitMediaUnsynched(String circuitId) {
        if(circuitId.equals(data.getUniqueId())) {
            syncButton.setIsSynched(false);
        }

    }

    @Override
    public void onCircuitMediaUnsynchFailed(String circuitId) {
        // A failed removal also leaves the button shown as not synched.
        if(circuitId.equals(data.getUniqueId())) {
            syncButton.setIsSynched(false);
        }

    }

    @Override
    public void onCircuitMediaDownloadSuccess(String circuitId) {
        if(circuitId.equals(data.getUniqueId())) {
            syncButton.setIsSynched(true);
        }

    }

    @Override
    public void onCircuitMediaDownloadFailed(String circuitId) {
        if(circuitId.equals(data.getUniqueId())) {
            syncButton.setIsSynched(false);
        }

    }

    @Override
    public void onCircuitMediaDownloadStarted(String circuitId) {
        if(circuitId.equals(data.getUniqueId())) {
            syncButton.isSynching(true);
        }

    }

    @Override
    public void onCircuitSyncComplete() {
        // The null check covers callbacks that arrive before any data is bound.
        if (data != null && data.getUniqueId().equals(syncingCircuitId)) {
            syncButton.setIsSynched(true);
        }
    }

    @Override
    public void onCircuitSyncFailed() {
        if (data != null && data.getUniqueId().equals(syncingCircuitId)) {
            syncButton.setIsSynched(false);
        }
    }
}
