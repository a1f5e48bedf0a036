/*
 * Declares an abstract entity type that joins ordering, media, media-update and title contracts,
 * with no members of its own.
 */
package com.sydador.tourism.model.vo;

import com.sydador.tourism.model.vo.interfaces.IMediaData;
import com.sydador.tourism.model.vo.interfaces.IMediaUpdatedData;
import com.sydador.tourism.model.vo.interfaces.IOrderedData;
import com.sydador.tourism.model.vo.interfaces.ITitleData;

public abstract class Image extends Entity implements IOrderedData, IMediaUpdatedData, IMediaData, ITitleData {
}
