package com.jalvodor.crm.model;

/**
 * 注入页面的 window.android 对象；页面的指令经 alert("cmd:arg") 传给 CrmActivity
 */
public class AndroidtoJs {
}
