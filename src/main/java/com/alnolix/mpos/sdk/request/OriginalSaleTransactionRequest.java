package com.alnolix.mpos.sdk.request;

import com.alnolix.mpos.sdk.constants.TransactionType;

/**
 * Base data class for all classes that modify a previous transaction from the original sale.
 */
abstract class OriginalSaleTransactionRequest extends BaseTransactionRequest {

    /**
     * Transaction ID of the original transaction.
     */
    private final String originalSaleTransactionId;

    /**
     * Base for requests that refer to an earlier transaction. The original ID is stored as given,
     * so null or empty IDs are not rejected here.
     */
    OriginalSaleTransactionRequest(TransactionType transactionType,
                                        String originalSaleTransactionId,
                                        String gpsLongitude,
                                        String gpsLatitude) {
        super(transactionType,
                gpsLongitude,
                gpsLatitude);

        this.originalSaleTransactionId = originalSaleTransactionId;
    }

    /**
     * ID to identify the original transaction.
     *
     * @return {@link String} original sale transaction id.
     */
    public String getOriginalSaleTransactionId() {
        return originalSaleTransactionId;
    }
}
