/*
 * Holds a paper's parts and hotspot news, plus a hotspot title, success flag and error text;
 * ReturnPaperDTO parses its parts response into this type. Both lists start empty and the title
 * starts as an empty string, so a response missing those keys still yields usable values.
 */
package com.jh.news.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 版面列表信息
 */
public class ReturnPartListDTO {
    @SerializedName("HotSpotName")
    private String hotSpotName = "";
    @SerializedName("HotSpot")
    private List<HotSpotNewsDTO> HotSpot = new ArrayList<HotSpotNewsDTO>();
    @SerializedName("PartList")
    private List<ReturnPartDTO> PartList = new ArrayList<ReturnPartDTO>();
    private boolean Result;
    private String Error;

    public String getHotSpotName() {
        return hotSpotName;
    }

    /**
     * Replaces a null list with an empty LinkedList and stores it. getHotSpot, by contrast,
     * returns the field as is, possibly null.
     */
    public List<HotSpotNewsDTO> getHotSpotNews() {
        if (HotSpot == null) {
            HotSpot = new LinkedList<HotSpotNewsDTO>();
        }
        return HotSpot;
    }

    /**
     * Returned directly, not copied. It can be null after setPartList(null) or an explicit null in
     * the JSON.
     */
    public List<ReturnPartDTO> getPartList() {
        return PartList;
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

    public List<HotSpotNewsDTO> getHotSpot() {
        return HotSpot;
    }

    public void setHotSpot(List<HotSpotNewsDTO> hotSpot) {
        HotSpot = hotSpot;
    }

    public void setHotSpotName(String hotSpotName) {
        this.hotSpotName = hotSpotName;
    }

    public void setPartList(List<ReturnPartDTO> partList) {
        PartList = partList;
    }

}
