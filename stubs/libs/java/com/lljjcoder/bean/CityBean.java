/*
 * Stand-in for the citypicker library (com.lljjcoder / liji.library.dev:citypickerview, not served by
 * Maven Central): a city of the stand-in data file citypicker/cities.json.
 */
package com.lljjcoder.bean;

import java.util.ArrayList;
import java.util.List;

public class CityBean {
    private final String name;
    private final List<DistrictBean> districts = new ArrayList<>();

    public CityBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<DistrictBean> getDistrictList() {
        return districts;
    }

    @Override
    public String toString() {
        return name;
    }
}
