package com.valtetro.ets.wikidue.data;

/**
 * JSON body of the user log call, read by Gson.
 */
public class UserLog {
    private int status;

    public int getStatus() {
        return status;
    }
}
