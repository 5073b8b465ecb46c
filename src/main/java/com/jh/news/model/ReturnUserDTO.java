/*
 * Holds a user's profile from the server: id, photo path, name, sex, hometown code and name, live
 * city, the MissHome values, personalized text and phone number. It also holds a weather list, a
 * paper list, a success flag and an error text. copy() builds a detached duplicate through a Gson
 * round trip, while copy(ReturnUserDTO) pulls profile fields from another instance into this one.
 * getPhoto turns the stored path into a full address, and getHometownString builds readable
 * hometown text from ProvinceDBHelper lookups.
 */
package com.jh.news.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jh.news.db.ProvinceDBHelper;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息
 */
public class ReturnUserDTO {
    /**
     * 用户ID
     */
    private String UserId;
    /**
     * 用户头像
     */
    private String Photo;
    /**
     * 用户名称
     */
    private String UserName;
    /**
     * 性别
     */
    private String Sex;
    /**
     * 家乡市CODE
     */
    private String HometownCode;
    /**
     * 家乡市
     */
    private String Hometown;
    /**
     * 居住城市
     */
    private String LiveCity;

    /**
     * MissHome is a single string and MissHomeList a separate list; this class does not derive
     * either from the other.
     */
    private String MissHome;
    private List<String> MissHomeList;
    /**
     * 定制化
     */
    private String Personalized;
    /**
     * 天气信息列表
     */
    @Expose
    private List<ReturnWeatherDTO> WeatherInfo;
    /**
     * 云报信息列表
     */
    private ReturnPaperListDTO PaperInfoList = new ReturnPaperListDTO();
    /**
     * TAG标识
     */
    public static final String TAG = "User";
    /**
     * 是否请求成功
     */
    private boolean Result = false;
    /**
     * 错误信息
     */
    @SerializedName("Error")
    private String Error;
    private String PhoneNumber;

    /**
     * 复制
     *
     * @return 雷同ReturnUserDTO对象
     */
    public ReturnUserDTO copy() {
        // Formatting this object and parsing the text back yields a new instance. The paper and
        // weather lists are then set to null, so the duplicate keeps whatever else the round trip
        // carries.
        ReturnUserDTO userDTO2 = GsonUtil.parseMessage(GsonUtil.format(this),
                ReturnUserDTO.class);
        userDTO2.PaperInfoList = null;
        userDTO2.WeatherInfo = null;
        return userDTO2;
    }

    /**
     * 复制
     *
     * @param userDTO2
     */
    public void copy(ReturnUserDTO userDTO2) {
        // Copies nine profile fields by reference. MissHomeList, PhoneNumber, Result, Error,
        // WeatherInfo and PaperInfoList keep their current values, and a null argument throws
        // NullPointerException.
        this.UserId = userDTO2.UserId;
        this.UserName = userDTO2.UserName;
        this.Photo = userDTO2.Photo;
        this.Sex = userDTO2.Sex;
        this.HometownCode = userDTO2.HometownCode;
        this.Hometown = userDTO2.Hometown;
        this.LiveCity = userDTO2.LiveCity;
        this.MissHome = userDTO2.MissHome;
        this.Personalized = userDTO2.Personalized;
    }

    public boolean isResult() {
        return Result;
    }

    public void setResult(boolean result) {
        Result = result;
    }

    public String getError() {
        return Error;
    }

    public void setError(String error) {
        Error = error;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    /**
     * Same rule as paper logos: null stays null, and a value starting with "http" is returned
     * unchanged. Any other value is appended to the fixed portal base address.
     */
    public String getPhoto() {
        String photoUrl = null;
        if (Photo != null && !Photo.startsWith("http")) {
            photoUrl = "http://portal.example" + Photo;
        } else if (Photo != null && Photo.startsWith("http")) {
            photoUrl = Photo;
        }
        return photoUrl;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getHometown() {
        return Hometown;
    }

    /**
     * 根据代码获取取得，如果是直辖市则忽略前方
     *
     * @param context
     * @return
     */
    public String getHometownString(Context context) {
        String s = null;
        try {
            ProvinceDBHelper db = ProvinceDBHelper.getInstance();
            // A missing city makes the province lookup receive null. The text is built only when
            // both are found: province "A" with city "B" gives "A B", while equal names give the
            // city name alone.
            CityDTO cityDTO = db.getCityDTOByCityCode(HometownCode);
            ProvinceDTO provinceDTO = db.getProvinceDTOByProvinceId(cityDTO == null ? null : cityDTO.getProvinceId());
            if (cityDTO != null && provinceDTO != null) {
                s = provinceDTO.getName().equals(cityDTO.getName()) ? cityDTO.getName() : provinceDTO.getName() + " " + cityDTO.getName();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Stays null when either lookup finds nothing or a NullPointerException was caught above.
        return s;
    }

    public void setHometown(String hometown) {
        Hometown = hometown;
    }

    public String getLiveCity() {
        return LiveCity;
    }

    public void setLiveCity(String liveCity) {
        LiveCity = liveCity;
    }

    public String getMissHome() {
        return MissHome;
    }

    public void setMissHome(String missHome) {
        MissHome = missHome;
    }

    public String getPersonalized() {
        return Personalized;
    }

    public void setPersonalized(String personalized) {
        Personalized = personalized;
    }

    public List<ReturnWeatherDTO> getWeatherInfo() {
        return WeatherInfo;
    }

    public void setWeatherInfo(List<ReturnWeatherDTO> weatherInfo) {
        WeatherInfo = weatherInfo;
    }

    public ReturnPaperListDTO getPaperInfoList() {
        return PaperInfoList;
    }

    public void setPaperInfoList(ReturnPaperListDTO paperInfoList) {
        PaperInfoList = paperInfoList;
    }

    /**
     * Creates and stores an empty list on first access, so callers can add entries without a null
     * check.
     */
    public List<String> getMissHomeList() {
        if (MissHomeList == null)
            MissHomeList = new ArrayList<String>();
        return MissHomeList;
    }

    public void setMissHomeList(List<String> missHomeList) {
        MissHomeList = missHomeList;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public String getHometownCode() {
        return HometownCode;
    }

    public void setHometownCode(String hometownCode) {
        HometownCode = hometownCode;
    }
}
