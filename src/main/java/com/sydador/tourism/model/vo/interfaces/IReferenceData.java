package com.sydador.tourism.model.vo.interfaces;

/**
 * Media record with a reference (credit / source) text.
 */
public interface IReferenceData {

    public static final String SYNC_COLUMN_REFERENCE = "reference";

    public String getReference();

    public void setReference(String reference);
}
