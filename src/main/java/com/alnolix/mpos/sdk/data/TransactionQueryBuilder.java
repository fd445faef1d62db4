package com.alnolix.mpos.sdk.data;

import com.alnolix.mpos.sdk.constants.TransactionType;

import java.util.List;

/**
 * This is a convenience class that can be used to build the criteria used to search for transactions
 * in the merchant's transaction history.
 */
public class TransactionQueryBuilder
{
	/**
	 * Every field starts as null. Setters overwrite without validation and return this, so calls
	 * can be chained.
	 */
	private List<TransactionType> transactionTypes;
	private Integer               pastDays;
    private Integer               pageSize;
    private Integer               pageNumber;
    private String                startDate;
    private String endDate;
	
	public TransactionQueryBuilder()
	{
        super();
    }

	public TransactionQueryBuilder setTransactionTypes(List<TransactionType> transactionTypes)
    {
        this.transactionTypes = transactionTypes;
        return this;
    }

	public TransactionQueryBuilder setPastDays(Integer pastDays)
    {
        this.pastDays = pastDays;
        return this;
    }

    public TransactionQueryBuilder setStartDate(String startDate)
    {
        this.startDate = startDate;
        return this;
    }

	public TransactionQueryBuilder setEndDate(String endDate)
	{
		this.endDate = endDate;
		return this;
	}

	public TransactionQueryBuilder setPageSize(Integer pageSize)
    {
        this.pageSize = pageSize;
        return this;
    }

    public TransactionQueryBuilder setPageNumber(Integer pageNumber)
    {
        this.pageNumber = pageNumber;
        return this;
    }

	/**
	 * Only one range form reaches the query. For example, setPastDays(7).setStartDate(s) yields
	 * pastDays 7 with null start and end dates, and the start date is dropped. Page fields left
	 * unset stay null, and so do the matching TransactionQuery getters.
	 */
	public TransactionQuery createQueryCriteria()
	{
		// pastDays takes precedence over an explicit start/end date range
		TransactionQuery criteria =
		        pastDays != null ? new TransactionQuery(transactionTypes, pastDays, pageSize, pageNumber, null, null)
		                             : new TransactionQuery(transactionTypes, null, pageSize, pageNumber, startDate, endDate);
		return criteria;
	}
}
