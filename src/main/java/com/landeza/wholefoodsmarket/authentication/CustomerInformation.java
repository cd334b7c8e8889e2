/*
 * A mutable holder of two name strings with plain getters and setters. Nothing checks or derives
 * one name from the other, so either can be null on its own.
 */
package com.landeza.wholefoodsmarket.authentication;

/**
 * Names of the signed-in customer; a name the lookup could not get stays null.
 */
public class CustomerInformation {

    private String firstName;
    private String fullName;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
}
