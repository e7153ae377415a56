/*
 * Carries the user info part of a sign-on check result, read-only.
 */
package com.jalvodor.crm.model;

/**
 * 单点登录校验返回的 result
 */
public class Gateway {

    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
