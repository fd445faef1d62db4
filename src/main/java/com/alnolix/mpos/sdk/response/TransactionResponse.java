package com.alnolix.mpos.sdk.response;

import com.alnolix.mpos.sdk.constants.CardVerificationMethod;
import com.alnolix.mpos.sdk.constants.POSEntryMode;

/**
 * Class wrapping a transaction response.
 */
public class TransactionResponse extends BaseResponse{

    /** Authorized amount. */
    private final Integer authorizedAmount;

    /** Authorization code. */
    private final String authCode;

    /** Sequence number. */
    private final String sequenceNumber;

    /** Transaction ID for this transaction. */
    private final String transactionId;

    /** Transaction group ID for this transaction. */
    private final String transactionGroupId;

    /** Client Transaction ID for this transaction. */
    private final String clientTransactionId;

    /** Message to display to the clerk. */
    private final String clerkDisplay;

    /** Method of verification. */
    private final CardVerificationMethod cardVerificationMethod;

    /** Method of obtaining card data. */
    private final POSEntryMode posEntryMode;

    /**
     * All fields are final and set only here, so a response never changes after construction. The
     * parameter order differs from the field order: sequenceNumber comes after clerkDisplay, and
     * posEntryMode before cardVerificationMethod. Most parameters are String, so swapped arguments
     * compile silently.
     */
    public TransactionResponse(Integer authorizedAmount,
                               String authCode,
                               String transactionId,
                               String transactionGroupId,
                               String clientTransactionId,
                               String clerkDisplay,
                               String sequenceNumber,
                               POSEntryMode posEntryMode,
                               CardVerificationMethod cardVerificationMethod) {
        this.authorizedAmount = authorizedAmount;
        this.authCode = authCode;
        this.sequenceNumber = sequenceNumber;
        this.transactionId = transactionId;
        this.transactionGroupId = transactionGroupId;
        this.clientTransactionId = clientTransactionId;
        this.clerkDisplay = clerkDisplay;
        this.cardVerificationMethod = cardVerificationMethod;
        this.posEntryMode = posEntryMode;
    }

    /**
     * Integer rather than int, so it can be null. Unboxing into an int without a null check throws
     * NullPointerException.
     */
    public Integer getAuthorizedAmount() {
        return authorizedAmount;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getClerkDisplay() {
        return clerkDisplay;
    }

    /**
     * Returns Client transactionID.
     * @return {@link String} Client transactionID.
     */
    public String getClientTransactionId() {
        // Same name as the ID that BaseTransactionRequest generates per request. It is stored
        // exactly as passed to the constructor.
        return clientTransactionId;
    }

    /**
     * Returns Transaction group ID
     * @return {@link String} Transaction group ID
     */
    public String getTransactionGroupId() {
        return transactionGroupId;
    }

    /**
     * Card verification method
     * @return {@link CardVerificationMethod} Card verification method
     */
    public CardVerificationMethod getCardVerificationMethod() {
        return cardVerificationMethod;
    }

    /**
     * Method for obtaining card data
     * @return {@link POSEntryMode} Method for obtaining card data
     */
    public POSEntryMode getPosEntryMode() {
        return posEntryMode;
    }

    /**
     * Sequence number.
     * @return {@link String} Sequence number.
     */
    public String getSequenceNumber() {
        return sequenceNumber;
    }
}
