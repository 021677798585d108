package com.melvetec.wappay.interfaces;

/**
 * The result of a wap payment, given to the caller of SyfPayActivity.
 */
public interface ISyfPayListener {

    void onPaySuccess();

    void onPayCancel();

    void onPayError(int code, String message);
}
