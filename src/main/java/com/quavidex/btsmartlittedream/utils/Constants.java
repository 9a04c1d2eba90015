/*
 * Holds shared string keys and one mutable static field. Every ACTION_, INTENT_ and EVENTBUS_
 * value is PACKAGE followed by a dotted lowercase suffix. For example, ACTION_BLOCK is
 * "com.quavidex.btsmartlittedream.action.block" and INTENT_BLOCK is
 * "com.quavidex.btsmartlittedream.intent.block", so the two are distinct strings despite similar
 * names. Nothing in this class sends or receives these values. It only defines them, so their
 * meaning comes from the code that uses them.
 */
package com.quavidex.btsmartlittedream.utils;

public class Constants {

    /**
     * The trailing dot separates the package from each suffix. Without it, every derived value
     * would become "...btsmartlittedreamaction....", and all of them would change at once.
     */
    public static final String PACKAGE = "com.quavidex.btsmartlittedream.";

    /** 图片缓存目录 */
    public static final String IMAGE_CACHE_PATH = "CSmart/imageCache";

    /** 微博授权范围 */
    public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog,invitation_write";

    /** 图灵音乐循环状态 */
    public static int WHILE_MUSIC = 0;

    /**
     * Each value is a compile-time constant expression (a constant plus a literal), so Java
     * inlines it into every class that uses it. Changing a string here only takes effect in
     * classes that are recompiled.
     */
    public static final String ACTION_ALIDATA_SUC = PACKAGE + "action.alidata.suc";
    public static final String ACTION_ANIM_START = PACKAGE + "action.anim.start";
    public static final String ACTION_ANIM_STOP = PACKAGE + "action.anim.stop";
    public static final String ACTION_BLOCK = PACKAGE + "action.block";
    /**
     * Values must stay pairwise distinct. Two constants with the same string could not be told
     * apart by any code that compares the string.
     */
    public static final String ACTION_BLOCK_STATUS = PACKAGE + "action.block.status";
    public static final String ACTION_CHOOSE_CANCEL = PACKAGE + "action.choose.cancel";
    public static final String ACTION_CHOOSE_CONFIRM = PACKAGE + "action.choose.confirm";
    public static final String ACTION_CHOOSE_NEXE = PACKAGE + "action.choose.nexe";
    public static final String ACTION_CHOOSE_NUM = PACKAGE + "action.choose.num";
    public static final String ACTION_CHOOSE_PRE = PACKAGE + "action.choose.pre";
    public static final String ACTION_CHOOSE_START = PACKAGE + "action.choose.start";
    public static final String ACTION_CHOOSE_STOP = PACKAGE + "action.choose.stop";
    public static final String ACTION_CLOSE_NAVI = PACKAGE + "action.close.navi";
    public static final String ACTION_CLOSE_PHONE = PACKAGE + "action.close.phone";
    public static final String ACTION_JUSTAPPISFOREGROUND = PACKAGE + "action.justappisforeground";
    public static final String ACTION_LOG_STOP = PACKAGE + "action.log.stop";
    public static final String ACTION_NAVI_STOP = PACKAGE + "action.navi.stop";
    public static final String ACTION_NETERROR_REFRESH = PACKAGE + "action.neterror.refresh";
    public static final String ACTION_NETERROR_REPLACEFRAGMENT = PACKAGE + "action.neterror.replacefragment";
    public static final String ACTION_NETERROR_SUCCESS = PACKAGE + "action.neterror.success";
    public static final String ACTION_RESET_TASK_STATUS = PACKAGE + "action.reset.task.status";
    public static final String ACTION_SETTING = PACKAGE + "action.setting";
    public static final String ACTION_SPEECHCTRHISTORY_SQLDATA_CHANGE = PACKAGE + "action.speechctrhistory.sqldata.change";
    public static final String ACTION_SPEECHHISTORY_DATA = PACKAGE + "action.speechhistory.data";
    public static final String ACTION_START_OPERA = PACKAGE + "action.start.opera";
    public static final String ACTION_START_PLAYER = PACKAGE + "action.start.player";
    public static final String ACTION_STATUS_COMPLETE = PACKAGE + "action.status.complete";
    public static final String ACTION_STATUS_PREPARED = PACKAGE + "action.status.prepared";
    public static final String ACTION_TTS_STOP_PLAYMUSIC = PACKAGE + "action.tts.stop.playmusic";
    public static final String ACTION_TURINGTITLE_NAME = PACKAGE + "action.turingtitle.name";
    public static final String ACTION_TURINGTITLE_NAME_CONTENT = PACKAGE + "action.turingtitle.name.content";
    public static final String ACTION_UPDATE = PACKAGE + "action.update";
    public static final String ACTION_UPDATE_ABLUM = PACKAGE + "action.update.ablum";
    public static final String ACTION_UPDATE_APP = PACKAGE + "action.update.app";
    public static final String ACTION_UPDATE_BINDDEVICE = PACKAGE + "action.update.binddevice";
    public static final String ACTION_UPDATE_DEVICE = PACKAGE + "action.update.device";
    public static final String ACTION_UPDATE_GUI = PACKAGE + "action.update.gui";
    public static final String ACTION_UPDATE_INFO = PACKAGE + "action.update.info";
    public static final String ACTION_UPDATE_RELOAD = PACKAGE + "action.update.reload";
    public static final String ACTION_VERSION = PACKAGE + "action.version";
    public static final String ACTION_WEB_STATUS = PACKAGE + "action.web.status";
    public static final String ACTION_WECHAT_CANCEL = PACKAGE + "action.wechat.cancel";
    public static final String ACTION_WECHAT_DENIED = PACKAGE + "action.wechat.denied";
    public static final String ACTION_WECHAT_SUCC = PACKAGE + "action.wechat.succ";
    public static final String ACTION_WECHAT_UNSUPPORT = PACKAGE + "action.wechat.unsupport";

    /**
     * Same naming rule as the actions: PACKAGE plus a suffix beginning with the group name
     * ("eventbus" or "intent").
     */
    public static final String EVENTBUS_MESSAGE_FINISH = PACKAGE + "eventbus.message.finish";
    /**
     * The INTENT_ values below share the same prefix scheme. Here the second segment is "intent",
     * which keeps them from colliding with the ACTION_ values of the same name.
     */
    public static final String INTENT_BLOCK = PACKAGE + "intent.block";
    public static final String INTENT_BLOCK_STATUS = PACKAGE + "intent.block.status";
    public static final String INTENT_DESTINATION = PACKAGE + "intent.destination";
    public static final String INTENT_ERROR = PACKAGE + "intent.error";
    public static final String INTENT_LATITUDE = PACKAGE + "intent.latitude";
    public static final String INTENT_LONGITUDE = PACKAGE + "intent.longitude";
    public static final String INTENT_RESULT = PACKAGE + "intent.result";
    public static final String INTENT_SETTING = PACKAGE + "intent.setting";
    public static final String INTENT_TOAST = PACKAGE + "intent.toast";
    public static final String INTENT_TYPE = PACKAGE + "intent.type";
    public static final String INTENT_UPDATE = PACKAGE + "intent.update";
    public static final String INTENT_VERSION = PACKAGE + "intent.version";
}
