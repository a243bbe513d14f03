/*
 * Holds the display fields of one shop; they are fixed at construction, since there are no
 * setters. The constructor takes twelve strings but keeps nine: timestamp, username and password
 * are accepted and not stored, so no getter can return them.
 */
package com.ixneren.ViewDetails;

// One shop of the list that OtherHomePage shows and filters
public class SetGetDetails {
    private String id, shopname, name, mobile, city, area, description, category, address;

    /**
     * All parameters are Strings, so swapping two arguments still compiles and puts values in the
     * wrong fields; callers must follow this order.
     */
    public SetGetDetails(String id, String shopname, String name, String mobile, String city, String area,
                         String description, String category, String address, String timestamp,
                         String username, String password) {
        this.id = id;
        this.shopname = shopname;
        this.name = name;
        this.mobile = mobile;
        this.city = city;
        this.area = area;
        this.description = description;
        this.category = category;
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public String getShopname() {
        return shopname;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getAddress() {
        return address;
    }
}
