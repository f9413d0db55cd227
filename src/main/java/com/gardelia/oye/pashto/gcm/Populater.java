/*
 * Callback type whose one method receives a list of string results.
 */
package com.gardelia.oye.pashto.gcm;

import java.util.List;

public interface Populater {
    void populateWithResults(List<String> results);
}
