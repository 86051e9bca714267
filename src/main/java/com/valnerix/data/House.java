/*
 * Holds a house's name, fias and id_HomeGroup as values set only at construction, with toString
 * returning just the name.
 */
package com.valnerix.data;

public class House {

    String name;
    String fias;

    String id_HomeGroup;

    public House(String name, String fias, String id_HomeGroup){
        this.name = name;
        this.fias = fias;
        this.id_HomeGroup = id_HomeGroup;
    }

    /**
     * Leaves id_HomeGroup null, so callers of getId_HomeGroup must allow for a missing value.
     */
    public House(String name, String fias){
        this.name = name;
        this.fias = fias;
    }
    public String getId_HomeGroup() {
        return id_HomeGroup;
    }

    public String getName() {
        return name;
    }

    public String getFias() {
        return fias;
    }

    public String toString(){
        return name;
    }


}
