/*
 * Carries a response whose data holds six values: expried_time, mac_addr, order_id, password,
 * pickup_id and sign. Each is stored and returned unchanged through plain accessors, on top of
 * BaseRsp's shared fields.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

public class BTInfoModel extends BaseRsp {
  
  
  /**
   * Null until setData is called, so callers must check it before reading any nested value.
   */
  private DataEntity data;
  
  public DataEntity getData() {
    return data;
  }
  
  public void setData(DataEntity data) {
    this.data = data;
  }
  
  public static class DataEntity {
    /**
     * An int that reads 0 if never set; the code gives it no unit or range.
     */
    private int expried_time;
    private String mac_addr;
    private String order_id;
    private String password;
    private String pickup_id;
    private String sign;
    
    public int getExpried_time() {
      return expried_time;
    }
    
    public String getMac_addr() {
      return mac_addr;
    }
    
    public String getOrder_id() {
      return order_id;
    }
    
    public String getPassword() {
      return password;
    }
    
    public String getPickup_id() {
      return pickup_id;
    }
    
    public String getSign() {
      return sign;
    }
    
    public void setExpried_time(int expried_time) {
      this.expried_time = expried_time;
    }
    
    public void setMac_addr(String mac_addr) {
      this.mac_addr = mac_addr;
    }
    
    public void setOrder_id(String order_id) {
      this.order_id = order_id;
    }
    
    public void setPassword(String password) {
      this.password = password;
    }
    
    public void setPickup_id(String pickup_id) {
      this.pickup_id = pickup_id;
    }
    
    public void setSign(String sign) {
      this.sign = sign;
    }
  }
}
