/*
 * Stand-in for the citypicker library (com.lljjcoder / liji.library.dev:citypickerview, not served by
 * Maven Central): JDCityConfig, how many levels the picker asks for.
 */
package com.lljjcoder.style.cityjd;

public class JDCityConfig {
    public enum ShowType {
        PRO_CITY, PRO_CITY_DIS
    }

    private ShowType showType;

    private JDCityConfig(Builder builder) {
        this.showType = builder.showType;
    }

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public static class Builder {
        private ShowType showType = ShowType.PRO_CITY_DIS;

        public JDCityConfig build() {
            return new JDCityConfig(this);
        }
    }
}
