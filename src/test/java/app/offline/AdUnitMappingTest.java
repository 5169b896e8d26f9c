/*
 * Checks how ordered JSON rules map an ad unit id to an effective id. The first rule wins when its
 * including pattern matches and its excluding pattern does not. A pattern that fails to compile is
 * reported and skipped. No match, or a null config, gives an empty string, and the
 * case-insensitive flag in the shared store widens matching.
 */
package app.offline;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import client.AdClient;

@RunWith(RobolectricTestRunner.class)
public class AdUnitMappingTest
{
    @Test
    public void unitIdsMapToTheFirstMatchingRule()
            throws Exception
    {
        JSONObject config = new JSONObject("{\"rules\": ["
                + "{\"including\": [\"unit-a\"], \"excluding\": [\"unit-a-test\"], \"effective_ad_unit_id\": \"A\"},"
                + "{\"including\": [\"[\"], \"effective_ad_unit_id\": \"X\"},"
                + "{\"including\": [\"unit-\"], \"effective_ad_unit_id\": \"B\"}]}");
        assertEquals("A", SignalUtils.findEffectiveAdUnitId(config, "unit-a1", "rules"));
        assertEquals("B", SignalUtils.findEffectiveAdUnitId(config, "unit-a-test", "rules"));
        // The single log comes from the pattern "[" failing to compile, which is reached only once
        // unit-a-test has been excluded from rule A.
        assertEquals(1, ShadowLog.getLogsForTag("ErrorReporter").size());
        assertEquals("", SignalUtils.findEffectiveAdUnitId(config, "other", "rules"));
        assertEquals("", SignalUtils.findEffectiveAdUnitId(null, "unit-a1", "rules"));

        assertEquals("", SignalUtils.findEffectiveAdUnitId(config, "UNIT-A1", "rules"));
        AdClient.instance.flagStore.values.put(ConfigFlags.REGEX_CASE_INSENSITIVE.key, Boolean.TRUE);
        try
        {
            assertEquals("A", SignalUtils.findEffectiveAdUnitId(config, "UNIT-A1", "rules"));
        }
        finally
        {
            // Removed in finally so the flag on the shared singleton can't reach other tests.
            AdClient.instance.flagStore.values.remove(ConfigFlags.REGEX_CASE_INSENSITIVE.key);
        }
    }
}
