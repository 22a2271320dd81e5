/*
 * Holds one map place as a serializable record of name, address, summary, description, type code,
 * rank and coordinates. It is built either field by field or copied from a LocationItem. The
 * getters for name, address and description turn null into an empty string, while the other values
 * are read straight from the public fields.
 */
package app.model;

import app.map.view.LocationItem;

import java.io.Serializable;

public class PlaceInfo implements Serializable {

    public String name;
    public String address;
    public String summary;
    public String description;
    public byte typeCode;
    /**
     * Starts at -1 and keeps that value until a caller assigns a rank.
     */
    public int rank = -1;
    public double latitude;
    public double longitude;

    public PlaceInfo() {
    }

    public PlaceInfo(String name, String address, double latitude, double longitude, String description, byte typeCode) {
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.description = description;
        this.typeCode = typeCode;
    }

    public PlaceInfo(LocationItem locationItem) {
        this.name = locationItem.name;
        this.address = locationItem.address;
        this.latitude = locationItem.getPosition().latitude;
        this.longitude = locationItem.getPosition().longitude;
        this.description = locationItem.description;
        // LocationItem keeps its type as text, so parsing can fail: a value such as "abc", or
        // "300" (outside -128..127), makes parseByte throw, and -1 is stored instead.
        try {
            this.typeCode = Byte.parseByte(locationItem.type);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            typeCode = -1;
        }
        // Strips every literal "null" substring from the summary, so "null text" becomes " text".
        this.summary = locationItem.getSummary().replace("null", "");
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getAddress() {
        return address == null ? "" : address;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }
}
