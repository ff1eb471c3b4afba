/*
 * Login reply model. sessionId sits beside the envelope, while the user fields sit in the nested
 * Info. Info has getters for uid, uname, p, fcm and bindPhone, and setters for fcm, adult and
 * bindPhone. Those three flags can therefore be changed in code after the reply arrives.
 */
package com.obmenia.sdk.model;

/**
 * Reply of a successful login (account, phone code or register): the session id and the user.
 * fcm 1 = real-name verified; bindPhone 1 = a phone is bound; p is the stored (hashed) password.
 */
public class LoginReturn extends BaseData {
    /**
     * The session id is a top-level field of the reply, not part of info.
     */
    private String sessionId;
    private Info info;

    public String getSessionId() {
        return sessionId;
    }

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private String uid;
        private String uname;
        private String p;
        private int fcm;
        private int adult;
        private int bindPhone;

        public String getUid() {
            return uid;
        }

        public String getUname() {
            return uname;
        }

        public String getP() {
            return p;
        }

        public int getFcm() {
            return fcm;
        }

        public void setFcm(int fcm) {
            this.fcm = fcm;
        }

        public void setAdult(int adult) {
            this.adult = adult;
        }

        public int getBindPhone() {
            return bindPhone;
        }

        public void setBindPhone(int bindPhone) {
            this.bindPhone = bindPhone;
        }
    }
}
