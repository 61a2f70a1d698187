/*
 * Immutable record of one category: an int id plus catagroy, name and logo URL strings, all set
 * once by the constructor and exposed only through getters.
 */
package com.calnotro.mhdtv;

public class CategoryItem {
    private final int id;
    private final String catagroy;
    private final String name;
    private final String logoUrl;

    public CategoryItem(int id, String catagroy, String name, String logoUrl) {
        this.id = id;
        this.catagroy = catagroy;
        this.name = name;
        this.logoUrl = logoUrl;
    }

    public String getCatagroy() {
        return catagroy;
    }

    public int getId() {
        return id;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getName() {
        return name;
    }
}
