/*
 * Plain bean for one locally stored user, kept as one element of the JSON list. MainActivity picks
 * the entry whose isDef is yes and rewrites the whole list after changing its gesture.
 */
package com.jalvodor.crm.model;

/**
 * 本机登录过的用户，以 JSON 列表存于 SharedPreferences "spot" 的 "userList"
 */
public class User {

    private String userId;
    /**
     * 当前用户为 "yes"
     */
    private String isDef;
    /**
     * 手势密码，为空则未设置
     */
    private String gesture;
    /**
     * Tests expect logout to blank the token and the date to empty strings; the date is in
     * yyyy-MM-dd HH:mm:ss form.
     */
    private String csssoToken;
    private String csssoDate;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIsDef() {
        return isDef;
    }

    public void setIsDef(String isDef) {
        this.isDef = isDef;
    }

    public String getGesture() {
        return gesture;
    }

    public void setGesture(String gesture) {
        this.gesture = gesture;
    }

    public String getCsssoToken() {
        return csssoToken;
    }

    public void setCsssoToken(String csssoToken) {
        this.csssoToken = csssoToken;
    }

    public String getCsssoDate() {
        return csssoDate;
    }

    public void setCsssoDate(String csssoDate) {
        this.csssoDate = csssoDate;
    }
}
