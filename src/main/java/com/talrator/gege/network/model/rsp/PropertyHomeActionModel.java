/*
 * Extends BaseRsp with an isShow flag and a list of PropertyAction entries.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

import java.util.List;

public class PropertyHomeActionModel extends BaseRsp {
    public boolean isShow;
    public List<PropertyAction> actions;

    public static class PropertyAction {
        public PropertyAction() {
        }

        public PropertyAction(String url) {
            this.url = url;
        }

        public String url;
        /**
         * icon and name are package-private with no accessors, so only code in this package can
         * read them.
         */
        String icon;
        String name;
    }
}
