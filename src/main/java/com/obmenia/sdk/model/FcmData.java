/*
 * The nested info keeps the adult flag from the reply and accepts sex through setSex, so sex can
 * be filled in locally before the info is passed on.
 */
package com.obmenia.sdk.model;

/**
 * Reply of do=setFcm (real-name verification). The info is also handed to the game's
 * AuthenticationCallback, with sex filled in from the ID number.
 */
public class FcmData extends BaseData {
    private FcmDataInfo info;

    public FcmDataInfo getInfo() {
        return info;
    }

    public static class FcmDataInfo {
        private int adult;
        private int sex;

        public int getAdult() {
            return adult;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }
    }
}
