/*
 * Callback pair: a response object on success, a message on error.
 */
package com.app.gotv.interfaces;

public interface VolleyResponseListener
{

    void onResponse(Object response);

    void onError(String message);
}
