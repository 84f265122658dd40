/*
 * Shared string constants: total and per-day call-count names for open API calls and for face
 * callbacks, plus one callback method identifier.
 */
package com.valnetec.gw.comm;

public class ApiConst {
    public static final String MONGODB_OPEN_API_CALL_COUNT = "openapi_call_count";
    public static final String MONGODB_OPEN_API_CALL_COUNT_DAY = "openapi_call_day_count";
    
    public static final String MONGODB_OPEN_API_FACE_CALL_BACK_COUNT = "openapi_face_call_back_count";
    public static final String MONGODB_OPEN_API_FACE_CALL_BACK_COUNT_DAY = "openapi_face_call_back_count_day";
       
    public static final String OPEN_FACE_QUERYUSERCALLBACK = "open.face.photoCallback";
    
}
