/*
 * Opens authentication pages through the PageRouter singleton. Each method opens its page either
 * by page id alone, or from ActivityHolder's current activity with a Bundle of arguments.
 */
package com.talnemex.utils;

import android.os.Bundle;

import com.talnemex.app.AppConstants;
import com.talnemex.utils.lifecycle.ActivityHolder;

import app.navigation.PageRouter;

@Deprecated
public class AuthEventSender {

    public static void sendCancelEvent() {
        PageRouter.INSTANCE.show(AppConstants.PAGE_CANCEL_AUTH);
    }

    public static void sendPhoneOrEmailEvent(String phoneOrEmail) {
        Bundle args = new Bundle();
        // The key "phone_or_email" must match the key that the password page reads from its
        // arguments.
        args.putString("phone_or_email", phoneOrEmail);
        PageRouter.INSTANCE.showFrom(AppConstants.PAGE_ENTER_PASSWORD, ActivityHolder.getCurrent(), args);
    }

    public static void sendSecondaryEvent() {
        // Opens the same page as sendPhoneEvent, but passes no arguments.
        PageRouter.INSTANCE.show(AppConstants.PAGE_ENTER_SMS_CODE);
    }

    public static void sendPhoneEvent(String phone) {
        Bundle args = new Bundle();
        // Unlike the one above, this opens the sign-in page, which reads no "phone".
        args.putString("phone", phone);
        PageRouter.INSTANCE.showFrom(AppConstants.PAGE_ENTER_SMS_CODE, ActivityHolder.getCurrent(), args);
    }
}
