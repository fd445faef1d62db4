/*
 * Two JUnit cases build a TransactionQuery through the chained setters and check which date filter
 * createQueryCriteria keeps. The first sets both dates and then pastDays. The second sets
 * pastDays, clears it with null, and then sets the dates.
 */
package com.alnolix.mpos.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The builder puts either pastDays or the start/end date range into the query, never both.
 */
public class TransactionQueryBuilderTest {

	@Test
	public void pastDaysWinsOverDateRange() {
		// The dates come first and pastDays last, so the query should carry only the seven days.
		TransactionQuery query = new TransactionQueryBuilder()
				.setStartDate("2014-06-01").setEndDate("2014-06-30")
				.setPastDays(7).setPageSize(20).setPageNumber(1)
				.createQueryCriteria();

		assertEquals(Integer.valueOf(7), query.getPastDays());
		assertNull(query.getStartDate());
		assertNull(query.getEndDate());
		// Paging values pass through unchanged alongside the winning pastDays.
		assertEquals(Integer.valueOf(20), query.getPageSize());
		assertEquals(Integer.valueOf(1), query.getPageNumber());
	}

	@Test
	public void dateRangeKeptWithoutPastDays() {
		// Setting pastDays back to null has to undo the earlier 7, or the dates set after it would
		// be dropped.
		TransactionQuery query = new TransactionQueryBuilder()
				.setPastDays(7).setPastDays(null)
				.setStartDate("2014-06-01").setEndDate("2014-06-30")
				.createQueryCriteria();

		assertEquals("2014-06-01", query.getStartDate());
		assertEquals("2014-06-30", query.getEndDate());
		assertNull(query.getPastDays());
		// Page size was never set here, so it stays null rather than taking a default.
		assertNull(query.getPageSize());
	}
}
