/*
 * Declares the getter and setter pairs for the five address fields of a record, along with the
 * names of the synced columns that hold them.
 */
package com.sydador.tourism.model.vo.interfaces;

/**
 * Record with a postal address.
 */
public interface IAddressData {

    public static final String SYNC_COLUMN_STREET = "street";
    public static final String SYNC_COLUMN_CITY = "city";
    public static final String SYNC_COLUMN_PROVINCE = "province";
    public static final String SYNC_COLUMN_COUNTRY = "country";
    /**
     * This column name has no separator, unlike getPostalCode and setPostalCode, so code that
     * reads by column name must use this constant.
     */
    public static final String SYNC_COLUMN_POSTAL_CODE = "postalcode";

    public String getStreet();

    public void setStreet(String street);

    public String getCity();

    public void setCity(String city);

    public String getProvince();

    public void setProvince(String province);

    public String getCountry();

    public void setCountry(String country);

    public String getPostalCode();

    public void setPostalCode(String postalCode);
}
