/*
 * Read-only pair of a user id and a token from a sign-on check.
 */
package com.jalvodor.crm.model;

/**
 * 单点登录校验返回的用户信息
 */
public class UserInfo {

    private String userId;
    private String cdssoToken;

    public String getUserId() {
        return userId;
    }

    public String getCdssoToken() {
        return cdssoToken;
    }
}
