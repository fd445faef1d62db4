package com.alnolix.mpos.sdk.request;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.utils.TimeHelper;

import java.util.UUID;

/**
 * Base data class for all types of transactions.
 */
abstract class BaseTransactionRequest {

    /**
     * Type of transaction.
     */
    private final TransactionType transactionType;

    /**
     * SDK's unique transaction ID.
     */
    private final String clientTransactionId;

    /**
     * UTC timestamp of the creation of this request.
     */
    private final String createdTime;

    /**
     * Custom data that can be attached.
     */
    private String customData;

    /**
     * Latitude coordinates of the (virtual) terminal performing the transaction.
     */
    private final String gpsLatitude;

    /**
     * Longitude coordinates of the (virtual) terminal performing the transaction.
     */
    private final String gpsLongitude;

    /**
     * Package-private, so only request classes in this package can construct it. Longitude comes
     * before latitude, and both are String, so swapped arguments still compile.
     */
    BaseTransactionRequest(TransactionType transactionType,
                                String gpsLongitude,
                                String gpsLatitude) {
        this.transactionType = transactionType;
        // UUID.randomUUID gives a random 36-character hyphenated string. It is made once per
        // instance, so two requests with identical data still get different IDs.
        clientTransactionId = UUID.randomUUID().toString();
        // Taken when the request is built, not when it is sent. A request built early keeps the
        // earlier time.
        createdTime = TimeHelper.getUTCTimestamp();
        // The only mutable field here, changed only through setCustomData.
        customData = null;
        this.gpsLatitude = gpsLatitude;
        this.gpsLongitude = gpsLongitude;
    }

    /**
     * UTC timestamp of the creation of this request.
     *
     * @return {@link String} UTC timestamp taken when this request was created.
     */
    public String getCreatedTime() {
        return createdTime;
    }

    /**
     * Longitude coordinates of the (virtual) terminal performing the transaction.
     *
     * @return {@link String} Longitude coordinates of the SDK.
     */
    public String getGpsLongitude() {
        return gpsLongitude;
    }

    /**
     * Latitude coordinates of the (virtual) terminal performing the transaction.
     *
     * @return {@link String} Latitude coordinates of the SDK.
     */
    public String getGpsLatitude() {
        return gpsLatitude;
    }

    /**
     * SDK's unique transaction ID.
     *
     * @return {@link String} SDK's unique transaction ID.
     */
    public String getClientTransactionId() {
        return clientTransactionId;
    }

    /**
     * Type of transaction.
     *
     * @return {@link TransactionType} type of transaction.
     */
    public TransactionType getType() {
        return transactionType;
    }

    /**
     * Custom data associated to Transaction.
     *
     * @return {@link String} Custom data associated to the transaction object.
     */
    public String getCustomData() {
        return customData;
    }

    /**
     * Custom data that can be attached.
     *
     * @param customData {@link String} custom data to associate to the Transaction object.
     */
    public void setCustomData(String customData) {
        this.customData = customData;
    }
}
