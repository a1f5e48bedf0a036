/*
 * Image media contract with the same data interfaces as audio, plus getters for a parent item id
 * and a unique id.
 */
package com.sydador.tourism.model.vo.interfaces;

import android.os.Parcelable;

import java.io.Serializable;

public interface IImage extends IClientData,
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
     * This repeats the IIdentifiableData signature unchanged, so implementors see no difference.
     */
    @Override
    String getId();

    String getParentItemId();

    String getUniqueId();
}
