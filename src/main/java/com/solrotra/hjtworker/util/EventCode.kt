package com.solrotra.hjtworker.util

class EventCode {

    /**
     * The companion is named Cont, so codes are reachable as EventCode.Cont.X or EventCode.X.
     * Every value is const and all are distinct, so any new code must take an unused number; 10106
     * is currently free.
     */
    companion object Cont {
        //根据定位获取最新城市
        const val GET_LOCATION_CITY = 10103

        //登录状态改变
        const val LOGIN_STATUS_CHANGE = 10104

        //用户信息改变
        const val USER_INFO_CHANGE = 10105

        //更新App
        const val UPDATE_APP = 10107

        //获取用户最新信息
        const val USER_INFO_REFRESH = 10108

        //用户信息刷新失败
        const val USER_INFO_REFRESH_FAIL = 10109

        //主页发生改变
        const val MAIN_PAGE_CHANE = 10110


        /**
         * 10111 to 10128 continue in steps of one after 10110.
         */
        const val VOICE_LIST_ONREFRESH = 10111


        const val VOICE_LIST_ONLOADMORE = 10112

        const val VOICE_BANNER_LIST_CHANGE = 10113


        const val VOICE_LIST_FINISH_REFRESH = 10114


        const val VOICE_CHECK_END = 10115

        const val LOCATION_FAIL = 10116

        //更新用户手机号
        const val USER_INFO_UPDATE_MOBILE = 10117

        const val FETCH_BIND_CARD_INFO = 10118
        const val GET_LOCATION_CITY_FAIL = 10119
        const val SIGN_CONTRACT_SUCCEED = 10120

        const val OPEN_SCAN = 10121
        const val CATCH_CLIP_BOARD = 10122

        const val JUMP_ME_ROOT = 10123

        const val SKIN_CHANGED = 10124

        const val LOG_TASK = 10125
        const val OPEN_HJT_MINI_APP = 10126
        const val RECEIVE_PUSH_MSG = 10127
        const val REFRESH_LIST = 10128

        /**
         * A separate block starts at 1999, with FACE_CHECK2 one below FACE_CHECK.
         */
        const val FACE_CHECK = 2000
        const val FACE_CHECK2 = 1999
        const val FACE_CHECK_LOGIN_SUCCESS = 2001
        const val FACE_CHECK_LOGIN_FILE = 2002
        const val FACE_CHECK_SKDK_INIT_SUCCESS = 2003
        /**
         * 2010 is out of sequence with its neighbours, which is why 2009 is followed by 2011
         * further down.
         */
        const val FACE_CHECK_SKDK_INIT_SUCCESS2 = 2010
        const val FACE_CHECK_SKDK_INIT_FAIL = 2004
        const val FACE_RESET_PWD_SUCCESS = 2005

        //点击视频列表的item
        const val ON_CLICK_VOICE_ITEM = 2006
        const val ON_CHECK_FACE_SUCCESS_START = 2007
        const val ON_CHECK_FACE_SUCCESS_END = 2008

        //点击了打赏或者点赞
        const val ON_CLICK_VOICE_DZ_ITEM = 2009

        /**
         * Resumes the block at 2011, because 2010 is already taken above.
         */
        const val FACE_RELEASE1_SUCCESS = 2011
        const val FACE_RELEASE2_SUCCESS = 2012
        const val ON_CHECK_FACE_SUCCESS_RE_BIND_CARD = 2013
        const val SHOW_BIND_MOBILE_DIALOG = 2014
        const val GET_EXAM_INFO = 2015
        const val TO_EXAM_ACTIVITY = 2016
        /**
         * 2017 to 2021 follow 2016 in the same block.
         */
        const val HOME_ADVERT_CLICK =2017
        const val HOME_TWO_LEVEL_SHOW =2018
        const val HOME_TWO_LEVEL_HIDE =2019
        const val CHANGE_SKIN =2020
        const val HOME_ADVERT2_CLICK =2021



        //首页数据刷新，并跳转的code
        const val UPDATE_HONE_DATA = 3000

    }
}
