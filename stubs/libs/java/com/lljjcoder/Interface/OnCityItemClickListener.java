/*
 * Stand-in for the citypicker library (com.lljjcoder / liji.library.dev:citypickerview, not served by
 * Maven Central): the pick callback of JDCityPicker.
 */
package com.lljjcoder.Interface;

import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;

public abstract class OnCityItemClickListener {
    /** The picked levels; district is null when the picker shows two levels or the city has none. */
    public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
    }

    /** The picker was closed without a pick. */
    public void onCancel() {
    }
}
