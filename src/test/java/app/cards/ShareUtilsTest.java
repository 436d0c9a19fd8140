/*
 * Checks the level lookup over a list of XP thresholds, and the compact number format as it
 * appears in the saved-room dialog's entry fee.
 */
package app.cards;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalrenex.facex.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.dialogs.SavedRoomDialog;
import app.models.LevelConfig;
import app.models.LevelEntry;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {

    @Test
    public void theLevelIsTheLastOneWhoseXpIsReached() {
        List<LevelEntry> levels = new Gson().fromJson(
                "{\"lM\":[{\"xp\":0,\"l\":1},{\"xp\":100,\"l\":2},{\"xp\":250,\"l\":3}]}", LevelConfig.class).getlM();
        // With thresholds of 0, 100 and 250, 99 XP stays at level 1, exactly 100 reaches level 2,
        // and anything past 250 stays at the last level, 3.
        assertEquals(1, ShareUtils.getLevelForXp(99, levels));
        assertEquals(2, ShareUtils.getLevelForXp(100, levels));
        assertEquals(3, ShareUtils.getLevelForXp(5000, levels));
    }

    @Test
    public void feesFromTenThousandAreShownInThousandsOrMillions() {
        // 9999 is shown in full, so compacting begins at 10000. 12500 keeps one decimal as 12.5K,
        // while 25000 and 12000000 drop the zero decimal.
        assertEquals("Entry fee : 9999 coins", shownFee(9999));
        assertEquals("Entry fee : 25K coins", shownFee(25000));
        assertEquals("Entry fee : 12M coins", shownFee(12000000));
        assertEquals("Entry fee : 12.5K coins", shownFee(12500));
        // Called directly with 1000 as its second argument, 1500 already comes out as 1.5K, unlike
        // the fee of 9999.
        assertEquals("1.5K", ShareUtils.formatCompactNumber(1500, 1000));
    }

    private static String shownFee(long fee) {
        // Each call builds a fresh activity and dialog. The fee is set before show, and the text
        // is then read from the shown dialog's view.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SavedRoomDialog dialog = new SavedRoomDialog(activity);
        dialog.setEntryFee(fee);
        dialog.show();
        return ((TextView) dialog.findViewById(R.id.entryFee_savedRoomDialog)).getText().toString();
    }
}
