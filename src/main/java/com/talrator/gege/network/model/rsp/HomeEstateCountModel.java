/*
 * Holds a status, a message and a public list of name-and-count pairs.
 */
package com.talrator.gege.network.model.rsp;

import java.util.List;

public class HomeEstateCountModel {
    public String msg;
    public int status;
    public List<CountData> data;

    public static class CountData {
        public String name;
        public int count;
    }
}
