/*
 * Tests that a built query becomes SQL with a question mark for each condition value, and that a
 * null field or column name is rejected when the query is built rather than when it is added.
 */
package com.renvetro.cept.cps.common.queryBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class SQLGeneratorTest {

	@Test
	public void rendersValuesAsParametersInOrder() throws Exception {
		SimpleQueryFactory sqf = new SimpleQueryFactory("PRODUCT");
		sqf.setDistinct(true);
		sqf.addField("NAME");
		sqf.addField("QTY");
		sqf.addCondition("CATEGORY", "FRUIT");
		sqf.addCondition("ACTIVE", true);
		SQLGenerator gen = new SQLGenerator();
		assertEquals("SELECT DISTINCT NAME, QTY FROM PRODUCT WHERE CATEGORY = ? AND ACTIVE = ?", gen.toSQL(sqf.getSimpleQuery()));
		// Parameters follow the order the conditions were added, matching the placeholders from
		// left to right, and keep their Java types.
		assertEquals(Arrays.asList("FRUIT", true), gen.getParameters());
	}

	@Test
	public void rejectsNullFieldOrColumn() {
		// One case has a null field, the other a null condition column; each must fail in
		// getSimpleQuery.
		for (String[] names : new String[][] { { null, "ID" }, { "NAME", null } }) {
			SimpleQueryFactory sqf = new SimpleQueryFactory("PRODUCT");
			sqf.addField(names[0]);
			sqf.addCondition(names[1], 1);
			try {
				sqf.getSimpleQuery();
				fail();
			} catch (ArgumentNullException expected) {
			}
		}
	}
}
