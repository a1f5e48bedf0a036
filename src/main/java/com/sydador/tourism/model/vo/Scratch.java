package com.sydador.tourism.model.vo;

import com.sydador.tourism.model.vo.interfaces.IMediaData;
import com.sydador.tourism.model.vo.interfaces.IMediaUpdatedData;
import com.sydador.tourism.model.vo.interfaces.IOrderedData;
import com.sydador.tourism.model.vo.interfaces.ITitleData;

/** 
 * Scratch model - an abstract base for entities that carry ordering,
 * media and title data.
 *
 */
public abstract class Scratch extends Entity implements IOrderedData, IMediaUpdatedData, IMediaData, ITitleData  {
	
	
	/**
	 * Holds no state of its own. Subclasses declare the fields behind the ordering, media and
	 * title interfaces.
	 */
	public Scratch() {
		super();
		
		
	}
}
