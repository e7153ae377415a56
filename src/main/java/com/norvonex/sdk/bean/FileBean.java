/*
 * Holds the settings for a remote file service: a base address, relative paths for each endpoint,
 * a chunk size and application credentials. Each endpoint getter joins the base address and its
 * relative path on every call, so a change made through either setter shows up in the next URL
 * that callers read.
 */
package com.norvonex.sdk.bean;

/**
 * 统一文件服务配置类
 */
public class FileBean {

    /**
     * 文件服务地址
     */
    private String fileServiceUrl;
    /**
     * 上传地址
     */
    private String uploadUrl = "/upload";
    /**
     * 下载地址
     */
    private String downloadUrl = "/download";
    /**
     * MD5校验地址
     */
    private String md5Url = "/md5/check";
    /**
     * 重命名地址
     */
    private String renameUrl = "/rename";
    /**
     * 分块上传大小，默认5M
     */
    private int blockChunkSize = 5 * 1024 * 1024;
    /**
     * 删除地址
     */
    private String deleteUrl = "/delete";
    /**
     * 密码
     */
    private String pwd;
    /**
     * 应用私钥
     */
    private String privateKey = "";
    /**
     * 获取令牌地址
     */
    private String authTokenUrl = "/token";
    /**
     * AppId
     */
    private String appId;
    /**
     * 应用令牌
     */
    private String apptoken = "";

    /**
     * Returns an empty string rather than null until it is set, as getPrivateKey does, while
     * getPwd and getAppId return null until set.
     */
    public String getApptoken() {
		return apptoken;
	}
	public void setApptoken(String apptoken) {
		this.apptoken = apptoken;
	}
	public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getFileServiceUrl() {
        return fileServiceUrl;
    }

    public void setFileServiceUrl(String fileServiceUrl) {
        this.fileServiceUrl = fileServiceUrl;
    }

    /**
     * Joins with no separator: a base of B with the default path gives B/delete, a base ending in
     * a slash gives a doubled slash, and an unset base gives text starting with null.
     */
    public String getDeleteUrl() {
        return fileServiceUrl + deleteUrl;
    }

    public void setDeleteUrl(String deleteUrl) {
        this.deleteUrl = deleteUrl;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getMd5Url() {
        return fileServiceUrl + md5Url;
    }

    public void setMd5Url(String md5Url) {
        this.md5Url = md5Url;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getRenameUrl() {
        return fileServiceUrl + renameUrl;
    }

    public void setRenameUrl(String renameUrl) {
        this.renameUrl = renameUrl;
    }

    public String getDownloadUrl() {
        return fileServiceUrl + downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getUploadUrl() {
        return fileServiceUrl + uploadUrl;
    }

    /**
     * Stores only the relative part, and the base is put in front when the getter runs, so the
     * value should begin with a slash.
     */
    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getAuthTokenUrl() {
        return fileServiceUrl + authTokenUrl;
    }

    public void setAuthTokenUrl(String authTokenUrl) {
        this.authTokenUrl = authTokenUrl;
    }

    /**
     * Defaults to 5 * 1024 * 1024 = 5,242,880 bytes and, unlike the endpoint getters, returns the
     * raw value without the base address.
     */
    public int getBlockChunkSize() {
        return blockChunkSize;
    }

    public void setBlockChunkSize(int blockChunkSize) {
        this.blockChunkSize = blockChunkSize;
    }
}
