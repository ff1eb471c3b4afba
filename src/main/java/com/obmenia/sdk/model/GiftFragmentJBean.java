/*
 * Adds the gift list to the envelope; each element is a GiftDatas.
 */
package com.obmenia.sdk.model;

import java.util.List;

/**
 * Reply of do=gamecode: the gift bags in "data".
 */
public class GiftFragmentJBean extends BaseData {
    private List<GiftDatas> data;

    public List<GiftDatas> getData() {
        return data;
    }
}
