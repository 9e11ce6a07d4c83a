/*
 * Holds app-wide constants and shared mutable settings in one companion object, and turns relative
 * paths into absolute web and API URLs. The build's hostUrl is turned into BASE_HOST and
 * BASE_WEB_HOST once, when the companion is first initialized. BASE_WEB_HOST_NEW can be set at run
 * time to take over from the web host. fixWebLink and fixApiLink leave any value starting with
 * "http" as it is, and join anything else to the matching host after dropping one leading slash.
 * The @JvmField vars are static fields that Java and Kotlin callers read and write directly, with
 * no locking in this code.
 */
package com.solrotra.hjtworker.util

import com.solrotra.hjtworker.BuildConfig

class Constants {

    companion object Cont {
        /**
         * The 0L literal makes this a Long, the same type as CURR_LOCATION_CITY_CODE, so the two
         * can be compared or assigned without conversion.
         */
        @JvmField var CURR_SELECT_CITY_CODE = 0L   //当前选中的城市
        @JvmField var CURR_LOCATION_AD_CODE = ""           //当前定位的区县编码
        @JvmField var CURR_LOCATION_CITY_CODE = 450400L    //当前定位的城市编码
        @JvmField var CURR_LOCATION_CITY = ""            //当前定位的城市
        @JvmField var CURR_LOCATION_DISTRICT = ""            //当前定位的区县
        @JvmField var CURR_SELECT_CITY = ""
        /**
         * As a const, its value is inlined into each caller at compile time, so a change here
         * needs every user recompiled.
         */
        const val PAGE_SIZE = 10//默认分页大小
        var WX_MINIPTOGRAM_ID = "YOUR_WX_MINIPROGRAM_ID"
        var USER_AGREE_LAOWU_STATE_XML = "USER_AGREE_LAOWU_STATE_XML"//老污后台同意标识
        val SMS_TYPE_LOGIN = "0000"
        val SMS_TYPE_CHECK_SAFE = "0010"
        val SMS_TYPE_BIND_MOBILE = "0011" //绑定新手机号发送验证码类型
        val TYPE_UNSELECT = 0         //未选择
        val TYPE_SELECT = 1           //选中未作对
        val TYPE_SELECT_CORRECT = 2   //选中正确
        val TYPE_SELECT_ERROR = 3     //选中错误
        const val WORKER_APP_HJT_LAOWU_MINI = "WORKER_APP_HJT_LAOWU_MINI"     //劳务专区
        const val WORKER_APP_MOVIE = "WORKER_APP_MOVIE"
        const val WORKER_APP_NIGHT_MARKET = "WORKER_APP_NIGHT_MARKET"
        const val WORKER_APP_GAME = "WORKER_APP_GAME"
        const val WORKER_APP_TRAIN = "WORKER_APP_TRAIN"  //工小宝训练营
        const val WORKER_APP_ZHUISHU = "WORKER_APP_ZHUISHU"    //追书（小说）
        const val WORKER_APP_MYWORK_SALARY = "WORKER_APP_MYWORK_SALARY"//我的工作-我的薪水
        const val WORKER_APP_MYWORK_ATTEND = "WORKER_APP_MYWORK_ATTEND"//我的工作-我的出勤
        const val WORKER_APP_MYWORK_BANK = "WORKER_APP_MYWORK_BANK"//我的工作-我的银行卡
        const val WORKER_APP_MYWORK_RECRUIT = "WORKER_APP_MYWORK_RECRUIT"//我的工作-我的应聘
        const val WORKER_APP_MYWORK_INVITE = "WORKER_APP_MYWORK_INVITE"//我的工作-我的招聘
        const val WORKER_APP_MYTEAM_REGISTER = "WORKER_APP_MYTEAM_REGISTER"//我的班组-我的班组(已注册)
        const val WORKER_APP_MYTEAM_RECORD = "WORKER_APP_MYTEAM_RECORD"//我的班组-班组留存(未注册)
        const val WORKER_APP_MYTEAM_DIRECTRECRUIT = "WORKER_APP_MYTEAM_DIRECTRECRUIT"//我的班组-班组招工
        const val WORKER_APP_MYTEAM_SALARY = "WORKER_APP_MYTEAM_SALARY"//我的班组-我的带班
        const val WORKER_OTHER_HEALTH_CODE="WORKER_OTHER_HEALTH_CODE" //健康码
        const val WORKER_APP_MOBILE_ATTE = "WORKER_APP_MOBILE_ATTE"
        @JvmField var DOUBLE_CLICK_TIME = 0L                                         //防止用户快速点击的时间间隔
        const val MAIN_FRAGMENT = 0                                                 //tab下标
        /**
         * These status codes are vars, not consts, so any caller may reassign them, and
         * comparisons elsewhere see whatever value is current.
         */
        @JvmField var NET_NO_DATA = 200                                                  //空列表状态码
        @JvmField var NET_NO_NETWORD = 600                                                  //无网状态码
        @JvmField var NET_NO_FAIL = 203                                                  //异常状态码
        @JvmField var NET_NO_404 = 404                                                  //页面为空状态码
        @JvmField var NET_NO_500 = 500
        @JvmField var NET_NO_PERMISSION = 700
        const val APP_LAUNCH_TIME = 2000L                                        //启动页停留时间
        @JvmField var NET_TRY_AGAIN = 800
        /**
         * The value 800 is copied from NET_TRY_AGAIN once, during initialization, so a later
         * change to NET_TRY_AGAIN does not carry over to UNKNOWN.
         */
        @JvmField var UNKNOWN = NET_TRY_AGAIN
        @JvmField var WX_APP_ID = "YOUR_WX_APP_ID"
        @JvmField var COOKIE_STORE_XML = "coolie_store_xml"                 //存储cookie相关
        @JvmField var CURR_SELECT_CITY_CODE_XML = "CURR_SELECT_CITY_CODE_XML"       //存储当前选中的城市
        @JvmField var CURR_SELECT_CITY_XML = "CURR_SELECT_CITY_XML"       //存储当前选中的城市
        @JvmField var USER_TOKEN_XML = "USER_TOKENG_XML"                 //存储用户token
        var USER_INFO_XML = "USER_INFO_XML"                   //存储用户信息
        var USER_HISTORY = "USER_HISTORY"
        var CACHE_NEW = "CACHE_NEW_XML"
        var CACHE_CHANNEL = "CACHE_CHANNEL_XML"
        var CACHE_HOME = "CACHE_HOME_XML"
        val ACTIVITY_RESULT = 101
        val ACTIVITY_REUQEST = 100
        var UPDATE_VERSION_CODE_XML = "update_version_code_xml"
        @JvmField var LOAD_TYPE_FRIST = 1
        @JvmField var LOAD_TYPE_REFRESH = 2
        @JvmField var LOAD_TYPE_MORE = 3
        @JvmField var SEARCH_HISTORY = "search_history"             //快速部署 搜索历史
        var SEARCH_HISTORY_MAX_COUNT = 8 //历史记录最多存储个数
        const val VIDEO_STUDY_ADVERT_SHOW_TIME = "VIDEO_STUDY_ADVERT_SHOW_TIME"
        const val PUSH_MESSAGE_SWITCH = "PUSH_MESSAGE_SWITCH_XML"
        const val TASK_CODE_VIDEO_VIEW = "VIDEO_VIEW"
        const val TASK_CODE_SAFE_TRAINING_QUESTION = "SAFE_TRAINING_QUESTION"
        const val TASK_CODE_SAFE_TRAINING_VIDEO = "SAFE_TRAINING_VIDEO"
        val ACTIVITY_RESULT_FACE_RCYQ = 1011
        const val LOG_TRAIN_QUESTION_KEY = "LOG_TRAIN_QUESTION"            //训练营答题次数存储log(key为 userId_timeStamp_day)
        const val LOG_VIEW_TRAIN_KEY = "LOG_VIEW_TRAIN"                    //训练营视频观看时长log(key为 userId_timeStamp_day)
        @JvmField var REQUEST_CODE_PHOTO_CAREMA = 1003
        @JvmField var REQUEST_CODE_PHOTO_GALLERY = 1004
        const val WORKER_APP_CONST_RECRUITMENT = "WORKER_APP_CONST_RECRUITMENT"//钢小聘
        const val WORKER_APP_SHORT_VIDEO = "WORKER_APP_SHORT_VIDEO"//短视频
        const val WORKER_APP_CIRCLE = "WORKER_APP_CIRCLE"//圈子
        const val WORKER_APP_NEWS = "WORKER_APP_NEWS"//新闻湾湾
        const val WORKER_APP_COMMUNIST_PARTY_LEARNING = "WORKER_APP_COMMUNIST_PARTY_LEARNING"//党支部学习
        const val WORKER_APP_COMMUNIST_PARTY_VIDEO = "WORKER_APP_COMMUNIST_PARTY_VIDEO"//党支部视频
        const val HOME_ADVERT_SHOW_TIME = "HOME_ADVERT_SHOW_TIME"
        const val HOME_ADVERT2_SHOW_TIME = "HOME_ADVERT2_SHOW_TIME"

        const val CLIENT_ID_MYTEAM_DIRECTRECRUIT="8715421823"//班组专线招工

        //人脸认证
        var CHECK_FACE_SERVICE: Boolean = false
        @JvmField var isCanShowBindDialog:Boolean = false

        @JvmField var isStopDownApp = true
        @JvmField var isDownApp = true
        @JvmField var downAppBcast = "com.ujsh.download.action"

        val BASE_HOST: String =
            if (BuildConfig.hostUrl.startsWith("http")) BuildConfig.hostUrl else "https://" + BuildConfig.hostUrl
        /**
         * Built once from BASE_HOST, and callers append an id. Later host changes are not
         * reflected, because both values are fixed at initialization.
         */
        val NEWS_DETAIL_URL: String = BASE_HOST + "user/workerhome/news/detail?id="

        var BASE_HOST_NEW = ""

       private const val BASE_WEB_HOST_Debug: String = "http://staging.app.example/worker-app-h5/"

        /**
         * Follows the same scheme rule as BASE_HOST, then appends the "worker-app-h5/" segment
         * directly. A hostUrl without a trailing slash would merge the host and the segment.
         */
        val BASE_WEB_HOST: String = if( BuildConfig.hostUrl.startsWith("http"))BuildConfig.hostUrl + "worker-app-h5/" else
            "https://" + BuildConfig.hostUrl  + "worker-app-h5/"

        /**
         * When non-empty, getWebHost returns this instead of BASE_WEB_HOST, so setting it
         * redirects every later fixWebLink call. It is used as is, without the scheme fix, so it
         * needs its own scheme and trailing slash.
         */
        @JvmField
        var BASE_WEB_HOST_NEW = ""
        const val BASE_WEB_HOST_SUFFIX = "?from=app"
        const val STATIC_HTML_USER_AGREEMENT = "http://app.example/const-h5-static/GXB/mobile/mobile-agreement.html"
        const val STATIC_HTML_BIND_CARD_AGREEMENT = "http://app.example/const-h5-static/GXB/bank/agreement.html"
        const val STATIC_HTML_ABOUT = "https://app.example/const-h5-static/GXB/worker-about/about.html"

        @JvmField var NET_WORK_STATUS_ABLE = true
        var FACE_SDK_TYPE = 1           //FACE_SDK_TYPE  -1 :未使用SDK 1: 商汤人脸识别 2 face++ 人脸识别
        var UP_CHANNEL_IS_NEED = 1      //UP_CHANNEL_IS_NEED -1 :不需要更新渠道 1： 更新渠道
        var UP_CHANNEL = 0

        val EVENT_ID_BING_CARD_SUCCESS = "bindCardSuccess"
        val EVENT_ID_BING_CARD_FAIL = "bindCardfail"
        val EVENT_ID_CHECK_FACE_SUCCESS = "checkFaceSuccess"
        val EVENT_ID_CHECK_FACE_FAIL = "checkFacefail"

        val EVENT_ID_CHECK_FACE_BEFORE_STUDY = "checkFaceBeforeStudy"   //视频学习前人脸识别
        val EVENT_ID_CHECK_FACE_AFTER_STUDY = "checkFaceAfterStudy"      //视频学习后人脸识别
        val EVENT_ID_CHECK_FACE_RE_BIND_CARD = "checkFaceReBindCard"      //重新绑卡人脸识别

        val EVENT_ID_STUDY_VOICE_DZ = "studyVoiceDZ"  //点赞
        val EVENT_ID_STUDY_VOICE_COUNT = "studyVoiceCount" //视频播放次数
        val EVENT_ID_APPLY_LIU_LIANG = "applyLiuLiang" //申请免流量
        val EVENT_ID_COMPLETE_STUDY_VOICE = "completeStudyVoice" //完成在线学习
        val EVENT_ID_CLICK_HOME_ITEM = "clickHomeItem" //点击首页按钮
        val EVENT_ID_CLICK_ME_ITEM = "clickMeItem" //点击我的按钮
        val EVENT_ID_CLICK_BANNER = "clickBanner" //点击首页Banner
        val CHANGEBINDBANKCARDSUCCESS = "changeBindBankCardSuccess" //换绑银行卡成功
        val CHANGEBINDBANKCARDFAIL = "changeBindBankCardFail"   //换绑银行卡失败
        val EVENT_ID_CLICKHOMEADV = "clickHomeAdv"  //点击首页广告
        val EVENT_ID_LOOKHOMEADV = "lookHomeAdv" //看到首页广告
        val EVENT_ID_GYQ_BANNER_CLICK = "GYQBannerClick" //钢友圈首页banner点击
        val EVENT_ID_INTO_GYQ = "intoGYQ" //钢友圈内容界面
        val EVENT_ID_BIND_MOBILE_SUCCESS = "bindMobileSuccess"   //绑定手机号成功
        val EVENT_ID_START_EXAM = "startExam"   //开始考试
        val EVENT_ID_COMPLETE_EXAM ="completeExam"  //完成考试

        @JvmStatic
        fun getWebHost(): String {
          return  if (StringUtil.isNotEmpty(BASE_WEB_HOST_NEW)) BASE_WEB_HOST_NEW else BASE_WEB_HOST
        }
        /**
         * A plain property named webHost would compile to a getter getWebHost() that clashes with
         * the function above, so the getter is renamed to webHost on the JVM.
         */
        @get:JvmName("webHost") val webHost: String get() = getWebHost()

        fun  fixWebLink(url: String): String {
           var result = url
            // The check is a prefix match, so any string beginning with "http", even one that is
            // not a URL, is treated as already absolute.
            if (!result.startsWith("http")) {
                if (!result.startsWith("/")) {
                    result = getWebHost() + url
                } else {
                    result = getWebHost() + result.substring(1)
                }
            }
            return result
        }

        /**
         * Always returns BASE_HOST. Unlike getWebHost, there is no run-time override here.
         */
        fun  getBaseHost(): String {
            return  BASE_HOST
        }
        /**
         * Renamed for the same JVM getter clash as webHost, this time with getBaseHost().
         */
        @get:JvmName("baseHost") val baseHost: String get() = getBaseHost()

        fun fixApiLink(url: String): String {
            var result = url
            if (!result.startsWith("http")) {
                if (!result.startsWith("/")) {
                    result = getBaseHost() + url
                } else {
                    result = getBaseHost() + result.substring(1)
                }
            }
            return result
        }

        /**
         * Returns a relative path without a leading slash, so fixApiLink appends it directly after
         * BASE_HOST. It is a plain function, so it builds the same string on every call.
         */
        fun getComplaintApiUrl():String=
            "app/client/workerurl?clientId=1872980004&force=1&menuType=workerApp&urlClientId=qianxintousu"
    }
}
