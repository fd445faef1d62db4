/*
 * Declares the Java side of the SDK's native library. Every method is static and native, so its
 * body lives in compiled code linked through JNI, and this class holds no state of its own. The
 * methods cover library and reader setup, login and account management, one entry per transaction
 * kind, history and receipts, and device pairing, search and connection. Most return void and take
 * a callback, so their outcome reaches the caller only through that object. Four return a value
 * directly: getVersion, hasPendingTransactions, isSetupRequired and getType. Calling any method
 * before the native library is loaded throws UnsatisfiedLinkError.
 */
package com.alnolix.mpos.sdk.jni;

import android.content.Context;

import com.alnolix.mpos.sdk.callbacks.ChangePasswordCallback;
import com.alnolix.mpos.sdk.callbacks.DeviceSetupCallback;
import com.alnolix.mpos.sdk.callbacks.EmailReceiptCallback;
import com.alnolix.mpos.sdk.callbacks.ForgotPasswordCallback;
import com.alnolix.mpos.sdk.callbacks.GetBatteryLevelCallback;
import com.alnolix.mpos.sdk.callbacks.GetEmailReceiptInfoCallback;
import com.alnolix.mpos.sdk.callbacks.GetSecurityQuestionsCallback;
import com.alnolix.mpos.sdk.callbacks.GetSerialNumberCallback;
import com.alnolix.mpos.sdk.callbacks.GetTransactionDetailsCallback;
import com.alnolix.mpos.sdk.callbacks.GetTransactionHistoryCallback;
import com.alnolix.mpos.sdk.callbacks.LoginCallback;
import com.alnolix.mpos.sdk.callbacks.LogoffCallback;
import com.alnolix.mpos.sdk.callbacks.ReversePendingTransactionCallback;
import com.alnolix.mpos.sdk.callbacks.SetEmailReceiptInfoCallback;
import com.alnolix.mpos.sdk.callbacks.SetSecurityQuestionsCallback;
import com.alnolix.mpos.sdk.callbacks.SetUserEmailCallback;
import com.alnolix.mpos.sdk.callbacks.TransactionCallback;
import com.alnolix.mpos.sdk.callbacks.UpdateTransactionCallback;
import com.alnolix.mpos.sdk.callbacks.UploadSignatureCallback;
import com.alnolix.mpos.sdk.data.CardholderInfo;
import com.alnolix.mpos.sdk.data.EmailReceiptInfo;
import com.alnolix.mpos.sdk.data.SecurityQuestion;
import com.alnolix.mpos.sdk.data.TransactionQuery;
import com.alnolix.mpos.sdk.request.CashRefundTransactionRequest;
import com.alnolix.mpos.sdk.request.CashSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditAuthCompleteTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditAuthCompleteVoidTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditAuthTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditAuthVoidTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditCardRefundTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditRefundTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditSaleVoidTransactionRequest;
import com.alnolix.mpos.sdk.request.DebitRefundTransactionRequest;
import com.alnolix.mpos.sdk.request.DebitSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.DebitSaleVoidTransactionRequest;
import com.alnolix.mpos.sdk.request.KeyedCardSaleTransactionRequest;
import com.alnolix.mpos.sdk.utils.MCMRequestDelegate;
import com.alnolix.mpos.sdk.utils.NativeDelegate;
import com.roam.roamreaderunifiedapi.callback.AudioJackPairingListener;
import com.roam.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.roam.roamreaderunifiedapi.callback.SearchListener;
import com.roam.roamreaderunifiedapi.constants.DeviceType;
import com.roam.roamreaderunifiedapi.data.Device;

import java.util.List;

/**
 * Static entry points into the SDK's native library.
 */
public class NativeHelper {

/**
 * Returns nothing, so anything the native side reports about the device afterwards can only come
 * back through the DeviceStatusHandler passed here.
 */
public static native void initializeDeviceManager(Context context, DeviceStatusHandler deviceStatusHandler);
public static native void release();
public static native String getVersion();
/**
 * This and setMCMRequestDelegate hand Java objects to native code, which can later invoke their
 * methods through JNI.
 */
public static native void setNativeDelegate(NativeDelegate nativeDelegate);
public static native void setMCMRequestDelegate(MCMRequestDelegate requestDelegate);
public static native void setUserEmail(String email, SetUserEmailCallback callback);
public static native void setupDevice(DeviceSetupCallback callback);
/**
 * Credentials travel as plain Java Strings. The outcome arrives through the LoginCallback, a
 * callback type that loginWithSessionToken below also uses.
 */
public static native void loginWithUserCredentials(String username, String password, LoginCallback callback);
public static native void loginWithSessionToken(String sessionToken, LoginCallback callback);
/**
 * Each process method takes its own request class and the same TransactionCallback type, so the
 * request type alone picks the kind of transaction. Adding a new kind means a new native
 * declaration here plus a matching native implementation, or the call fails with
 * UnsatisfiedLinkError.
 */
public static native void processKeyedTransaction(KeyedCardSaleTransactionRequest request, TransactionCallback callback);
public static native void processCreditSaleTransactionWithCardReader(CreditSaleTransactionRequest request, TransactionCallback callback);
public static native void processAuthTransactionWithCardReader(CreditAuthTransactionRequest request, TransactionCallback callback);
public static native void processCashTransaction(CashSaleTransactionRequest request, TransactionCallback callback);
public static native void processCreditAuthCompleteTransaction(CreditAuthCompleteTransactionRequest request, TransactionCallback callback);
public static native void processCreditAuthVoidTransaction(CreditAuthVoidTransactionRequest request, TransactionCallback callback);
public static native void processCreditAuthCompleteVoidTransaction(CreditAuthCompleteVoidTransactionRequest request, TransactionCallback callback);
public static native void processCreditRefundTransaction(CreditRefundTransactionRequest request, TransactionCallback callback);
public static native void processCashRefundTransaction(CashRefundTransactionRequest request, TransactionCallback callback);
public static native void processDebitSaleTransactionWithCardReader(DebitSaleTransactionRequest request, TransactionCallback callback);
public static native void processDebitRefundTransaction(DebitRefundTransactionRequest request, TransactionCallback callback);
public static native void processDebitVoidTransaction(DebitSaleVoidTransactionRequest request, TransactionCallback callback);
public static native void processCreditRefundWithCardReader(CreditCardRefundTransactionRequest request, TransactionCallback callback);
public static native void processCreditVoidTransaction(CreditSaleVoidTransactionRequest request, TransactionCallback callback);
public static native void setLogging(boolean enable);
public static native void uploadSignature(String transactionId, String signatureImage, UploadSignatureCallback callback);
public static native void setSecurityQuestions(List<SecurityQuestion> securityQuestions, SetSecurityQuestionsCallback callback);
public static native void sendEmailReceipt(String email, String transactionId, EmailReceiptCallback callback);
public static native void setEmailReceiptInfo(EmailReceiptInfo emailReceiptInfo, SetEmailReceiptInfoCallback callback);
public static native void getEmailReceiptInfo(GetEmailReceiptInfoCallback callback);
/**
 * Looks up one transaction by id; the result comes back through GetTransactionDetailsCallback,
 * which is separate from the list query below.
 */
public static native void getTransactionDetails(String transactionId, GetTransactionDetailsCallback callback);
/**
 * A query from TransactionQueryBuilder.createQueryCriteria carries either pastDays with null
 * dates, or null pastDays with the given dates. Page fields left unset stay null, so nulls can
 * reach the native side through this argument.
 */
public static native void getTransactions(TransactionQuery query, GetTransactionHistoryCallback callback);
public static native void getSecurityQuestions(GetSecurityQuestionsCallback callback);
public static native void logOff(LogoffCallback callback);
/**
 * Returns a boxed Boolean, so assigning it straight to a boolean throws NullPointerException if
 * native code returns null. isSetupRequired has the same shape.
 */
public static native Boolean hasPendingTransactions();
/**
 * The timeout is a plain int whose unit is not stated here; the reversal outcome arrives through
 * the callback.
 */
public static native void reverseAllPendingTransactions(int timeout, ReversePendingTransactionCallback callback);
/**
 * Takes no callback and returns nothing, so this call itself reports nothing about whether a
 * transaction was in progress.
 */
public static native void abortTransaction();
/**
 * Updates an existing transaction by id with cardholder info, a note and a merchant invoice id.
 * The two booleans are adjacent, so passing them in the wrong order still compiles and flips both
 * meanings.
 */
public static native void updateTransaction(String transactionId, CardholderInfo cardholderInfo, String transactionNote, String merchantInvoiceId, boolean isCompleted, boolean displayNotesAndInvoice, UpdateTransactionCallback callback);
/**
 * Returns nothing, so anything the pairing reports can only arrive through the listener passed
 * here; confirmPairing below sends back just one boolean.
 */
public static native void requestPairing(AudioJackPairingListener pairingListener);
public static native void confirmPairing(boolean isMatching);
/**
 * Results arrive through the SearchListener. stopSearch takes no arguments, so it cannot name a
 * particular search.
 */
public static native void searchDevices(Context context, SearchListener searchListener);
public static native void stopSearch();
/**
 * This and disconnectDevice take a Device object from the reader library and return nothing, so no
 * success or failure comes back from these calls.
 */
public static native void connectDevice(Device device);
public static native void disconnectDevice(Device device);
public static native Boolean isSetupRequired();
/**
 * setDeviceType takes one DeviceType and setDeviceTypes takes a list of them, while getType reads
 * a single DeviceType back.
 */
public static native void setDeviceType(DeviceType deviceType);
public static native DeviceType getType();
public static native void setDeviceTypes(List<DeviceType> deviceTypes);
public static native void releaseDevice();
/**
 * The API key, base URL and client version are positional Strings, so swapping any two of them
 * compiles without complaint.
 */
public static native void initializeRoam(String apiKey, String baseUrl, String clientVersion);
public static native void setTestMode(boolean enable);
public static native void forgotPassword(String username, ForgotPasswordCallback callback);
/**
 * Both passwords are Strings side by side, so their order at the call site decides which one is
 * treated as the current password.
 */
public static native void changePassword(String currentPassword, String newPassword, ChangePasswordCallback callback);
/**
 * Like getBatteryLevel below, this returns nothing directly; the reading arrives only through the
 * callback.
 */
public static native void getSerialNumber(GetSerialNumberCallback callback);
public static native void getBatteryLevel(GetBatteryLevelCallback callback);
}
