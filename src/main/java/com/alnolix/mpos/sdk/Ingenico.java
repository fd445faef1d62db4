package com.alnolix.mpos.sdk;

import android.content.Context;

import com.alnolix.mpos.sdk.callbacks.LoginCallback;
import com.alnolix.mpos.sdk.callbacks.TransactionCallback;
import com.alnolix.mpos.sdk.jni.NativeHelper;
import com.alnolix.mpos.sdk.request.CreditSaleTransactionRequest;
import com.roam.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.roam.roamreaderunifiedapi.callback.SearchListener;
import com.roam.roamreaderunifiedapi.constants.DeviceType;
import com.roam.roamreaderunifiedapi.data.Device;

import java.util.List;

/**
 * Entry point of the SDK: one instance, whose device, user and payment parts hand on to the
 * native library through NativeHelper. Outcomes arrive through the callbacks passed in.
 */
public class Ingenico {

    static {
        System.loadLibrary("mpossdk");
    }

    private static Ingenico instance;

    private final DeviceManager deviceManager = new DeviceManager();
    private final UserManager userManager = new UserManager();
    private final PaymentManager paymentManager = new PaymentManager();

    private Ingenico() {
    }

    public static synchronized Ingenico getInstance() {
        if (instance == null) {
            instance = new Ingenico();
        }
        return instance;
    }

    /**
     * Sets the payment service the SDK talks to. The strings keep the order of this call; the
     * native call takes apiKey first.
     */
    public void initialize(Context context, String baseUrl, String apiKey, String clientVersion) {
        NativeHelper.initializeRoam(apiKey, baseUrl, clientVersion);
    }

    public void setLogging(boolean enable) {
        NativeHelper.setLogging(enable);
    }

    public DeviceManager device() {
        return deviceManager;
    }

    public UserManager user() {
        return userManager;
    }

    public PaymentManager payment() {
        return paymentManager;
    }

    /**
     * The card reader: its model, its connection status, search and connect.
     */
    public static class DeviceManager {

        private Context context;

        public void setDeviceTypes(List<DeviceType> deviceTypes) {
            NativeHelper.setDeviceTypes(deviceTypes);
        }

        public void setDeviceType(DeviceType deviceType) {
            NativeHelper.setDeviceType(deviceType);
        }

        /**
         * Keeps the context for registerConnectionStatusUpdates, which starts the device layer.
         */
        public void initialize(Context context) {
            this.context = context;
        }

        /**
         * Starts the device layer on the context given to initialize; the handler then hears
         * when the reader connects or disconnects.
         */
        public void registerConnectionStatusUpdates(DeviceStatusHandler deviceStatusHandler) {
            NativeHelper.initializeDeviceManager(context, deviceStatusHandler);
        }

        public void search(Context context, SearchListener searchListener) {
            NativeHelper.searchDevices(context, searchListener);
        }

        /**
         * The outcome reaches the handler given to registerConnectionStatusUpdates.
         */
        public void connect(Device device) {
            NativeHelper.connectDevice(device);
        }
    }

    /**
     * The merchant's login.
     */
    public static class UserManager {

        public void login(String username, String password, LoginCallback callback) {
            NativeHelper.loginWithUserCredentials(username, password, callback);
        }
    }

    /**
     * Sales through the card reader.
     */
    public static class PaymentManager {

        public void processCreditSaleTransactionWithCardReader(CreditSaleTransactionRequest request,
                                                               TransactionCallback callback) {
            NativeHelper.processCreditSaleTransactionWithCardReader(request, callback);
        }
    }
}
