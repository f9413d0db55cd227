package com.gardelia.oye.pashto.db;

/**
 * One row of the contacts table: its id, the contact's name and number.
 */
public class FriendRecord {
    private int id;
    private String name;
    private String number;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
