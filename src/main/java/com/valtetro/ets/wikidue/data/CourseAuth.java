package com.valtetro.ets.wikidue.data;

/**
 * One course the account may use, with the end of its authorization, as the login call returns it.
 */
public class CourseAuth {
    private String name;
    private String endTime;

    public String getName() {
        return name;
    }

    public String getEndTime() {
        return endTime;
    }
}
