/*
 * Contract for the JSON parsers that MGJsonHelper can delegate to.
 */
package com.android.mglibrary.network;

import java.util.Map;

public interface MGJsonParserInterface {

    <T> T fromJson(String json, Class<T> classType);
    Map<String, Object> toMap(String data);
    String toJson(Object src);
}
