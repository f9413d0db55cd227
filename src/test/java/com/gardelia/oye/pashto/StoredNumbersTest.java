/*
 * Stores two contacts, then stores one of their numbers again under another name, and expects
 * getAllNumbers to list each number only once. The result is sorted because the order is not part
 * of what is checked.
 */
package com.gardelia.oye.pashto;

import static com.gardelia.oye.pashto.Fixtures.app;
import static org.junit.Assert.assertEquals;

import com.gardelia.oye.pashto.db.DatabaseHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoredNumbersTest {

    @Test
    public void allNumbersAreTheStoredContactsNumbersEachOnce() {
        DatabaseHandler db = new DatabaseHandler(app());
        HashMap<String, String> contacts = new HashMap<>();
        contacts.put("447700900222", "Bob");
        contacts.put("447700900333", "Carl");
        db.Insert_phone_contact(contacts);
        db.Insert_phone_contact(new HashMap<>(Map.of("447700900222", "Bob at work")));
        List<String> numbers = db.getAllNumbers();
        numbers.sort(null);
        assertEquals(Arrays.asList("447700900222", "447700900333"), numbers);
    }
}
