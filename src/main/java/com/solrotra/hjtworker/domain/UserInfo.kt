package com.solrotra.hjtworker.domain

/**
 * 用户信息
 */
data class UserInfo(
        /**
         * id
         */
        var id: Int = 0,
        /**
         * 用户id
         */
        var userId: String = "",
        /**
         * 姓名
         */
        var name: String = "",
        /**
         * 登录用户名
         */
        var loginName: String = "",
        /**
         * 身份证号
         */
        var idNum: String = "",
        /**
         * 银行名称
         */
        var bankName: String = "",
        /**
         * 银行Id
         */
        var bankId: Int = 0,
        /**
         * 银行 卡号
         */
        var accountNumber: String = "",
        /**
         * 安全课堂的地址
         */
        var llxUrl: String = "",
        /**
         * 广告列表
         */
        var advList: List<Adv>? = null,
        /**
         * 工作城市id
         */
        var workCity: String = "",
        /**
         * 银行卡修改时间
         */
        var bankCardModifyTime: String = "",
        /**
         * 剩余必修课数量
         */
        var leaveLession: Int = 0,

        /**
         * 是否首次登陆
         */
        var isFirst: Boolean = false,
        /**
         * Home界面的广告列表
         */
        var bannerList: List<Adv>? = null,

        /**
         * 当前用户已经通过考试的课程
         */
        var totalVideoDuration: Int = 0,
        /**
         * 当前用户已完成的微课堂数量
         */
        var totalVideoDurationComplete: Int = 0,
        /**
         * 当前用户未完成的微课堂数量
         */
        var totalVideoDurationUnComplete: Int = 0,

        /**
         * 必修课堂总数量
         */
        var totalLesson: Int = 0,
        /**
         * 必修课堂未完成数量
         */
        var unCompleteLesson: Int = 0,
        /**
         * 薪酬金额
         */
        var salaryCount: String? = null,
        /**
         * 工时通新闻
         */
        var newsList: List<GjtNews>? = null,

        /**
         * 国元券状态状态
         */
        var gyqStatus: Int = 1,
        /**
         * 未读消息数量
         */
        var messageCount: Int = 0,
        /**
         * 性别
         */
        var sex: String = "",
        /**
         * 年龄
         */
        var age: Int = 0,
        /**
         * 手机号
         */
        var phone: String = "",

        /**
         * 未确认的国元券的个数
         */
        var unConfirmNum: String = ""
)
