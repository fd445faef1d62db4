package com.alnolix.mpos.sdk.callbacks;

import com.alnolix.mpos.sdk.constants.TransactionResponseCode;
import com.alnolix.mpos.sdk.response.TransactionResponse;

/**
 * Told the outcome of a transaction.
 */
public interface TransactionCallback {

    /**
     * @param responseCode whether the transaction was approved.
     * @param response the transaction's details.
     */
    void done(TransactionResponseCode responseCode, TransactionResponse response);
}
