/*
 * Lazily created holder that forwards the fromJson, toMap and toJson calls to a swappable parser,
 * which defaults to the Gson implementation.
 */
package com.android.mglibrary.network;

import java.util.Map;

public class MGJsonHelper {
    private static MGJsonHelper instance = null;

    private MGJsonParserInterface parser = null;

    private MGJsonHelper() {
        parser = new MGGsonParserImpl();
    }

    public static MGJsonHelper getInstance() {
        if (instance == null) {
            instance = new MGJsonHelper();
        }
        return instance;
    }

    public MGJsonHelper setParser(MGJsonParserInterface parser) {
        // A null parser is ignored, so the current parser stays. Returning this allows chaining
        // straight after getInstance.
        if (parser != null) {
            this.parser = parser;
        }
        return this;
    }

    public <T> T fromJson(String json,Class<T> classType){
        return parser.fromJson(json,classType);
    }

    public Map<String,Object> toMap(String json){
        return parser.toMap(json);
    }

    public String toJson(Object src) {
        return parser.toJson(src);
    }


}
