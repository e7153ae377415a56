/*
 * Small string helpers: a null-or-empty test and a key/value parser.
 */
package com.jalvodor.crm.utils;

import java.util.HashMap;
import java.util.Map;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * "a=1; b=2" 转为 Map，键与值去掉两端空白
     */
    public static Map<String, String> transStringToMap(String mapString, String separator, String pairSeparator) {
        Map<String, String> map = new HashMap<>();
        // separator is a regex, and pieces without pairSeparator are dropped. Each piece splits at
        // the first pairSeparator, and a repeated key keeps its last value, so "a=1; b; c=x=y"
        // gives a=1 and c=x=y.
        for (String pair : mapString.split(separator)) {
            int i = pair.indexOf(pairSeparator);
            if (i > -1) {
                map.put(pair.substring(0, i).trim(), pair.substring(i + pairSeparator.length()).trim());
            }
        }
        return map;
    }
}
