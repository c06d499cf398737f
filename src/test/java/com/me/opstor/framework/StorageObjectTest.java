/*
 * Checks by direct calls with fixed inputs how StorageObject registers components and reuses
 * status summaries, how StorageDBValidator trims strings and checks numbers, and how SANCliUtil
 * turns a byte count into terabytes.
 */
package com.me.opstor.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.Row;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.component.ControllerComponent;
import com.me.opstor.framework.component.RaidComponent;
import com.me.opstor.framework.component.StorageStatusSummary;
import com.me.opstor.framework.db.StorageDBValidator;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.cli.SANCliUtil;

import java.util.Collections;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class StorageObjectTest
{
	@Test
	void registerRefusesDuplicatesPutsTheRaidFirstAndReusesSummaries()
	{
		Properties props = new Properties();
		props.setProperty("pollType", "StatusPoll");
		StorageObject storageObject = new StorageObject(new StorageInstanceBuilder(props), new StorageException());
		assertTrue(storageObject.registerComponent("c1", new ControllerComponent()));
		// A second ControllerComponent under c1 is refused, yet the RaidComponent below is
		// accepted under the same key, so the duplicate check is expected to look at more than the
		// key.
		assertFalse(storageObject.registerComponent("c1", new ControllerComponent()));
		RaidComponent raid = new RaidComponent();
		assertTrue(storageObject.registerComponent("c1", raid));
		// The raid is expected at the head even though it was registered last.
		assertSame(raid, storageObject.peekComponent());

		StorageStatusSummary summary = storageObject.getStorageStatusSummaryObject(5, 12L);
		// Equal arguments must give back the cached instance, not a new one.
		assertSame(summary, storageObject.getStorageStatusSummaryObject(5, 12L));
		// The second argument is expected to become the summary's subComponentId.
		assertEquals(12L, summary.subComponentId);
		assertEquals(1, storageObject.getRegisteredComponentSize(100));
	}

	@Test
	void validatorAndTerabyteRules()
	{
		assertEquals("", StorageDBValidator.validateString(null));
		// A 300-character string is expected to be cut to 250 characters.
		assertEquals(250, StorageDBValidator.validateString(String.join("", Collections.nCopies(300, "a"))).length());
		assertEquals("abc", StorageDBValidator.validateString("abcdef", 3));
		// 9999999999 is above Integer.MAX_VALUE (2147483647), so the int check gives "0" while the
		// long check keeps the value.
		assertEquals("0", StorageDBValidator.validateIntegerString("9999999999"));
		assertEquals("9999999999", StorageDBValidator.validateLongString("9999999999"));
		// Text with a unit is not a plain long, so it gives "0".
		assertEquals("0", StorageDBValidator.validateLongString("12 TB"));
		assertTrue(StorageDBValidator.validateMap(null).isEmpty());

		Row row = new Row("Raid");
		// A 50000-character value is expected to leave the column unset, while the short JSON
		// below is stored.
		StorageDBValidator.addAdditionalDatatoRow(row, String.join("", Collections.nCopies(50000, "a")));
		assertEquals(null, row.get("ADDITIONAL_DATA"));
		StorageDBValidator.addAdditionalDatatoRow(row, "{}");
		assertEquals("{}", row.get("ADDITIONAL_DATA"));

		// 1649267441664 bytes divided by 1024^4 (1099511627776) is exactly 1.5; 1234567890123
		// gives about 1.1228, which is expected as 1.12 with two decimals.
		assertEquals(1.5, SANCliUtil.covertToTB("1649267441664"));
		assertEquals(1.12, SANCliUtil.covertToTB("1234567890123"));
	}
}
