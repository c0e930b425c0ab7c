/*
 * A callback that hands over the email address whose click it reports.
 */
package com.renlenor.mybuilder.interfaces;

public interface OnEmailClicked {
    void onEmailClick(String email);
}
