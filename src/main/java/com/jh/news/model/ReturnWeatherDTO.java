/*
 * Holds one city's weather, read and written through plain getters and setters: city name,
 * conditions text, and maximum and minimum temperatures.
 */
package com.jh.news.model;

/**
 * 天气信息
 */
public class ReturnWeatherDTO {
    /**
     * 城市
     */
    private String City;
    /**
     * 天气
     */
    private String Conditions;
    /**
     * 最高温度
     */
    private int MaxTemperature;
    /**
     * 最低气温
     */
    private int MinTemperature;

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getConditions() {
        return Conditions;
    }

    public void setConditions(String conditions) {
        Conditions = conditions;
    }

    /**
     * The temperatures are ints, so a value missing from parsed data reads as 0 rather than null;
     * the same holds for getMinTemperature.
     */
    public int getMaxTemperature() {
        return MaxTemperature;
    }

    public void setMaxTemperature(int maxTemperature) {
        MaxTemperature = maxTemperature;
    }

    public int getMinTemperature() {
        return MinTemperature;
    }

    public void setMinTemperature(int minTemperature) {
        MinTemperature = minTemperature;
    }
}
