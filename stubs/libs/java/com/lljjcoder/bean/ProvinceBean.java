/*
 * Stand-in for the citypicker library (com.lljjcoder / liji.library.dev:citypickerview, not served by
 * Maven Central): a province of the stand-in data file citypicker/cities.json.
 */
package com.lljjcoder.bean;

import java.util.ArrayList;
import java.util.List;

public class ProvinceBean {
    private final String name;
    private final List<CityBean> cities = new ArrayList<>();

    public ProvinceBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<CityBean> getCityList() {
        return cities;
    }

    @Override
    public String toString() {
        return name;
    }
}
