/*
 * Holds the full record of one transaction from the merchant's history as a set of final
 * references. The constructor takes all twenty-six values by position, and each getter hands one
 * of them back unchanged. Nothing is validated, parsed or defaulted, so a null argument simply
 * comes back as null from its getter. Compared with TransactionHistorySummary in the same package,
 * it adds the auth code, refundable amount, both invoice ids, cardholder info, custom data,
 * cardholder name and the product list.
 */
package com.alnolix.mpos.sdk.data;

import com.alnolix.mpos.sdk.constants.CardType;
import com.alnolix.mpos.sdk.constants.POSEntryMode;
import com.alnolix.mpos.sdk.constants.TransactionResponseCode;
import com.alnolix.mpos.sdk.constants.TransactionType;

import java.util.List;

/**
 * This class is used to represent the detail information of a transaction in the merchant's
 * transaction history.
 */
public class TransactionHistoryDetail
{
    private final TransactionType transactionType;
    private final POSEntryMode posEntryMode;
    private final TransactionResponseCode transactionResponseCode;
    private final String authCode;
    private final String transactionId;
    private final String clientTransactionId;
    private final String originalTransactionId;
    /**
     * Processor, device and payment-service times are each kept as a raw timestamp string plus a
     * separate timezone string. No conversion happens here, so a reader must pair each timestamp
     * with its own zone before comparing times from different sources.
     */
    private final String processorTimestamp;
    private final String processorTimezone;
    private final String deviceTimestamp;
    private final String deviceTimezone;
    /**
     * Filled from the constructor's mcmTimestamp argument, and paymentServiceTimezone below from
     * mcmTimezone, so the parameter and field names differ for the same value.
     */
    private final String paymentServiceTimestamp;
    private final String paymentServiceTimezone;
    /**
     * The transaction amount is an Amount object, while the approved and refundable amounts below
     * are boxed Integers. Unboxing either of those into an int throws NullPointerException when it
     * is null.
     */
    private final Amount amount;
    private final Integer approvedAmount;
    private final CardType cardType;
    private final String redactedCardNumber;
    private final Integer refundableAmount;
    private final String clerkDisplay;

    private final String invoiceId;
    private final String transactionNote;
    private final String merchantInvoiceId;
    /**
     * cardholderInfo and the separate cardHolderName field are set independently, and nothing in
     * this class keeps them consistent with each other.
     */
    private final CardholderInfo cardholderInfo;

    private final String customData;
    private final String cardHolderName;
    /**
     * Holds the very list passed to the constructor, so later changes made to that list by its
     * owner show through getProducts.
     */
    private final List<Product> products;

    /**
     * Every argument is positional and most are Strings, so swapping two of them still compiles
     * and silently stores each value under the other's getter. Keep call sites in exactly this
     * order when adding or removing a parameter.
     */
    public TransactionHistoryDetail(TransactionType transactionType,
                                    POSEntryMode posEntryMode,
                                    TransactionResponseCode transactionResponseCode,
                                    String authCode,
                                    String transactionId,
                                    String clientTransactionId,
                                    String originalTransactionId,
                                    String processorTimestamp,
                                    String processorTimezone,
                                    String deviceTimestamp,
                                    String deviceTimezone,
                                    String mcmTimestamp,
                                    String mcmTimezone,
                                    Amount amount,
                                    Integer approvedAmount,
                                    CardType cardType,
                                    String redactedCardNumber,
                                    Integer refundableAmount,
                                    String clerkDisplay,
                                    String invoiceId,
                                    String transactionNote,
                                    String merchantInvoiceId,
                                    CardholderInfo cardholderInfo,
                                    String customData,
                                    String cardHolderName,
                                    List<Product> products)
    {
        this.transactionType = transactionType;
        this.posEntryMode = posEntryMode;
        this.transactionResponseCode = transactionResponseCode;
        this.authCode = authCode;
        this.transactionId = transactionId;
        this.clientTransactionId = clientTransactionId;
        this.originalTransactionId = originalTransactionId;
        this.processorTimestamp = processorTimestamp;
        this.processorTimezone = processorTimezone;
        this.deviceTimestamp = deviceTimestamp;
        this.deviceTimezone = deviceTimezone;
        // The mcm-named arguments land in the payment-service fields, so renaming either side must
        // keep this mapping intact.
        this.paymentServiceTimestamp = mcmTimestamp;
        this.paymentServiceTimezone = mcmTimezone;
        this.amount = amount;
        this.approvedAmount = approvedAmount;
        this.cardType = cardType;
        this.redactedCardNumber = redactedCardNumber;
        this.refundableAmount = refundableAmount;
        this.clerkDisplay = clerkDisplay;
        this.invoiceId = invoiceId;
        this.transactionNote = transactionNote;
        this.merchantInvoiceId = merchantInvoiceId;
        this.cardholderInfo = cardholderInfo;
        this.customData = customData;
        this.cardHolderName = cardHolderName;
        this.products = products;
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

    public String getAuthCode()
    {
        return authCode;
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
     * Returns what the constructor received as mcmTimestamp; pair it with
     * getPaymentServiceTimezone, which holds what came in as mcmTimezone.
     */
    public String getPaymentServiceTimestamp()
    {
        return paymentServiceTimestamp;
    }

    public String getPaymentServiceTimezone()
    {
        return paymentServiceTimezone;
    }

    public Amount getAmount()
    {
        return amount;
    }

    /**
     * Boxed, so this returns null whenever the constructor was given null; the same holds for
     * getRefundableAmount.
     */
    public Integer getApprovedAmount()
    {
        return approvedAmount;
    }

    public CardType getCardType()
    {
        return cardType;
    }

    public String getRedactedCardNumber()
    {
        return redactedCardNumber;
    }

    public Integer getRefundableAmount()
    {
        return refundableAmount;
    }

    public String getClerkDisplay()
    {
        return clerkDisplay;
    }

    public String getInvoiceId()
    {
        return invoiceId;
    }

    public String getTransactionNote()
    {
        return transactionNote;
    }

    public String getMerchantInvoiceId()
    {
        return merchantInvoiceId;
    }

    public CardholderInfo getCardholderInfo()
    {
        return cardholderInfo;
    }

    public String getCustomData()
    {
        return customData;
    }

    /**
     * Returns the same List instance given to the constructor, not a copy, so a caller that
     * modifies it changes what every later call sees.
     */
    public List<Product> getProducts() {
        return products;
    }

    public String getCardHolderName()
    {
        return cardHolderName;
    }
}
