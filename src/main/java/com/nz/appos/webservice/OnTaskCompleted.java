package com.nz.appos.webservice;

/**
 * Receives the raw reply text of a server call together with the tag it was sent under.
 */
public interface OnTaskCompleted {

    void onTaskCompleted(String result, String TAG) throws Exception;
}
