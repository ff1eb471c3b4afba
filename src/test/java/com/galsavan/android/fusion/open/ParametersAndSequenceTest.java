/*
 * Covers FusionParameters' typed getters over a string map, including their fallbacks for missing
 * keys, and SequenceNumber's grouping of request numbers so that one group can be cancelled
 * without touching another.
 */
package com.galsavan.android.fusion.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galsavan.android.fusion.open.network.SequenceNumber;
import com.galsavan.android.fusion.open.parameters.FusionParameters;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ParametersAndSequenceTest {

    @Test
    public void typedGettersReadConfigAndFallBackWhenMissing() {
        Map<String, String> config = new HashMap<>();
        // Values are stored as strings: "1024" reads as an int, "TRUE" reads as true despite its
        // case, and "0.5" reads as a double.
        config.put("fusion_app_id", "1024");
        config.put("has_forum", "TRUE");
        config.put("fusion_rate", "0.5");
        FusionParameters parameters = new FusionParameters(config);

        assertEquals(1024, parameters.getInt("fusion_app_id"));
        assertTrue(parameters.getBoolean("has_forum"));
        assertEquals(0.5, parameters.getDouble("fusion_rate"), 0.0);
        // A missing key gives 0 and false from the number and boolean getters but null from
        // getString, so a missing int cannot be told from a stored 0.
        assertEquals(0, parameters.getInt("missing"));
        assertFalse(parameters.getBoolean("missing"));
        assertNull(parameters.getString("missing"));
    }

    /**
     * A value that is present but not numeric throws instead of falling back to 0 as a missing key
     * does.
     */
    @Test(expected = NumberFormatException.class)
    public void unparsableNumberThrows() {
        FusionParameters parameters = new FusionParameters();
        // The no-argument constructor starts empty, and put adds single entries.
        parameters.put("fusion_app_id", "abc");
        parameters.getInt("fusion_app_id");
    }

    @Test
    public void cancellingAGroupLeavesTheOthersLive() {
        SequenceNumber numbers = SequenceNumber.getInstance();
        // The singleton may hold numbers from earlier tests, so only these two fresh numbers are
        // checked.
        int pay = numbers.getSequenceNumber();
        int token = numbers.getSequenceNumber();
        numbers.addSequenceNumber(pay, SequenceNumber.GROUP_PAY_REQUEST);
        numbers.addSequenceNumber(token, SequenceNumber.GROUP_TOKEN_REQUEST);

        // Cancelling the pay group marks only the numbers added under it.
        numbers.cancelRequest(SequenceNumber.GROUP_PAY_REQUEST);

        assertTrue(numbers.isCancelledCall(pay));
        assertFalse(numbers.isCancelledCall(token));
        // cancelRequestAll reaches the remaining token group as well.
        numbers.cancelRequestAll();
        assertTrue(numbers.isCancelledCall(token));
    }
}
