/*
 * Uses public fields with no accessors, so callers reach data.image_name directly and must
 * null-check data first.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

/**
 * 获取验证码
 */
public class CaptachCode extends BaseRsp {
    public DataEntity data;
    
    public static class DataEntity {
        public String image_name;
        
    }
}
