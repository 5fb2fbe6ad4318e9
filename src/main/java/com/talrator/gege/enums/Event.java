/*
 * Plain event objects posted between screens. Each one carries only the values given to its
 * constructor and has no setters, so a receiver reads exactly what the sender posted. The classes
 * with no fields work as signals, told apart by their type alone.
 */
package com.talrator.gege.enums;

import com.talrator.gege.network.model.rsp.TopicBean;

import java.io.File;

/**
 * EventBus 事件
 */
public class Event {

    /**
     * 切换首页tab: 0 home, 1 im, 2 trading, 3 me.
     */
    public static class ReplaceFragmentEvent {
        /**
         * Stored as given with no range check; the numbering follows the class comment above.
         */
        private int tabIndex;

        public ReplaceFragmentEvent(int tabIndex) {
            this.tabIndex = tabIndex;
        }

        public int getTabIndex() {
            return tabIndex;
        }
    }

    /**
     * 关闭H5页面
     */
    public static class WebViewBackEvent {
    }

    /**
     * 刷新H5页面
     */
    public static class RefreshWebViewEvent {
    }

    /**
     * 支付超时
     */
    public static class PayTimeoutEvent {
    }

    /**
     * 刷新杂货铺
     */
    public static class RefreshTradingFragmentEvent {
    }

    /**
     * 双击tab回到顶部
     */
    public static class DoubleTapToTopEvent {
    }

    /**
     * 头像已修改
     */
    public static class RefreshAvatarEvent {
    }

    /**
     * 购物车数量
     */
    public static class RefreshCartNumberEvent {
        /**
         * The new number of cart items, passed through unchanged, so 0 is a valid value for an
         * empty cart.
         */
        private int count;

        public RefreshCartNumberEvent(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }
    }

    /**
     * 城市已切换
     */
    public static class UpdateCityChoiceEvent {
        /**
         * Only the name has a getter; cityId is held alongside it from the constructor.
         */
        private String cityName;
        private int cityId;

        public UpdateCityChoiceEvent(String cityName, int cityId) {
            this.cityName = cityName;
            this.cityId = cityId;
        }

        public String getCityName() {
            return cityName;
        }
    }

    /**
     * 刷新圈子; a board just joined asks the list to show the people hint.
     */
    public static class RefreshIMEvent {
        private boolean showPeopleHint;

        /**
         * Leaves showPeopleHint false, so a plain refresh never asks for the hint.
         */
        public RefreshIMEvent() {
        }

        public RefreshIMEvent(boolean showPeopleHint) {
            this.showPeopleHint = showPeopleHint;
        }

        public boolean shouldShowPeopleHint() {
            return showPeopleHint;
        }
    }

    /**
     * 帖子状态(点赞、评论数)已改变. fromImHistory tells which list the position belongs to: the
     * history list (MyIMActivity) handles it, the board feed ignores it.
     */
    public static class UpdateIMStatusEvent {
        private boolean fromImHistory;
        /**
         * An index into whichever list isFromImHistory names; it means nothing for the other list.
         */
        private int position;
        /**
         * The topic with its new like and comment counts, for the receiver to put at the position.
         */
        private TopicBean.DataEntity.TopicsEntity entity;

        public UpdateIMStatusEvent(boolean fromImHistory, int position, TopicBean.DataEntity.TopicsEntity entity) {
            this.fromImHistory = fromImHistory;
            this.position = position;
            this.entity = entity;
        }

        public boolean isFromImHistory() {
            return fromImHistory;
        }

        public int getPosition() {
            return position;
        }

        public TopicBean.DataEntity.TopicsEntity getEntity() {
            return entity;
        }
    }

    /**
     * 媒体库扫描新文件
     */
    public static class RefreshMediaEvent {
        /**
         * The file the receiver should have the media library scan.
         */
        private File path;

        public RefreshMediaEvent(File path) {
            this.path = path;
        }

        public File getPath() {
            return path;
        }
    }

    /**
     * 已选择快递公司
     */
    public static class DeliverySelectEvent {
        /**
         * The company name is for display and the code is for queries; both come from the same
         * chosen row.
         */
        private String companyName;
        private String companyCode;

        public DeliverySelectEvent(String companyName, String companyCode) {
            this.companyName = companyName;
            this.companyCode = companyCode;
        }

        public String getCompanyName() {
            return companyName;
        }

        public String getCompanyCode() {
            return companyCode;
        }
    }
}
