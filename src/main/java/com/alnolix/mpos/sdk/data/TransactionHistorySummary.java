/*
 * Holds a condensed record of one history transaction as eighteen final references, set once by
 * the constructor and read back unchanged by the getters. It shares TransactionHistoryDetail's
 * type, entry mode, response code, card, amount, id, clerk, note and timestamp fields. It lacks
 * the auth code, refundable amount, invoice ids, cardholder data, custom data and products. No
 * argument is checked, so any null passed in comes back as null.
 */
package com.alnolix.mpos.sdk.data;

import com.alnolix.mpos.sdk.constants.CardType;
import com.alnolix.mpos.sdk.constants.POSEntryMode;
import com.alnolix.mpos.sdk.constants.TransactionResponseCode;
import com.alnolix.mpos.sdk.constants.TransactionType;

/**
 * This class is used represent a summary of a transaction in the merchant's transaction history.
 */
public class TransactionHistorySummary
{
    private final TransactionType transactionType;
    private final POSEntryMode posEntryMode;
    private final TransactionResponseCode transactionResponseCode;
    private final CardType cardType;
    private final Amount amount;
    /**
     * A boxed Integer kept apart from the Amount object above; unboxing it while it is null throws
     * NullPointerException.
     */
    private final Integer approvedAmount;
    private final String transactionId;
    private final String clientTransactionId;
    /**
     * A third id kept beside transactionId and clientTransactionId; the constructor does not
     * require any of the three to be present.
     */
    private final String originalTransactionId;
    private final String clerkDisplay;
    private final String redactedCardNumber;
    private final String transactionNote;
    /**
     * Each of the three time sources keeps its timestamp and its timezone as two separate,
     * unparsed strings, so comparisons across sources need both values.
     */
    private final String processorTimestamp;
    private final String processorTimezone;
    private final String deviceTimestamp;
    private final String deviceTimezone;
    /**
     * Unlike TransactionHistoryDetail, whose constructor takes these as mcmTimestamp and
     * mcmTimezone, this constructor's parameters carry the same names as the fields.
     */
    private final String paymentServiceTimestamp;
    private final String paymentServiceTimezone;

    /**
     * The last twelve arguments are all Strings, so a misplaced one compiles and ends up in the
     * wrong field. This order also differs from TransactionHistoryDetail's constructor, so
     * argument lists cannot be copied between the two call sites without reordering.
     */
    public TransactionHistorySummary(TransactionType transactionType,
                                     POSEntryMode posEntryMode,
                                     TransactionResponseCode transactionResponseCode,
                                     CardType cardType,
                                     Amount amount,
                                     Integer approvedAmount,
                                     String transactionId,
                                     String clientTransactionId,
                                     String originalTransactionId,
                                     String clerkDisplay,
                                     String redactedCardNumber,
                                     String transactionNote,
                                     String processorTimestamp,
                                     String processorTimezone,
                                     String deviceTimestamp,
                                     String deviceTimezone,
                                     String paymentServiceTimestamp,
                                     String paymentServiceTimezone)
    {
        this.transactionType = transactionType;
        this.posEntryMode = posEntryMode;
        this.transactionResponseCode = transactionResponseCode;
        this.cardType = cardType;
        this.amount = amount;
        this.approvedAmount = approvedAmount;
        this.transactionId = transactionId;
        this.clientTransactionId = clientTransactionId;
        this.originalTransactionId = originalTransactionId;
        this.clerkDisplay = clerkDisplay;
        this.redactedCardNumber = redactedCardNumber;
        this.transactionNote = transactionNote;
        this.processorTimestamp = processorTimestamp;
        this.processorTimezone = processorTimezone;
        this.deviceTimestamp = deviceTimestamp;
        this.deviceTimezone = deviceTimezone;
        this.paymentServiceTimestamp = paymentServiceTimestamp;
        this.paymentServiceTimezone = paymentServiceTimezone;
    }

    public TransactionType getTransactionType()
    {
        return transactionType;
    }

    public POSEntryMode getPosEntryMode()
    {
        return posEntryMode;
    }

    public TransactionResponseCode getTransactionResponseCode()
    {
        return transactionResponseCode;
    }

    public CardType getCardType()
    {
        return cardType;
    }

    public Amount getAmount()
    {
        return amount;
    }

    public Integer getApprovedAmount()
    {
        return approvedAmount;
    }

    public String getTransactionId()
    {
        return transactionId;
    }

    public String getClientTransactionId()
    {
        return clientTransactionId;
    }

    public String getOriginalTransactionId()
    {
        return originalTransactionId;
    }

    public String getClerkDisplay()
    {
        return clerkDisplay;
    }

    public String getRedactedCardNumber()
    {
        return redactedCardNumber;
    }

    public String getTransactionNote()
    {
        return transactionNote;
    }

    public String getProcessorTimestamp()
    {
        return processorTimestamp;
    }

    public String getProcessorTimezone()
    {
        return processorTimezone;
    }

    public String getDeviceTimestamp()
    {
        return deviceTimestamp;
    }

    public String getDeviceTimezone()
    {
        return deviceTimezone;
    }

    /**
     * Returns the paymentServiceTimestamp argument exactly as given; it only has meaning together
     * with getPaymentServiceTimezone.
     */
    public String getPaymentServiceTimestamp()
    {
        return paymentServiceTimestamp;
    }

    public String getPaymentServiceTimezone()
    {
        return paymentServiceTimezone;
    }
}
