package com.valtetro.ets.wikidue.data;

import java.util.List;

/**
 * JSON body of the login call, read by Gson; the field names are the JSON names.
 */
public class Login {
    private int status;
    private String token;
    private List<CourseAuth> courseAuth;

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public List<CourseAuth> getCourseAuth() {
        return courseAuth;
    }
}
