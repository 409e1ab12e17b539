/*
 * Fills Settings' private static rows table by reflection, runs its private parseConfig, and
 * checks that a short hint row leaves the rest at -999 while row 74 still sets vibration.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;

import org.junit.Test;

/** The device configuration rows that Settings parses at start. */
public class SettingsTest {
	@Test
	public void aShortHintRowLeavesTheMissingHintsUnsetAndReadsTheRowsAfterIt() throws Exception {
		Hashtable rows = new Hashtable();
		rows.put(Integer.valueOf(41), "41,3:4,5");
		rows.put(Integer.valueOf(74), "74,200");
		Field field = Settings.class.getDeclaredField("rows");
		field.setAccessible(true);
		// Static field and method, so reflection takes null as the target.
		field.set(null, rows);
		Method parse = Settings.class.getDeclaredMethod("parseConfig");
		parse.setAccessible(true);
		parse.invoke(null);
		assertEquals(4, Settings.hintTable[0][1]);
		assertEquals(-999, Settings.hintTable[1][1]);
		assertEquals(-999, Settings.hintTable[2][0]);
		assertTrue(Settings.vibrate);
		assertEquals(200, Settings.vibrateLength);
	}
}
