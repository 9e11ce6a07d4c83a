/*
 * Describes the worker app's backend as one Retrofit service. Each method maps to a relative path
 * that the configured base URL completes, and most return an RxJava Observable wrapping the reply
 * in Entity, EntityList, EntityRow or EntityRows. Writes mostly take an untyped @Body that the
 * Retrofit converter serializes, while reads pass their filters as @Query values. Paged reads
 * share PAGE_SIZE as their default size, which matches NetPage's default pageSize, so a full page
 * signals that more may follow. Instances come from NetWorkUtil.create().
 */
package com.solrotra.hjtworker.network

import com.solrotra.hjtworker.domain.Advert
import com.solrotra.hjtworker.domain.AtteDetail
import com.solrotra.hjtworker.domain.AtteHomeVo
import com.solrotra.hjtworker.domain.AtteResultData
import com.solrotra.hjtworker.domain.BankCardInfo
import com.solrotra.hjtworker.domain.BankCardStatus
import com.solrotra.hjtworker.domain.BankInfo
import com.solrotra.hjtworker.domain.BestExamResult
import com.solrotra.hjtworker.domain.BindCardParam
import com.solrotra.hjtworker.domain.CheckNewUserResult
import com.solrotra.hjtworker.domain.Course
import com.solrotra.hjtworker.domain.DailyFilm
import com.solrotra.hjtworker.domain.DateAtte
import com.solrotra.hjtworker.domain.Entity
import com.solrotra.hjtworker.domain.EntityList
import com.solrotra.hjtworker.domain.EntityRow
import com.solrotra.hjtworker.domain.EntityRows
import com.solrotra.hjtworker.domain.Exam
import com.solrotra.hjtworker.domain.ExamRecord
import com.solrotra.hjtworker.domain.ExamResult
import com.solrotra.hjtworker.domain.FestivalAdvert
import com.solrotra.hjtworker.domain.FestivalSkin
import com.solrotra.hjtworker.domain.FinishWatchVideoResult
import com.solrotra.hjtworker.domain.FlowDetail
import com.solrotra.hjtworker.domain.Game
import com.solrotra.hjtworker.domain.GjtAgreement
import com.solrotra.hjtworker.domain.GjtAttendance
import com.solrotra.hjtworker.domain.GjtHotNews
import com.solrotra.hjtworker.domain.GjtMessage
import com.solrotra.hjtworker.domain.GjtNews
import com.solrotra.hjtworker.domain.GjtNewsColumn
import com.solrotra.hjtworker.domain.GjtProject
import com.solrotra.hjtworker.domain.GjtSalary
import com.solrotra.hjtworker.domain.GjtTeam
import com.solrotra.hjtworker.domain.HelpAndFeedback
import com.solrotra.hjtworker.domain.HomeFuncCorner
import com.solrotra.hjtworker.domain.HomeModule
import com.solrotra.hjtworker.domain.HomeVO
import com.solrotra.hjtworker.domain.LearnRecord
import com.solrotra.hjtworker.domain.LearnScore
import com.solrotra.hjtworker.domain.MemberInfo
import com.solrotra.hjtworker.domain.MineMenu
import com.solrotra.hjtworker.domain.MineUnReadMsg
import com.solrotra.hjtworker.domain.UnreadMsgCount
import com.solrotra.hjtworker.domain.UpChannel
import com.solrotra.hjtworker.domain.UserInfo
import com.solrotra.hjtworker.domain.Voice
import com.solrotra.hjtworker.domain.VoiceType
import com.solrotra.hjtworker.domain.dz
import com.solrotra.hjtworker.util.AdvertInfo

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ApiManage {

    companion object {
        /**
         * Default page length for getCourseList, getNewsList, searchNews, getExamRecordList and
         * getSalaryList, and equal to NetPage's default pageSize, so a page of 10 rows tells
         * NetPage more may follow. These defaults, like every default argument here, reach only
         * Kotlin callers; Java callers must pass every argument.
         */
        const val PAGE_SIZE = 10
    }

    @GET("app/worker/account/logintypecheck")
    fun loginTypeCheck(): Observable<Entity<String>>

    @POST("app/worker/account/login")
    fun postLogin(@Body loginParam: Any): Observable<Entity<String>>

    @POST("user/userinfo/regist")
    fun postRegister(@Body param: Any): Observable<Entity<Any>>

    @POST("app/worker/account/resetpassword")
    fun postForgotPass(@Body param: Any): Observable<Entity<String>>

    @GET("app/download/upChannel")
    fun upChannel(): Observable<Entity<UpChannel>>


    @GET("app/worker/account/getbaseinfo")
    fun getUserInfo(): Observable<Entity<UserInfo>>

    @GET("user/userinfo/home")
    fun getHome(): Observable<EntityRow<HomeVO>>

    @POST("app/worker/account/modifypassword")
    fun postModifyPass(@Body param: Any): Observable<Entity<String>>

    /**
     * faceMatching posts to face/matching and faceMatch to face/match; the two differ only by that
     * path segment, so choose by the server endpoint rather than by the similar names.
     */
    @POST("app/worker/face/matching")
    fun faceMatching(@Body param: Any): Observable<Entity<String>>

    @POST("app/worker/face/match")
    fun faceMatch(@Body param: Any): Observable<Entity<String>>

    /**
     * Both this POST and loadBankCardStatus yield BankCardStatus, but from different paths and
     * with different inputs: this one sends a body, the other a method query value.
     */
    @POST("app/bank/getstatus")
    fun fetchCardStatus(@Body param: Any): Observable<Entity<BankCardStatus>>

    /**
     * The token travels in the URL as faceToken, not in a request body.
     */
    @GET("app/worker/face/security")
    fun faceSafe(@Query("faceToken") token: String): Observable<Entity<Any>>

    @GET("app/worker/face/state")
    fun getFaceState(): Observable<Entity<Boolean>>

    @POST("app/bank/bind")
    fun bindCard(@Body body: Any): Observable<Entity<String>>


    @GET("app/bank/getbybankno")
    fun getByBankNo(@Query("bankNo") bankNo: String): Observable<Entity<BankInfo>>

    @GET("app/client/authorize/token")
    fun getAuthorizeToken(): Observable<Entity<String>>

    @GET("app/client/complaint/creattoken")
    fun getComplaintUrl(): Observable<Entity<String>>

    /**
     * All four query values are fixed in the path, so every call sends the same clientId, force,
     * menuType and urlClientId; the three-argument getThirdPartyToken takes clientId, urlClientId
     * and menuType from the caller instead.
     */
    @GET("app/client/workerurl?clientId=1872980004&force=1&menuType=workerApp&urlClientId=qianxintousu")
    fun getComplaintUrlXJ(): Observable<Entity<String>>

    @GET("app/bank/bind/detail")
    fun fetchBindCardInfo(): Observable<Entity<BankCardInfo>>

    @GET("app/bank/bind/banklist")
    fun fetchBindCardParams(): Observable<Entity<BindCardParam>>

    @GET("app/bank/rebind/check")
    fun reBindCheck(): Observable<Entity<String>>

    @POST("app/bank/rebind")
    fun reBindCard(@Body body: Any): Observable<Entity<String>>

    /**
     * Omitting method sends method=query; any other mode has to be passed explicitly.
     */
    @GET("user/userinfo/checkuser2card")
    fun loadBankCardStatus(@Query("method") method: String = "query"): Observable<Entity<BankCardStatus>>

    @GET("app/worker/mine/menu")
    fun getMineMenu(): Observable<EntityList<MineMenu>>

    /**
     * userTerminal=1 and cateLevel=2 are fixed here, whereas getHotNewsList lets the caller
     * override userTerminal, defaulting to "1".
     */
    @GET("app/information/newscolumn?userTerminal=1&cateLevel=2")
    fun getNewsColumnList(): Observable<EntityList<GjtNewsColumn>>

    @GET("app/information/hotnews")
    fun getHotNewsList(@Query("userTerminal") userTerminal: String = "1"): Observable<EntityList<GjtHotNews>>

    @GET
    fun getThirdPartyToken(@Url url: String): Observable<Entity<String>>

    @GET("app/worker/v1/work/thirdparty/getToken")
    fun getThirdPartyToken(
        @Query("clientId") clientId: String,
        @Query("urlClientId") urlClientId: String,
        @Query("menuType") menuType: String): Observable<Entity<String>>

    @GET("app/worker/mine/help")
    fun getCustomservice(): Observable<Entity<HelpAndFeedback>>

    /**
     * With no arguments it asks for current=1 and size=10; a NetPage-driven caller passes
     * current() and pageSize() so paging stays in step with handle().
     */
    @GET("app/worker/edu/learn/course/page")
    fun getCourseList(@Query("current") current: Int = 1, @Query("size") size: Int = PAGE_SIZE): Observable<EntityList<Course>>

    @GET("app/worker/edu/learn/course/details")
    fun getCourseDetail(@Query("courseId") courseId: String): Observable<Entity<Course>>

    @POST("app/worker/edu/start/course")
    fun startCourse(@Body body: Any): Observable<Entity<Any>>

    @POST("app/worker/edu/finish/course/video")
    fun finishWatchVideo(@Body body: Any): Observable<Entity<FinishWatchVideoResult>>

    /**
     * getNewsList and searchNews hit the same path and differ only in filtering by cateId or by
     * title; neither has a default for current.
     */
    @GET("app/information")
    fun getNewsList(@Query("cateId") cateId: String, @Query("current") current: Int, @Query("size") size: Int = PAGE_SIZE): Observable<EntityList<GjtNews>>

    @GET("app/information")
    fun searchNews(@Query("title") title: String, @Query("current") current: Int, @Query("size") size: Int = PAGE_SIZE): Observable<EntityList<GjtNews>>

    @GET("app/worker/mine/unreadmsg")
    fun getMineUnReadMsg(): Observable<Entity<MineUnReadMsg>>

    @GET("app/worker/festival/game")
    fun getMyGames(): Observable<EntityList<Game>>

    @GET
    @Streaming
    fun downloadFile(@Url url: String): Observable<ResponseBody>

    @GET("app/worker/festival/activity")
    fun getHomeAdvert(): Observable<Entity<FestivalAdvert>>

    @GET("app/worker/festival/film/daily")
    fun getDailyFilm(): Observable<Entity<DailyFilm>>

    /**
     * The leading slash makes this path resolve from the host root, so any path segment in the
     * base URL is dropped for this call, unlike the relative paths around it.
     */
    @GET("/app/worker/festival/film/vote")
    fun voteFilm(@Query("filmId") filmId: String, @Query("filmName") filmName: String): Observable<Entity<Boolean>>

    @GET("app/worker/festival/skin")
    fun getSkin(): Observable<Entity<FestivalSkin>>

    /**
     * Each entry of param becomes one name=value query parameter; an empty map sends the request
     * with no query.
     */
    @GET("app/counter/plus")
    fun advertCountPlus(@QueryMap param: MutableMap<String, String>): Observable<Entity<Any>>

    @GET("app/worker/index/cornermark")
    fun fetchHomeFuncCorner(): Observable<EntityList<HomeFuncCorner>>

    @GET("app/worker/index/listmenu")
    fun getHomeFuncList(): Observable<EntityList<HomeModule>>

    /**
     * The default sends both codes as one comma-separated types value, not as two repeated
     * parameters.
     */
    @GET("labour/labourImgConfigure/operateList")
    fun getAdvertInfo(@Query("types") args: String = "0,1"): Observable<EntityList<AdvertInfo>>

    @POST("app/worker/edu/learn/video/record/list")
    fun getLearnRecordList(@Body body: Any): Observable<EntityList<LearnRecord>>

    /**
     * This is a POST without a body, so Retrofit sends an empty request body.
     */
    @POST("app/worker/edu/total/score")
    fun getLearnScore(): Observable<Entity<Any>>

    @POST("app/worker/attendance/mobileatte/location")
    fun getLocationProject(@Body body: Any): Observable<EntityList<GjtProject>>

    @POST("app/worker/attendance/mobileatte/signin")
    fun mobileatteSignIn(@Body body: Any): Observable<Entity<AtteResultData>>

    @POST("app/worker/account/bindphone")
    fun bindMobile(@Body param: Any): Observable<Entity<Any>>

    /**
     * The plat default here is "COM_APP", while sendSms defaults to "WORKER_APP": the check must
     * pass the plat the code was sent with.
     */
    @GET("hjt/sms/checkverifycode")
    fun mobileSafeCheck(
        @Query("phone") mobile: String,
        @Query("verifycode") verifycode: String,
        @Query("business") business: String,
        @Query("plat") type: String = "COM_APP"): Observable<Entity<String>>


    @GET("hjt/sms/getverifycode")
    fun sendSms(
        @Query("phone") mobile: String,
        @Query("business") business: String,
        @Query("plat") type: String = "WORKER_APP"): Observable<Entity<Any>>

    @GET("app/worker/workersTeam/user/add")
    fun getTeamInfo(@Query("teamId") teamId: String): Observable<Entity<GjtTeam>>

    @GET("app/face/queryFaceSwitch")
    fun getFaceSwitch(): Observable<Entity<String>>


    /**
     * checkNewWorker and checkWorkerIdentify both send the ID number as idNum but return different
     * payloads: a CheckNewUserResult versus a bare Int.
     */
    @GET("app/workerimport/checknewuser")
    fun checkNewWorker(@Query("idNum") id: String): Observable<Entity<CheckNewUserResult>>

    @GET("app/workerimport/checkidentify")
    fun checkWorkerIdentify(@Query("idNum") id: String): Observable<Entity<Int>>

    @POST("app/workerimport/chechworkername")
    fun checkWorkerInfo(@Body body: Any): Observable<Entity<Boolean>>

    @POST("app/workerimport/updateidentity")
    fun updateUserAuth(@Body body: Any): Observable<Entity<String>>

    @POST("user/message/updateCheckStatus")
    fun updateCheckStatus(@Body body: Any): Observable<Entity<Any>>

    @POST("user/message/updateStatus")
    fun updateMsgStatus(@Body body: Any): Observable<Entity<Any>>

    /**
     * Message list replies arrive as EntityRows, unlike the EntityList used by most other list
     * endpoints, so the payload is read through a different wrapper type.
     */
    @POST("user/message/personal")
    fun getMessageList(@Body body: Any): Observable<EntityRows<GjtMessage>>


    @POST("app/member/log/task")
    fun logTask(@Body body: Any): Observable<Entity<String>>

    @GET("app/member/info")
    fun getMemberInfo(): Observable<Entity<MemberInfo>>

    @POST("app/worker/msg/unreadCount")
    fun fetchUnreadMsgCount(@Body body: Any): Observable<Entity<UnreadMsgCount>>

    @GET("app/worker/edu/exam/bestscore")
    fun getBestExamResult(): Observable<Entity<BestExamResult>>

    @GET("app/worker/edu/exam/getexam")
    fun getExamData(): Observable<Entity<Exam>>

    @POST("app/worker/edu/exam/submitexam")
    fun postExam(@Body body: Any): Observable<EntityList<ExamResult>>

    @POST("app/worker/edu/score/page")
    fun getLearnScoreList(@Body body: Any): Observable<EntityList<LearnScore>>

    @GET("app/worker/edu/exam/pagerecord")
    fun getExamRecordList(@Query("current") current: Int = 1, @Query("size") size: Int = PAGE_SIZE): Observable<EntityList<ExamRecord>>

    @GET("app/worker/salary/pagedetail")
    fun getSalaryList(@Query("current") current: Int = 1, @Query("size") size: Int = PAGE_SIZE): Observable<EntityList<GjtSalary>>

    @GET("app/advert/urllist")
    fun getAdvertList(@Query("slotCode") slotCode: String): Observable<EntityList<Advert>>

    /**
     * Takes a full URL and types the reply as a plain String instead of an Entity wrapper, so any
     * parsing falls to the caller.
     */
    @GET
    fun getShunbokjGRQ(@Url url: String): Observable<String>

    @POST("app/worker/attend/listdayrecord")
    fun getAtteListByDate(@Body body: Any): Observable<EntityList<DateAtte>>

    @GET("app/worker/attend/querydayrecorddetail")
    fun getAtteDetail(@Query("id") id: String): Observable<Entity<AtteDetail>>

    @GET("user/userinfo/userAtte")
    fun getAtteInfo(@Query("month") month: String): Observable<Entity<AtteHomeVo>>

    @GET("user/TLC/typelist")
    fun getVoiceTabList(): Observable<EntityRows<VoiceType>>

    @POST("user/TLFC/applyFlow")
    fun applyFlow(@Body body: Any): Observable<Entity<String>>

    @GET("user/TLFC/applyFlowProgress")
    fun applyFlowProgress(@Query("trainLessonId") id : String): Observable<Entity<FlowDetail>>

    @GET("user/TLC/detail")
    fun getVoiceDetail(@Query("id") id : String): Observable<Entity<Voice>>

    /**
     * Both values go in the query string and the POST body is empty. Because tluId has a default
     * but code does not, Kotlin callers that omit tluId must name code, as in
     * setVoiceCheckEnd(code = c).
     */
    @POST("user/TLUC/checkEnd")
    fun setVoiceCheckEnd(@Query("tluId") id: String = "", @Query("code") code: String): Observable<EntityRows<Voice>>


    @POST("user/TLPC/saveOrUpdate")
    fun saveOrUpdate(@Body body: Any): Observable<Entity<dz>>

    /**
     * pageNo defaults to 0, whereas the current-based lists start at 1, so a NetPage driving this
     * list would need firstIndex = 0 to request the first page.
     */
    @GET("user/gjt/attendances/list")
    fun getGjtAttendanceList(@Query("pageNo") pageNo: Int = 0): Observable<EntityRows<GjtAttendance>>

    @GET("user/gjt/bank/bindCheck")
    fun getGjtApplyBank(): Observable<Entity<String>>

    @GET("app/worker/workersTeam/addTeam/check")
    fun addTeamCheck(@Query("teamId") teamId: String): Observable<Entity<Any>>

    @POST("app/contract/saveorupdate")
    fun updateAgreement(@Body body: Any): Observable<Entity<GjtAgreement>>
}
