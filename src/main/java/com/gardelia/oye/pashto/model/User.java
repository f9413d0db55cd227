/*
 * Plain holder for a contact's display name and phone number, as public mutable fields.
 */
package com.gardelia.oye.pashto.model;

public class User {
    public String name;
    public String number;
}
