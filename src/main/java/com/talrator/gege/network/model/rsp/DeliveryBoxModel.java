/*
 * Holds one record of box, terminal, delivery and operator fields as plain values with matching
 * getters and setters, and can be written with Java serialization. Nothing is computed: each
 * getter returns what its setter last stored, and until a setter runs, int fields read 0 and
 * object fields read null. Two fields, terminal_fault_detail_url and terminal_status, are public
 * and have no accessors, so code reads and writes them directly.
 */
package com.talrator.gege.network.model.rsp;

import java.io.Serializable;
import java.util.List;

public class DeliveryBoxModel implements Serializable {
    /**
     * Public with no getter or setter, unlike the private fields, so it is reached as a field.
     */
    public String terminal_fault_detail_url;
    /**
     * Kept fixed so that streams written earlier can still be read as the class changes; altering
     * it makes reading streams written with the old value fail with InvalidClassException.
     */
    private static final long serialVersionUID = 20160330142157L;
    private String box_code;
    private String terminal_code;
    private String rack_name;
    private String password;
    private String timeout_at;
    private String deliver_time;
    /**
     * box_type and state read 0 when no value was set, so 0 cannot tell an unset field from a real
     * 0.
     */
    private int box_type;
    private int state;
    private String verbose_state;
    private String delivery_logo;
    /**
     * Public like terminal_fault_detail_url, with no accessor pair.
     */
    public int terminal_status;
    private String operator_mobile;
    private String operator_name;
    private String delivery_name;
    private String number;
    private String terminal_village_address;
    /**
     * Stored as the given list reference; for this object to serialize, the list set here must
     * itself be serializable, or writing fails with NotSerializableException.
     */
    private List<Double> terminal_geo;
    private String delivery_phone;
    private String box_name;
    private String delivery_type;
    private String order_id;
    private String mobile;
    private String fetch_time;
    private String terminal_address;
    private String rack_code;
    private String terminal_name;
    /**
     * An unset field reads 0, which by the note means Bluetooth opening is not supported.
     */
    private int bluetooth_open_enable;//蓝牙开门： 1 支持蓝牙开门，0 不支持蓝牙开门
    /**
     * An unset field reads 0, which by the note means no free renewal.
     */
    private int is_timeout_renewal_free;//1 xx天内可免费续租，0 无法免费续租

    /**
     * Returns the raw flag; only 1 and 0 carry a stated meaning, and any other value passes
     * through unchanged.
     */
    public int getBluetooth_open_enable() {
        return bluetooth_open_enable;
    }

    public void setBluetooth_open_enable(int bluetooth_open_enable) {
        this.bluetooth_open_enable = bluetooth_open_enable;
    }

    public String getBox_code() {
        return box_code;
    }

    public void setBox_code(String box_code) {
        this.box_code = box_code;
    }

    public String getTerminal_code() {
        return terminal_code;
    }

    public void setTerminal_code(String terminal_code) {
        this.terminal_code = terminal_code;
    }

    public String getRack_name() {
        return rack_name;
    }

    public void setRack_name(String rack_name) {
        this.rack_name = rack_name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTimeout_at() {
        return timeout_at;
    }

    public void setTimeout_at(String timeout_at) {
        this.timeout_at = timeout_at;
    }

    public String getDeliver_time() {
        return deliver_time;
    }

    public void setDeliver_time(String deliver_time) {
        this.deliver_time = deliver_time;
    }

    public int getBox_type() {
        return box_type;
    }

    public void setBox_type(int box_type) {
        this.box_type = box_type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getVerbose_state() {
        return verbose_state;
    }

    public void setVerbose_state(String verbose_state) {
        this.verbose_state = verbose_state;
    }

    public String getDelivery_logo() {
        return delivery_logo;
    }

    public void setDelivery_logo(String delivery_logo) {
        this.delivery_logo = delivery_logo;
    }

    public String getOperator_name() {
        return operator_name;
    }

    public void setOperator_name(String operator_name) {
        this.operator_name = operator_name;
    }

    public String getOperator_mobile() {
        return operator_mobile;
    }

    public void setOperator_mobile(String operator_mobile) {
        this.operator_mobile = operator_mobile;
    }

    public String getDelivery_name() {
        return delivery_name;
    }

    public void setDelivery_name(String delivery_name) {
        this.delivery_name = delivery_name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getTerminal_village_address() {
        return terminal_village_address;
    }

    public void setTerminal_village_address(String terminal_village_address) {
        this.terminal_village_address = terminal_village_address;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through the result alter this
     * model.
     */
    public List<Double> getTerminal_geo() {
        return terminal_geo;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up here.
     */
    public void setTerminal_geo(List<Double> terminal_geo) {
        this.terminal_geo = terminal_geo;
    }

    public String getDelivery_phone() {
        return delivery_phone;
    }

    public void setDelivery_phone(String delivery_phone) {
        this.delivery_phone = delivery_phone;
    }

    public String getBox_name() {
        return box_name;
    }

    public void setBox_name(String box_name) {
        this.box_name = box_name;
    }

    public String getDelivery_type() {
        return delivery_type;
    }

    public void setDelivery_type(String delivery_type) {
        this.delivery_type = delivery_type;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getFetch_time() {
        return fetch_time;
    }

    public void setFetch_time(String fetch_time) {
        this.fetch_time = fetch_time;
    }

    public String getTerminal_address() {
        return terminal_address;
    }

    public void setTerminal_address(String terminal_address) {
        this.terminal_address = terminal_address;
    }

    public String getRack_code() {
        return rack_code;
    }

    public void setRack_code(String rack_code) {
        this.rack_code = rack_code;
    }

    public String getTerminal_name() {
        return terminal_name;
    }

    public void setTerminal_name(String terminal_name) {
        this.terminal_name = terminal_name;
    }

    /**
     * Returns the raw flag from the note above; 1 and 0 are the only values given a meaning.
     */
    public int getIs_timeout_renewal_free() {
        return is_timeout_renewal_free;
    }

    public void setIs_timeout_renewal_free(int is_timeout_renewal_free) {
        this.is_timeout_renewal_free = is_timeout_renewal_free;
    }
}
