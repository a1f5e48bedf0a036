/*
 * Audio media contract that combines identity, title, text and several other data interfaces, and
 * requires parcel and serialization support.
 */
package com.sydador.tourism.model.vo.interfaces;

import android.os.Parcelable;

import java.io.Serializable;

public interface IAudio extends IClientData,
        IOrderedData,
        IMediaUpdatedData,
        IIdentifiableData,
        IMediaData,
        ITitleData,
        ITextData,
        IReferenceData,
        Parcelable,
        Serializable {

    /**
     * Adds a parent item id to the inherited accessors.
     */
    String getParentItemId();
}
