/*
 * Checks the ranking screen's unlock rules with a stored count of 120: seven rows, rows up to 3
 * open and row 4 locked at 150, and only choosing an open row stores a selection and closes the
 * screen.
 */
package com.gardelia.oye.pashto;

import static com.gardelia.oye.pashto.Fixtures.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelia.oye.pashto.activity.RankingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankingActivityTest {

    /**
     * Builds a fresh row view for each check and reads one child's visibility.
     */
    private static int visibility(ListView list, int row, int id) {
        return list.getAdapter().getView(row, null, list).findViewById(id).getVisibility();
    }

    @Test
    public void rowsUnlockAtTheCountsTheyShowAndOnlyUnlockedOnesAreChosen() {
        Fixtures.putInt("OyeCount", 120);
        RankingActivity ranking = Robolectric.setupActivity(RankingActivity.class);
        assertEquals(app().getString(R.string.total_oye) + "= 120",
                ((TextView) ranking.findViewById(R.id.textViewOyes)).getText().toString());
        ListView list = (ListView) ranking.findViewById(R.id.listViewUnlock);
        assertEquals(7, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, visibility(list, 0, R.id.imageTick));
        assertEquals(View.VISIBLE, visibility(list, 3, R.id.imageUnlock));
        assertEquals(View.INVISIBLE, visibility(list, 3, R.id.imageLock));
        assertEquals(View.VISIBLE, visibility(list, 4, R.id.imageLock));
        assertEquals("150", ((TextView) list.getAdapter().getView(4, null, list).findViewById(R.id.count)).getText());

        // Tapping the locked row changes nothing: the screen stays and selectedOye stays unstored.
        list.performItemClick(null, 4, 4);
        assertFalse(ranking.isFinishing());
        assertEquals(-1, Fixtures.getInt("selectedOye"));

        list.performItemClick(null, 3, 3);
        assertTrue(ranking.isFinishing());
        // Row 3 is saved as 4, the row position plus one.
        assertEquals(4, Fixtures.getInt("selectedOye"));

        // Setting the count to exactly the number a row shows unlocks it, so each threshold is
        // inclusive.
        for (int row = 3; row < 7; row++) {
            TextView shown = (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.count);
            Fixtures.putInt("OyeCount", Integer.parseInt(shown.getText().toString()));
            assertEquals(View.VISIBLE, visibility(list, row, R.id.imageUnlock));
        }
    }
}
