package com.sydador.tourism.model.vo.interfaces;

/**
 * Record sorted by a client-chosen ordering value.
 */
public interface IOrderedData {

    public static final String SYNC_COLUMN_ORDERING_VALUE = "orderingvalue";

    public Float getOrderingValue();

    public void setOrderingValue(Float orderingValue);
}
