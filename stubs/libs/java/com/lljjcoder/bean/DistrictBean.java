/*
 * Stand-in for the citypicker library (com.lljjcoder / liji.library.dev:citypickerview, not served by
 * Maven Central): a district of the stand-in data file citypicker/cities.json.
 */
package com.lljjcoder.bean;

public class DistrictBean {
    private final String name;

    public DistrictBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
