/*
 * Holds a record keyed by uniqueId and clientId that stores, for each kind of content, the last
 * time it was synced with the platform, on top of the base Entity sync fields. Gson maps each
 * field to a column name taken from the SYNC_COLUMN_* constants. getColumns builds the local-store
 * column schema from those same names, adding each content group's columns only when the matching
 * application feature is enabled. Parcelling writes the Entity fields first and then this class's
 * fields in a fixed order, which the Parcel constructor reads back in the same order, so the two
 * lists must change together.
 */
package com.sydador.tourism.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.sydador.tourism.TourismApplication;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Class used to track last data sync times with platform by type
 */
public class DataSyncTracker extends Entity implements Serializable, Parcelable
{
	public static final String TABLE_NAME = "DataSyncTracker";

	/**
	 * Same value as Entity.SYNC_COLUMN_UNIQUE_ID, which this constant hides; here it names the
	 * uniqueId field, while the inherited id field is serialized as "_id".
	 */
	public static final String SYNC_COLUMN_UNIQUE_ID = "id";
	public static final String SYNC_COLUMN_CLIENT_ID = "clientId";
	public static final String SYNC_COLUMN_STOP_VIDEOS_UPDATED_AT = "stopVideosUpdatedAt";
	public static final String SYNC_COLUMN_STOP_SCRATCHES_UPDATED_AT = "stopScratchesUpdatedAt";
	/**
	 * Column names are used verbatim both as Gson names and as keys in getColumns, so their exact
	 * casing, including the lowercase parts here and in the circuit constant below, has to agree
	 * with the stored column.
	 */
	public static final String SYNC_COLUMN_OPENING_HOURS_UPDATED_AT = "openingHoursupdatedAt";
	public static final String SYNC_COLUMN_STOP_IMAGES_UPDATED_AT = "stopImagesUpdatedAt";
	public static final String SYNC_COLUMN_STOP_AUDIOS_UPDATED_AT = "stopAudiosUpdatedAt";
	public static final String SYNC_COLUMN_STOPS_UPDATED_AT = "stopsUpdatedAt";
	public static final String SYNC_COLUMN_PARTNERS_UPDATED_AT = "partnersUpdatedAt";
	public static final String SYNC_COLUMN_METADATA_UPDATED_AT = "metadataUpdatedAt";
	public static final String SYNC_COLUMN_CIRCUIT_STOPS_UPDATED_AT = "circuitStopsUpdatedAt";
	public static final String SYNC_COLUMN_CIRCUIT_PATH_POINTS_UPDATED_AT = "circuitPathPointsUpdatedAt";
	public static final String SYNC_COLUMN_CIRCUIT_LAST_UPDATED_AT = "circuitsupdatedat";
	public static final String SYNC_COLUMN_EVENT_VIDEOS_UPDATED_AT = "eventVideosUpdatedAt";
	public static final String SYNC_COLUMN_EVENT_SCRATCHES_UPDATED_AT = "eventScratchesUpdatedAt";
	public static final String SYNC_COLUMN_EVENT_IMAGES_UPDATED_AT = "eventImagesUpdatedAt";
	public static final String SYNC_COLUMN_EVENT_AUDIOS_UPDATED_AT = "eventAudiosUpdatedAt";
	public static final String SYNC_COLUMN_EVENTS_UPDATED_AT = "eventsUpdatedAt";
	public static final String SYNC_COLUMN_MESSAGES_UPDATED_AT = "messagesUpdatedAt";

	/**
	 * Android calls this to rebuild trackers from a Parcel; it delegates to the Parcel
	 * constructor, which depends on the field order of writeToParcel.
	 */
	public static final Parcelable.Creator<DataSyncTracker> CREATOR = new Parcelable.Creator<DataSyncTracker>() {
		public DataSyncTracker createFromParcel(Parcel p)
		{
			return new DataSyncTracker(p);
		}

		public DataSyncTracker[] newArray(int size)
		{
			return new DataSyncTracker[size];
		}
	};

	/**
	 * Serialized as "id", separate from the inherited id field, which Gson maps to "_id".
	 */
	@SerializedName(SYNC_COLUMN_UNIQUE_ID)
	protected String uniqueId;

	@SerializedName(SYNC_COLUMN_CLIENT_ID)
	protected String clientId;

	/**
	 * Each Date records when one content type was last synced; these two columns are in the schema
	 * in every configuration, while the groups below appear only under their feature.
	 */
	@SerializedName(SYNC_COLUMN_PARTNERS_UPDATED_AT)
	protected Date partnersUpdatedAt;

	@SerializedName(SYNC_COLUMN_METADATA_UPDATED_AT)
	protected Date metaDataUpdatedAt;

	/**
	 * Stop media timestamps; getColumns includes them only when the stop feature is on.
	 */
	@SerializedName(SYNC_COLUMN_STOP_VIDEOS_UPDATED_AT)
	protected Date stopVideosUpdatedAt;

	@SerializedName(SYNC_COLUMN_STOP_SCRATCHES_UPDATED_AT)
	protected Date stopScratchesUpdatedAt;

	@SerializedName(SYNC_COLUMN_STOP_IMAGES_UPDATED_AT)
	protected Date stopImagesUpdatedAt;

	@SerializedName(SYNC_COLUMN_STOP_AUDIOS_UPDATED_AT)
	protected Date stopAudiosUpdatedAt;

	@SerializedName(SYNC_COLUMN_STOPS_UPDATED_AT)
	protected Date stopsUpdatedAt;

	/**
	 * Circuit timestamps; in the schema only when the circuit feature is on.
	 */
	@SerializedName(SYNC_COLUMN_CIRCUIT_STOPS_UPDATED_AT)
	protected Date circuitStopsUpdatedAt;

	@SerializedName(SYNC_COLUMN_CIRCUIT_PATH_POINTS_UPDATED_AT)
	protected Date circuitPathPointsUpdatedAt;

	@SerializedName(SYNC_COLUMN_CIRCUIT_LAST_UPDATED_AT)
	protected Date circuitLastUpdatedAt;

	/**
	 * Event timestamps; getColumns adds the event columns only when the calendar feature is on.
	 */
	@SerializedName(SYNC_COLUMN_EVENT_VIDEOS_UPDATED_AT)
	protected Date eventVideosUpdatedAt;

	@SerializedName(SYNC_COLUMN_EVENT_SCRATCHES_UPDATED_AT)
	protected Date eventScratchesUpdatedAt;

	@SerializedName(SYNC_COLUMN_EVENT_IMAGES_UPDATED_AT)
	protected Date eventImagesUpdatedAt;

	@SerializedName(SYNC_COLUMN_EVENT_AUDIOS_UPDATED_AT)
	protected Date eventAudiosUpdatedAt;

	@SerializedName(SYNC_COLUMN_EVENTS_UPDATED_AT)
	protected Date eventsUpdatedAt;

	/**
	 * In the schema only when the notification feature is on.
	 */
	@SerializedName(SYNC_COLUMN_MESSAGES_UPDATED_AT)
	protected Date messagesUpdatedAt;

	/**
	 * Grouped with the stop feature in getColumns.
	 */
	@SerializedName(SYNC_COLUMN_OPENING_HOURS_UPDATED_AT)
	protected Date openingHoursUpdatedAt;


	/**
	 * Shared by all instances, filled lazily by getColumns.
	 */
	private static Map<String, ColumnDataType> columns;

	/**
	 * Leaves every date null and the Entity fields at their defaults, for Gson or the sync store
	 * to fill.
	 */
	public DataSyncTracker()
	{
		super();
	}

	/**
	 * Reads the Entity fields through super(in), then the two strings, then one long per date,
	 * matching writeToParcel step for step; a mismatch would shift every later value.
	 */
	protected DataSyncTracker(Parcel in)
	{
		super(in);

		uniqueId = in.readString();
		clientId = in.readString();
		// Each long is milliseconds since the epoch as written by Date.getTime(); for example 0
		// becomes 1 January 1970 UTC.
		partnersUpdatedAt = new Date(in.readLong());
		metaDataUpdatedAt = new Date(in.readLong());
		stopVideosUpdatedAt = new Date(in.readLong());
		stopScratchesUpdatedAt = new Date(in.readLong());
		stopImagesUpdatedAt = new Date(in.readLong());
		stopAudiosUpdatedAt = new Date(in.readLong());
		stopsUpdatedAt = new Date(in.readLong());
		circuitStopsUpdatedAt = new Date(in.readLong());
		circuitPathPointsUpdatedAt = new Date(in.readLong());
		circuitLastUpdatedAt = new Date(in.readLong());
		eventVideosUpdatedAt = new Date(in.readLong());
		eventScratchesUpdatedAt = new Date(in.readLong());
		eventImagesUpdatedAt = new Date(in.readLong());
		eventAudiosUpdatedAt = new Date(in.readLong());
		eventsUpdatedAt = new Date(in.readLong());
		messagesUpdatedAt = new Date(in.readLong());
	}

	/**
	 * The parcel carries no file descriptors, so no special content flags are reported.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Entity fields go first so that the Parcel constructor's super(in) consumes them before
	 * these. Each date written here must be non-null, because getTime() is called on it.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		super.writeToParcel(out, flags);
		out.writeString(uniqueId);
		out.writeString(clientId);
		out.writeLong(partnersUpdatedAt.getTime());
		out.writeLong(metaDataUpdatedAt.getTime());
		out.writeLong(stopVideosUpdatedAt.getTime());
		out.writeLong(stopScratchesUpdatedAt.getTime());
		out.writeLong(stopImagesUpdatedAt.getTime());
		out.writeLong(stopAudiosUpdatedAt.getTime());
		out.writeLong(stopsUpdatedAt.getTime());
		out.writeLong(circuitStopsUpdatedAt.getTime());
		out.writeLong(circuitPathPointsUpdatedAt.getTime());
		out.writeLong(circuitLastUpdatedAt.getTime());
		out.writeLong(eventVideosUpdatedAt.getTime());
		out.writeLong(eventScratchesUpdatedAt.getTime());
		out.writeLong(eventImagesUpdatedAt.getTime());
		out.writeLong(eventAudiosUpdatedAt.getTime());
		out.writeLong(eventsUpdatedAt.getTime());
		out.writeLong(messagesUpdatedAt.getTime());
	}

	/**
	 * Singleton method for column definitions
	 */
	public static Map<String, ColumnDataType> getColumns()
	{
		// The null check makes every later call return the same map, so the feature flags below
		// are read only at the first call and later config changes do not alter the schema.
		if (columns == null)
		{
			columns = new HashMap<String, ColumnDataType>();
			// The base columns come first, so every configuration includes id, client id, version,
			// both timestamps and the deleted flag.
			columns.put(SYNC_COLUMN_UNIQUE_ID, ColumnDataType.String);
			columns.put(SYNC_COLUMN_CLIENT_ID, ColumnDataType.String);
			columns.put(SYNC_COLUMN_VERSION, ColumnDataType.String);
			columns.put(SYNC_COLUMN_CREATED_AT, ColumnDataType.Date);
			columns.put(SYNC_COLUMN_UPDATED_AT, ColumnDataType.Date);
			// Stored as Boolean even though the Cursor constructor in Entity reads it as an
			// integer.
			columns.put(SYNC_COLUMN_DELETED, ColumnDataType.Boolean);

			columns.put(SYNC_COLUMN_PARTNERS_UPDATED_AT, ColumnDataType.Date);
			columns.put(SYNC_COLUMN_METADATA_UPDATED_AT, ColumnDataType.Date);

			// Each feature group adds its date columns only when the config enables it; for
			// example, with only the circuit feature on, the map holds 6 base columns, partners
			// and metadata, plus 3 circuit columns, 11 in all.
			if (TourismApplication.config.usesStopFeature())
			{
                columns.put(SYNC_COLUMN_STOP_VIDEOS_UPDATED_AT, ColumnDataType.Date);
                columns.put(SYNC_COLUMN_STOP_SCRATCHES_UPDATED_AT, ColumnDataType.Date);
                columns.put(SYNC_COLUMN_STOP_IMAGES_UPDATED_AT, ColumnDataType.Date);
                columns.put(SYNC_COLUMN_STOP_AUDIOS_UPDATED_AT, ColumnDataType.Date);
                columns.put(SYNC_COLUMN_STOPS_UPDATED_AT, ColumnDataType.Date);
				columns.put(SYNC_COLUMN_OPENING_HOURS_UPDATED_AT, ColumnDataType.Date);
			}

			if (TourismApplication.config.usesCircuitFeature())
			{
                columns.put(SYNC_COLUMN_CIRCUIT_STOPS_UPDATED_AT, ColumnDataType.Date);
                columns.put(SYNC_COLUMN_CIRCUIT_PATH_POINTS_UPDATED_AT, ColumnDataType.Date);
                columns.put(SYNC_COLUMN_CIRCUIT_LAST_UPDATED_AT, ColumnDataType.Date);
			}

			if (TourismApplication.config.usesCalendarFeature())
			{
				columns.put(SYNC_COLUMN_EVENT_VIDEOS_UPDATED_AT, ColumnDataType.Date);
				columns.put(SYNC_COLUMN_EVENT_IMAGES_UPDATED_AT, ColumnDataType.Date);
				columns.put(SYNC_COLUMN_EVENT_AUDIOS_UPDATED_AT, ColumnDataType.Date);
				columns.put(SYNC_COLUMN_EVENTS_UPDATED_AT, ColumnDataType.Date);
			}

			if (TourismApplication.config.usesNotificationFeature())
			{
				columns.put(SYNC_COLUMN_MESSAGES_UPDATED_AT, ColumnDataType.Date);
			}
		}

		return columns;
	}

	/**
	 * Returns the value serialized as "id", not getId(), which returns the inherited "_id" field.
	 */
	public String getUniqueId()
	{
		return uniqueId;
	}

	public void setUniqueId(String id)
	{
		this.uniqueId = id;
	}

	public String getClientId()
	{
		return clientId;
	}

	public void setClientId(String clientId)
	{
		this.clientId = clientId;
	}

	public Date getStopVideosUpdatedAt()
	{
		return stopVideosUpdatedAt;
	}

	public void setStopVideosUpdatedAt(Date videos_updated_at)
	{
		this.stopVideosUpdatedAt = videos_updated_at;
	}

	public Date getStopScratchesUpdatedAt()
	{
		return stopScratchesUpdatedAt;
	}

	public void setStopScratchesUpdatedAt(Date scratches_updated_at)
	{
		this.stopScratchesUpdatedAt = scratches_updated_at;
	}

	public Date getStopImagesUpdatedAt()
	{
		return stopImagesUpdatedAt;
	}

	public void setStopImagesUpdatedAt(Date images_updated_at)
	{
		this.stopImagesUpdatedAt = images_updated_at;
	}

	public Date getStopAudiosUpdatedAt()
	{
		return stopAudiosUpdatedAt;
	}

	public Date getOpeningHoursUpdatedAt()
	{
		return openingHoursUpdatedAt;
	}

	public void setStopAudiosUpdatedAt(Date audios_updated_at)
	{
		this.stopAudiosUpdatedAt = audios_updated_at;
	}

	public Date getStopsUpdatedAt()
	{
		return stopsUpdatedAt;
	}

	public void setStopsUpdatedAt(Date stops_updated_at)
	{
		this.stopsUpdatedAt = stops_updated_at;
	}

	public Date getPartnersUpdatedAt()
	{
		return partnersUpdatedAt;
	}

	public void setPartnersUpdatedAt(Date partnersUpdatedAt)
	{
		this.partnersUpdatedAt = partnersUpdatedAt;
	}

	public Date getMetaDataUpdatedAt()
	{
		return metaDataUpdatedAt;
	}

	public void setMetaDataUpdatedAt(Date metaDataUpdatedAt)
	{
		this.metaDataUpdatedAt = metaDataUpdatedAt;
	}

	public Date getCircuitStopsUpdatedAt()
	{
		return circuitStopsUpdatedAt;
	}

	public void setCircuitStopsUpdatedAt(Date circuitStopsUpdatedAt)
	{
		this.circuitStopsUpdatedAt = circuitStopsUpdatedAt;
	}

	public Date getCircuitPathPointsUpdatedAt()
	{
		return circuitPathPointsUpdatedAt;
	}

	public void setCircuitPathPointsUpdatedAt(Date circuitPathPointsUpdatedAt)
	{
		this.circuitPathPointsUpdatedAt = circuitPathPointsUpdatedAt;
	}

	public Date getCircuitLastUpdatedAt()
	{
		return circuitLastUpdatedAt;
	}

	public void setCircuitLastUpdatedAt(Date circuitLastUpdatedAt)
	{
		this.circuitLastUpdatedAt = circuitLastUpdatedAt;
	}

	public Date getEventVideosUpdatedAt()
	{
		return eventVideosUpdatedAt;
	}

	public void setEventVideosUpdatedAt(Date eventVideosUpdatedAt)
	{
		this.eventVideosUpdatedAt = eventVideosUpdatedAt;
	}

	public Date getEventScratchesUpdatedAt()
	{
		return eventScratchesUpdatedAt;
	}

	public void setEventScratchesUpdatedAt(Date eventScratchesUpdatedAt)
	{
		this.eventScratchesUpdatedAt = eventScratchesUpdatedAt;
	}

	public Date getEventImagesUpdatedAt()
	{
		return eventImagesUpdatedAt;
	}

	public void setEventImagesUpdatedAt(Date eventImagesUpdatedAt)
	{
		this.eventImagesUpdatedAt = eventImagesUpdatedAt;
	}

	public Date getEventAudiosUpdatedAt()
	{
		return eventAudiosUpdatedAt;
	}

	public void setEventAudiosUpdatedAt(Date eventAudiosUpdatedAt)
	{
		this.eventAudiosUpdatedAt = eventAudiosUpdatedAt;
	}

	public Date getEventsUpdatedAt()
	{
		return eventsUpdatedAt;
	}

	public void setEventsUpdatedAt(Date eventsUpdatedAt)
	{
		this.eventsUpdatedAt = eventsUpdatedAt;
	}

	public Date getMessagesUpdatedAt()
	{
		return messagesUpdatedAt;
	}

	public void setMessagesUpdatedAt(Date messagesUpdatedAt)
	{
		this.messagesUpdatedAt = messagesUpdatedAt;
	}
}
