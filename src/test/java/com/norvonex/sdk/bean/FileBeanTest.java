/*
 * Checks that FileBean builds its upload, MD5-check and token URLs by putting fileServiceUrl in
 * front of each path.
 */
package com.norvonex.sdk.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FileBeanTest {

    @Test
    public void urlsComposeFromFileServiceUrl() {
        FileBean bean = new FileBean();
        bean.setFileServiceUrl("https://files.example/oss");
        assertEquals("https://files.example/oss/upload", bean.getUploadUrl());
        assertEquals("https://files.example/oss/md5/check", bean.getMd5Url());
        // A custom upload path survives a later base change, so the URLs are composed when read.
        bean.setUploadUrl("/v2/upload");
        bean.setFileServiceUrl("http://files.test");
        assertEquals("http://files.test/v2/upload", bean.getUploadUrl());
        assertEquals("http://files.test/token", bean.getAuthTokenUrl());
    }
}
