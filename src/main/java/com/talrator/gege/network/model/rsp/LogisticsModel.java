package com.talrator.gege.network.model.rsp;

import java.io.Serializable;

/**
 * 物流轨迹的一条. Serializable, as the list travels between screens in an Intent.
 */
public class LogisticsModel implements Serializable {

    private static final long serialVersionUID = 1L;
    private String time;
    private String message;

    public String getTime() {
        return time;
    }

    public String getMessage() {
        return message;
    }
}
