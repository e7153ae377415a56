/*
 * Carries the outcome of one file-service call: a success flag that starts false, a message text,
 * a file id and an optional input stream, each filled in through its setter.
 */
package com.norvonex.sdk.bean;

import java.io.InputStream;

/**
 * 统一文件服务回复类
 */
public class MessageBean {

    private boolean status = false;
    private String messageInfo;
    private String fileId;
    private InputStream ios;

    /**
     * The stream is only held here and is never opened or closed, so whoever reads it must close
     * it.
     */
    public InputStream Ios() {
        return ios;
    }

    public void setIos(InputStream ios) {
        this.ios = ios;
    }


    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public  String getMessageInfo() {
        return messageInfo;
    }

    public void setMessageInfo(String messageInfo) {
        this.messageInfo = messageInfo;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
