package com.talrator.gege.network.model.rsp;

import java.io.Serializable;
import java.util.List;

/**
 * 快递详情: the parcel (null when it is not in a cabinet of ours) and its trace. Serializable, as
 * it travels between screens in an Intent.
 */
public class DeliveryDetailModel implements Serializable {

    private static final long serialVersionUID = 1L;
    private DeliveryBoxModel order;
    private List<LogisticsModel> logistics;

    public DeliveryBoxModel getOrder() {
        return order;
    }

    public List<LogisticsModel> getLogistics() {
        return logistics;
    }
}
