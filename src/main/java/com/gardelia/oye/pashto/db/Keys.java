/*
 * Holds shared constants: the database name and version, the contact table and its column names,
 * and string keys for preferences, registration data and message extras.
 */
package com.gardelia.oye.pashto.db;

public class Keys {

    /**
     * Raising this makes DatabaseHandler.onUpgrade drop and recreate both tables.
     */
    public static final int DATABASE_VERSION = 2;
    public static final String CODE = "registrationCode";
    public static final String PHONE_NUMBER = "phoneNumber";
    public static final String NOT_AVAILABLE = "NotAvailable";
    public static final String INVITE = "INVITE";
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String EXTRA_MESSAGE = "message";
    public static final String PASSWORD = "OiPassword";
    public static final String USER = "OiUserName";
    public static final String GENDER = "Gender";
    public static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String REGISTERED = "registered";
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final String SHARED_PREFERENCE = "OiSharedPreferences";
    public static final String UNLOCK_OYES = "OYE UNLOCKS";
    public static final String DATABASE_NAME = "OyeDatabase";
    // Database Table
    public static String TABLE_FRIENDS = "Friend";
    // Table Columns names
    public static final String KEY_ID = "FriendId";
    public static final String KEY_FRIENDNAME = "FriendName";
    public static final String KEY_FRIENDNUMBER = "FriendNumber";
    public static final String FRIENDS = "friends";
    /**
     * Declared short; 9807 fits well within its range of up to 32767.
     */
    public static final short SMS_PORT = 9807;
}
