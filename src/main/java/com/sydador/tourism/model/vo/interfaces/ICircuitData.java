package com.sydador.tourism.model.vo.interfaces;

/**
 * Record linked to a circuit by the circuit's server id.
 */
public interface ICircuitData {

    public static final String SYNC_COLUMN_CIRCUIT_ID = "circuitid";

    public String getCircuitId();

    public void setCircuitId(String circuitId);
}
