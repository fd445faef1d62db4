package com.alnolix.mpos.sdk.constants;

/**
 * Kinds of transaction.
 */
public enum TransactionType {
    CashSale,
    CashRefund,
    CreditSale,
    CreditSaleVoid,
    CreditAuth,
    CreditAuthVoid,
    CreditAuthCompletion,
    CreditAuthCompletionVoid,
    CreditRefund,
    DebitSale,
    DebitSaleVoid,
    DebitRefund
}
