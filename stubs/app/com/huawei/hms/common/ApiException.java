// Stand-in for Huawei's HMS SDK: the exception its calls declare.
package com.huawei.hms.common;

public class ApiException extends Exception {
}
