/*
 * Two click callbacks, for message and phone, each given a phone number.
 */
package com.renlenor.mybuilder.interfaces;

public interface OnPhoneClicked {
    void onMessageClick(String phone);

    void onPhoneClick(String phone);
}
