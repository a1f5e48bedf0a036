/*
 * Video media contract: the same data interfaces as audio, plus a thumbnail URL, a parent item id
 * and a unique id that can be set.
 */
package com.sydador.tourism.model.vo.interfaces;

import android.os.Parcelable;

import java.io.Serializable;

public interface IVideo extends IClientData,
        IOrderedData,
        IMediaUpdatedData,
        IIdentifiableData,
        IMediaData,
        ITitleData,
        ITextData,
        IReferenceData,
        Parcelable,
        Serializable,
        IThumbnailData {

    String getParentItemId();

    String getUniqueId();

    void setUniqueId(String uniqueId);
}
