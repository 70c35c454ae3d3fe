/*
 * Callback contract with four methods reporting puzzle visibility, a verification id, an error
 * message and a toast text.
 */
package com.vellerex.italk.gui.views.helpers;

public interface WebAppInterface {

    public void onPuzzleIsVisible();

    public void onVerificationId(String auth);

    public void onError(String errorMessage);

    public void showToast(String text);
}
