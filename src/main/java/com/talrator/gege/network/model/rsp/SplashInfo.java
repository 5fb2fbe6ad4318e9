/*
 * Holds a status, msg and a DataBean, and defines equality and hashing on just five DataBean
 * fields: image, start_ts, end_ts, wait_time and skip_time. Both methods use the same five fields,
 * so any two instances that equals matches get the same hash code.
 */
package com.talrator.gege.network.model.rsp;

public class SplashInfo {

    public int status;
    public String msg;
    public DataBean data;

    @Override
    public boolean equals(Object obj) {
        // The instanceof test is already false for null; both checks lead to the same false
        // result.
        if (obj == null || !(obj instanceof SplashInfo)) {
            return false;
        }
        SplashInfo other = (SplashInfo) obj;
        DataBean dataBean = data;
        // Returns false whenever either side lacks data or image, even when both sides lack them.
        if (dataBean == null || other.data == null || dataBean.image == null
                || other.data.image == null) {
            return false;
        }
        // status, msg and the other DataBean fields such as name, _id and crts are ignored, so
        // instances that differ only there compare equal.
        return dataBean.image.equals(other.data.image) &&
                dataBean.start_ts == other.data.start_ts &&
                dataBean.end_ts == other.data.end_ts &&
                dataBean.wait_time == other.data.wait_time &&
                dataBean.skip_time == other.data.skip_time;
    }

    @Override
    public int hashCode() {
        DataBean dataBean = data;
        // Returns 0 in the same cases where equals returns false for missing data or image.
        if (dataBean == null || dataBean.image == null) {
            return 0;
        }
        int result = dataBean.image.hashCode();
        // Each step multiplies by 31 and adds the next field, wrapping on int overflow; for image
        // hash h and start_ts, end_ts, wait_time, skip_time of 1, 2, 3, 5 the result is h*923521 +
        // 29791 + 1922 + 93 + 5, that is h*923521 + 31811.
        result = 31 * result + dataBean.start_ts;
        result = 31 * result + dataBean.end_ts;
        result = 31 * result + dataBean.wait_time;
        result = 31 * result + dataBean.skip_time;
        return result;
    }

    public static class DataBean {

        /**
         * image : 图片路径
         * start_ts : 开始时间
         * end_ts : 结束时间
         * status : 操作状态
         * wait_time : 等待时间
         * name : 广告名称
         * _id : 广告ID
         * crts : 生成时间
         * city_id : 城市ID
         * skip_time : 可以跳过时间
         */

        public String image;
        public String name;
        public String _id;
        public int start_ts;
        public int end_ts;
        public int status;
        public int wait_time;
        public int crts;
        public int city_id;
        public int skip_time;
        public int upts;
    }
}
