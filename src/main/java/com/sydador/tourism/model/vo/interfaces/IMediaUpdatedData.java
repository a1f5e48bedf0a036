package com.sydador.tourism.model.vo.interfaces;

import java.util.Date;

/**
 * Record whose media files carry a last-change date, compared with the download trackers.
 */
public interface IMediaUpdatedData {

    public static final String SYNC_COLUMN_MEDIA_UPDATED_AT = "mediaupdatedat";

    public Date getMediaUpdatedAt();

    public void setMediaUpdatedAt(Date mediaUpdatedAt);
}
