package com.sydador.tourism;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.sydador.tourism.config.TourismConfig;
import com.sydador.tourism.controller.GoogleApiController;
import com.sydador.tourism.data.DBHelper;
import com.sydador.tourism.managers.GeoFencingManager;
import com.sydador.tourism.model.vo.ClientConfiguration;
import com.sydador.tourism.net.dataSync.DataSyncListener;
import com.sydador.tourism.net.dataSync.DataSyncher;
import com.sydador.tourism.receivers.NetworkStateReceiver;

/**
 * Builds the objects the whole app reaches through these static fields. They are created in
 * dependency order when the process starts, before any activity, service or receiver runs.
 */
public class TourismApplication extends Application {

    public static TourismConfig config;
    /**
     * Replaced by the stored configuration once it is loaded; the default keeps localized texts
     * readable until then.
     */
    public static ClientConfiguration clientConfig;
    public static DBHelper dbHelper;
    public static DataSyncListener dataSyncListener;
    public static DataSyncher dataSyncher;
    public static NetworkStateReceiver networkStateReceiver;
    public static GoogleApiController apiController;
    /**
     * Null when the geofence feature is off.
     */
    public static GeoFencingManager geofencingManager;

    @Override
    public void onCreate() {
        super.onCreate();

        // The config decides which tables the data syncher defines, so it comes first.
        config = new TourismConfig(this);
        clientConfig = ClientConfiguration.generateDefault();

        // The helper names the database file the sync store opens, and creates its own tables in
        // it before that store does.
        dbHelper = new DBHelper(this, getString(R.string.config_db_name), null, DBHelper.DB_VERSION);
        dbHelper.init();

        dataSyncListener = new DataSyncListener(this);
        dataSyncher = new DataSyncher(this, dataSyncListener);

        // Registered here rather than in the manifest, so the instance screens register their
        // delegates with is the one receiving the broadcasts.
        networkStateReceiver = new NetworkStateReceiver();
        registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        apiController = new GoogleApiController(this);

        if (config.usesGeofenceFeature()) {
            geofencingManager = new GeoFencingManager(this);
        }
    }
}
