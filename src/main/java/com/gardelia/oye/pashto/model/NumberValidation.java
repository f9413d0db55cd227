/*
 * Turns a user-entered phone number into a digits-only international form, or returns null.
 * Numbers that begin with "+" or "00" lose that prefix and every non-digit, and are not checked
 * further. Other numbers get ContactsActivty.ful_cc in place of a leading 0, are stripped to
 * digits, and are returned only if libphonenumber parses them for region ContactsActivty.cc and
 * finds them valid.
 */
package com.gardelia.oye.pashto.model;

import com.gardelia.oye.pashto.activity.ContactsActivty;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class NumberValidation {

    public static String checkNumber(String number) {
        PhoneNumberUtil npu  = PhoneNumberUtil.getInstance();

        // A null argument throws NullPointerException here, which the catch below does not handle.
        number = number.trim();
        try {
            String partialnumber;

            // Numbers already in international form are returned as digits only
            if (number.startsWith("+")) {
                partialnumber = number.replaceFirst("\\+","");
                // For example, "+44 (20) 555" becomes "4420555".
                partialnumber = partialnumber.replaceAll("[^\\d]", "");
                return partialnumber;

            } else if (number.startsWith("00")) {
                // The first "00" is the leading one, since the check above guarantees that the
                // number starts with it.
                partialnumber = number.replaceFirst("00","");
                partialnumber = partialnumber.replaceAll("[^\\d]", "");
                return partialnumber;

            } else {
                // Local numbers get the country dialing code and must pass validation
                if (number.startsWith("0")) {
                    number = number.replaceFirst("0", ContactsActivty.ful_cc);
                }
                partialnumber = number.replaceAll("[^\\d]", "");
                // The digits carry no plus sign, so the parser reads them against the region code
                // ContactsActivty.cc.
                Phonenumber.PhoneNumber phoneNumber = npu.parse(partialnumber, ContactsActivty.cc);
                if (npu.isValidNumber(phoneNumber))
                    return partialnumber;
            }
        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        // Reached for a number that fails validation or cannot be parsed.
        return null;
    }

}
