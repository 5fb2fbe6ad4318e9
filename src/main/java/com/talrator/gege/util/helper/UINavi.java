/*
 * Starts the app's screens and builds the intents they read. Most methods log a named event
 * through UmengUtil, then either start an activity class directly or open a NetClient URL through
 * UIHelper's web-page helpers, which choose the refresh, back and type extras. The request codes
 * and EXTRA_ keys are shared with the receiving activities, which must read the same keys and
 * handle results under the same codes in onActivityResult. finishWithBoard sets a result under the
 * board keys, which a caller that used REQUEST_CODE_CHOOSE_BOARD can read.
 */
package com.talrator.gege.util.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import barcode.CaptureActivity;

import com.talrator.gege.enums.Event;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.rsp.LogisticsModel;
import com.talrator.gege.network.model.rsp.OpenEboxResultModel;
import com.talrator.gege.network.model.rsp.TopicBean;
import com.talrator.gege.ui.activity.ChooseBoardActivity;
import com.talrator.gege.ui.activity.DeliveryDetailActivity;
import com.talrator.gege.ui.activity.MainActivity;
import com.talrator.gege.ui.activity.ModifyInfoActivity;
import com.talrator.gege.ui.activity.MsgDetailActivity;
import com.talrator.gege.ui.activity.MyIMActivity;
import com.talrator.gege.ui.activity.PreviewActivity;
import com.talrator.gege.ui.activity.SearchDeliveryActivity;
import com.talrator.gege.ui.activity.SettingActivity;
import com.talrator.gege.ui.activity.WebPageActivity;
import com.talrator.gege.ui.view.impl.ChooseCityActivity;
import com.talrator.gege.ui.view.impl.FeedBackActivity;
import com.talrator.gege.ui.view.impl.IMDetailActivity;
import com.talrator.gege.ui.view.impl.MyDeliveryActivity;
import com.talrator.gege.ui.view.impl.OpenEBoxListActivity;
import com.talrator.gege.ui.view.impl.OpenEBoxResultActivity;
import com.talrator.gege.ui.view.impl.ScanEBoxActivity;
import com.talrator.gege.ui.view.impl.SendIMActivity;
import com.talrator.gege.util.UmengUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * This class centralizes all of the navigation methods that correspond to our
 * application's activities in a single file.
 */
public class UINavi {

    /**
     * 扫描条码请求对应的code
     */
    public static final int REQUEST_CODE_SCAN = 100;
    /**
     * 选择版块请求对应的code
     */
    public static final int REQUEST_CODE_CHOOSE_BOARD = 101;

    /**
     * Codes 100 to 103 are all distinct, so one onActivityResult can tell which request a result
     * answers.
     */
    public static final int REQUEST_CODE_PICK_PHOTOS = 102;
    public static final int REQUEST_CODE_103 = 103;

    /**
     * The board and topic keys are written by the IM detail openers and by finishWithBoard;
     * receivers must read them through these same constants.
     */
    public static final String EXTRA_BOARD_NAME = "BOARD_NAME";
    public static final String EXTRA_BOARD_ID = "BOARD_ID";
    public static final String EXTRA_TOPIC_ID = "TOPIC_ID";

    /**
     * Extras for IMDetailActivity: the full topic object, its list position, and flags for where
     * it came from and whether to go straight to commenting.
     */
    public static final String EXTRA_IM_MODEL = "IM_MODEL";
    public static final String EXTRA_IM_MODEL_POSITION = "IM_MODEL_POSITION";
    public static final String EXTRA_FROM_IM_HISTORY = "FROM_IM_HISTORY";
    public static final String EXTRA_WANT_TO_COMMENT = "WANT_TO_COMMENT";
    public static final String EXTRA_WANT_TO_VIEW_COMMENT = "EXTRA_WANT_TO_VIEW_COMMENT";

    /**
     * ARGS is written by openOpenEBoxList and MODEL by openEBoxResult.
     */
    public static final String EXTRA_OPEN_EBOX_ARGS = "OPEN_EBOX_ARGS";
    public static final String EXTRA_OPEN_EBOX_RESULT = "OPEN_EBOX_RESULT";
    public static final String EXTRA_OPEN_EBOX_LEFT_COUNT = "OPEN_EBOX_LEFT_COUNT";
    public static final String EXTRA_OPEN_EBOX_MODEL = "OPEN_EBOX_MODEL";

    public static final String EXTRA_LOGISTICS_MODEL_LIST = "EXTRA_LOGISTICS_MODEL_LIST";

    /**
     * Works like openImDetail but also passes wantToViewComment. The topic is stored with
     * putExtra, so its type must be Parcelable or Serializable for the Intent to accept it.
     */
    public static void openImDetailFull(Context context, String finalBoardId, String topicId, int position,
                                        boolean fromImHistory, TopicBean.DataEntity.TopicsEntity topic,
                                        boolean wantToComment, boolean wantToViewComment) {
        Intent intent = new Intent(context, IMDetailActivity.class);
        intent.putExtra(UINavi.EXTRA_BOARD_ID, finalBoardId);
        intent.putExtra(UINavi.EXTRA_TOPIC_ID, topicId);
        intent.putExtra(UINavi.EXTRA_IM_MODEL, topic);
        intent.putExtra(UINavi.EXTRA_IM_MODEL_POSITION, position);
        intent.putExtra(UINavi.EXTRA_FROM_IM_HISTORY, fromImHistory);
        intent.putExtra(UINavi.EXTRA_WANT_TO_COMMENT, wantToComment);
        intent.putExtra(UINavi.EXTRA_WANT_TO_VIEW_COMMENT, wantToViewComment);
        context.startActivity(intent);
    }

    public static void openQueryBalance(Context context) {
        UmengUtil.onEvent(context, "QueryBanlace");
        // TYPE_RECHARGE makes openWebPageFull add the URL header type. Refresh is off because
        // openWebPageOfType passes false.
        UIHelper.openWebPageOfType(context, NetClient.rechargeLogsUrl, WebPageActivity.TYPE_RECHARGE);

    }

    public static void openCustomerService(Activity activity) {
        UmengUtil.onEvent(activity, "EnterCustomerService");
        // Takes an Activity but passes it on as a Context, and the page opens as a plain,
        // non-refreshable web page.
        UIHelper.openPlainWebPage(activity, NetClient.customerServiceUrl);
    }

    public static void openChooseCity(Context context) {
        startActivityOfClass(context, ChooseCityActivity.class);
    }


    public static void openDeposit(Context context) {
        UmengUtil.onEvent(context, "EnterDeposit");
        // Like TYPE_RECHARGE, TYPE_DEPOSIT gets the URL header type in openWebPageFull.
        UIHelper.openWebPageOfType(context, NetClient.kuaidiDepositUrl, WebPageActivity.TYPE_DEPOSIT);
    }

    public static void openFeedBack(Context context) {
        UmengUtil.onEvent(context, "EnterFeedBack");
        startActivityOfClass(context, FeedBackActivity.class);
    }

    public static void openGgStore(Context context) {
        UmengUtil.onEvent(context, "EnterGGStore");
        // The type extra is TYPE_REFRESHABLE, but the refresh extra comes from openWebPageOfType
        // and is false.
        UIHelper.openWebPageOfType(context, NetClient.fuwuUrl, WebPageActivity.TYPE_REFRESHABLE);
    }


    public static void openMyBlog(Context context) {
        UmengUtil.onEvent(context, "EnterMyBlog");
        startActivityOfClass(context, MyIMActivity.class);
    }

    public static void openPointMarket(Context context) {
        UmengUtil.onEvent(context, "EnterPointMarket");
        UIHelper.openWebPageOfType(context, NetClient.integrationUrl, WebPageActivity.TYPE_GENERAL);

    }


    public static void openMain(Context context) {
        startActivityOfClass(context, MainActivity.class);
    }

    /**
     * 切换到杂货铺标签；MainActivity 收到事件后选中该标签
     */
    public static void openGegeChoice(Context context) {
        UmengUtil.onEvent(context, "EnterGegeChoice");
        // Nothing is started here; only the event is posted, so the tab changes only if a
        // MainActivity is alive and subscribed. By contrast, dispatchUrlType type 7 starts
        // MainActivity first.
        EventBus.getDefault().post(new Event.ReplaceFragmentEvent(MainActivity.TAB_FRUIT));
    }

    public static void openEditPersonInfo(Context context) {
        UmengUtil.onEvent(context, "EnterEditPersonInfo");
        startActivityOfClass(context, ModifyInfoActivity.class);
    }


    public static void openMessage(Context context) {
        UmengUtil.onEvent(context, "EnterMessage");
        // dispatchUrlType calls this for types 4, 14 and 18. As a plain web page it starts with
        // NEW_TASK and no refresh.
        UIHelper.openPlainWebPage(context, NetClient.tradingMessageUrl);
    }

    public static void openMyDelivery(Context context) {
        UmengUtil.onEvent(context, "MyDelivery");
        startActivityOfClass(context, MyDeliveryActivity.class);
    }

    public static void openOrders(Context context) {
        UmengUtil.onEvent(context, "QueryOrders");
        // Passes allowBack false and refresh true to openWebPageFull, with type 0.
        UIHelper.openWebPageBackRefresh(context, NetClient.tradingOrderUrl, false);
    }

    public static void openCaptureForResult(Activity activity) {
        // The scan result returns to the calling activity's onActivityResult under
        // REQUEST_CODE_SCAN.
        activity.startActivityForResult(new Intent(activity, CaptureActivity.class), REQUEST_CODE_SCAN);
    }

    public static void openScanCabinet(Context context) {
        UmengUtil.onEvent(context, "EnterScanCabinet");
        startActivityOfClass(context, ScanEBoxActivity.class);
    }

    public static void openSearch(Context context) {
        UmengUtil.onEvent(context, "EnterSearch");
        startActivityOfClass(context, SearchDeliveryActivity.class);
    }

    public static void openStaticPage(Context context) {
        UIHelper.openPlainWebPage(context, NetClient.kuaidiUrl);
    }


    /**
     * Adds no flags, so the context should be an Activity, because Android requires
     * FLAG_ACTIVITY_NEW_TASK to start an activity from any other context.
     */
    private static void startActivityOfClass(Context context, Class clss) {
        context.startActivity(new Intent(context, clss));
    }

    public static void openWriteBlog(Context context) {
        UmengUtil.onEvent(context, "WriteBlog");
        startActivityOfClass(context, SendIMActivity.class);
    }

    public static void openSetting(Context context) {
        UmengUtil.onEvent(context, "EnterSetting");
        startActivityOfClass(context, SettingActivity.class);
    }

    /**
     * The caller chooses the request code here, unlike the board and scan openers, which use fixed
     * codes.
     */
    public static void openChooseCityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ChooseCityActivity.class),
                requestCode);
    }

    public static void openCoupon(Context context) {
        UmengUtil.onEvent(context, "QueryCoupon");
        UIHelper.openPlainWebPage(context, NetClient.userCouponUrl);
    }

    public static void openAddressManagement(Context context) {
        UmengUtil.onEvent(context, "EnterAddressManagement");
        UIHelper.openPlainWebPage(context, NetClient.tradingAddressUrl);
    }


    /**
     * 消息中心
     */
    public static void openMsgDetail(Context context, String id) {
        // The id goes under the literal key "msg_id" rather than an EXTRA_ constant. NEW_TASK lets
        // dispatchUrlType type 19 start this screen from any context.
        Intent intent = new Intent(context, MsgDetailActivity.class);
        intent.putExtra("msg_id", id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 查看大图
     */
    public static void openPhotoPreview(Context activity, List<String> imgUrl) {
        // Opens at index 0 with IS_LOCAL_PHOTO set to false.
        openPhotoPreviewAt(activity, imgUrl, 0, false);
    }

    public static void openPhotoPreviewAt(Context activity, List<String> imgUrl, int position,
                                          boolean isLocalPhoto) {
        Intent intent = new Intent(activity, PreviewActivity.class);
        // The list is copied into a new ArrayList because putStringArrayListExtra accepts only an
        // ArrayList, and a null list throws here. position is not checked against the list size.
        intent.putStringArrayListExtra("PHOTO_URLS", new ArrayList<>(imgUrl));
        intent.putExtra("PHOTO_POSITION", position);
        intent.putExtra("IS_LOCAL_PHOTO", isLocalPhoto);
        activity.startActivity(intent);
    }

    public static void openChooseBoard(Context context) {
        Intent intent = new Intent(context, ChooseBoardActivity.class);
        // From an Activity, the chosen board comes back under REQUEST_CODE_CHOOSE_BOARD. From any
        // other context, such as dispatchUrlType type 17 called with an application context, the
        // screen opens in a new task and no result can be delivered.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_CHOOSE_BOARD);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void openChooseBoardForResult(Activity activity) {
        activity.startActivityForResult(new Intent(activity, ChooseBoardActivity.class), REQUEST_CODE_CHOOSE_BOARD);
    }

    public static void finishWithBoard(Activity activity, int resultCode, String boardId, String boardName) {
        Intent intent = new Intent();
        // Board extras are added only on RESULT_OK, so a cancel still returns an empty, non-null
        // Intent. setResult must run before finish for the caller to receive the result.
        if (resultCode == Activity.RESULT_OK) {
            intent.putExtra(UINavi.EXTRA_BOARD_NAME, boardName);
            intent.putExtra(UINavi.EXTRA_BOARD_ID, boardId);
        }
        activity.setResult(resultCode, intent);
        activity.finish();
    }

    public static void openOpenEBoxList(Context context, String args) {
        Intent intent = new Intent(context, OpenEBoxListActivity.class);
        intent.putExtra(EXTRA_OPEN_EBOX_ARGS, args);
        context.startActivity(intent);
    }

    /**
     * 打开结果
     */
    public static void openEBoxResult(Context context, OpenEboxResultModel openEboxResultModel) {
        Intent intent = new Intent(context, OpenEBoxResultActivity.class);
        intent.putExtra(EXTRA_OPEN_EBOX_MODEL, openEboxResultModel);
        context.startActivity(intent);
    }

    public static void openImDetail(Context context, String boardId, String topicId, int position,
                                    boolean fromIMHistory, TopicBean.DataEntity.TopicsEntity topicsEntity,
                                    boolean wantToComment) {
        // Sends the same extras as openImDetailFull except the view-comment flag, which the
        // receiver will find missing.
        Intent intent = new Intent(context, IMDetailActivity.class);
        intent.putExtra(UINavi.EXTRA_BOARD_ID, boardId);
        intent.putExtra(UINavi.EXTRA_TOPIC_ID, topicId);
        intent.putExtra(UINavi.EXTRA_IM_MODEL, topicsEntity);
        intent.putExtra(UINavi.EXTRA_IM_MODEL_POSITION, position);
        intent.putExtra(UINavi.EXTRA_FROM_IM_HISTORY, fromIMHistory);
        intent.putExtra(UINavi.EXTRA_WANT_TO_COMMENT, wantToComment);
        context.startActivity(intent);
    }

    public static void openImDetailBasic(Context context, String finalBoardId, String topicId) {
        // Passes only the two ids, which is what dispatchUrlType type 14 has; the receiver gets no
        // topic object, position or flags.
        Intent intent = new Intent(context, IMDetailActivity.class);
        intent.putExtra(UINavi.EXTRA_BOARD_ID, finalBoardId);
        intent.putExtra(UINavi.EXTRA_TOPIC_ID, topicId);
        context.startActivity(intent);
    }


    public static void openDeliveryDetail(Context context, List<LogisticsModel> resultList) {
        Intent intent = new Intent(context, DeliveryDetailActivity.class);
        // The list is copied into a raw ArrayList, which putExtra accepts as a Serializable, so
        // the models inside must also be serializable when the Intent is written. A null list
        // throws in the ArrayList constructor.
        intent.putExtra(EXTRA_LOGISTICS_MODEL_LIST, new ArrayList(resultList));
        context.startActivity(intent);
    }
}
