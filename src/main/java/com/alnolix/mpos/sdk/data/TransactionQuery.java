package com.alnolix.mpos.sdk.data;

import com.alnolix.mpos.sdk.constants.TransactionType;

import java.util.List;

/**
 * This class is used to hold the transaction query information that will be used to search for
 * transactions in the merchant's transaction history.
 */
public class TransactionQuery
{
    private final List<TransactionType> transactionTypes;
    private final String startDate;
    private final Integer pageSize;
    private final Integer pageNumber;
    private final Integer pastDays;
    private final String   endDate;

    /**
     * The argument order (types, pastDays, pageSize, pageNumber, startDate, endDate) differs from
     * the field order. TransactionQueryBuilder fills either pastDays or the date pair and passes
     * null for the other.
     */
    public TransactionQuery(
            List<TransactionType> transactionTypes,
            Integer pastDays,
            Integer pageSize,
            Integer pageNumber,
            String startDate,
            String endDate)
    {
        this.transactionTypes = transactionTypes;
        this.startDate = startDate;
        this.pageSize = pageSize;
        this.pageNumber = pageNumber;
        this.pastDays = pastDays;
        this.endDate      = endDate;
    }

    public List<TransactionType> getTransactionTypes()
    {
        return transactionTypes;
    }

    /**
     * Null when no day count was set, as in a query built from a date range. getPageSize and
     * getPageNumber are null the same way when their value was never set.
     */
    public Integer getPastDays()
    {
        return pastDays;
    }

    public String getStartDate()
    {
        return startDate;
    }

    public String getEndDate()
    {
        return endDate;
    }

    public Integer getPageSize()
    {
        return pageSize;
    }

    public Integer getPageNumber()
    {
        return pageNumber;
    }
}
