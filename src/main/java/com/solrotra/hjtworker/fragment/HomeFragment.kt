/*
 * Builds the worker home screen: a grid of function entries, a news ticker, an advert banner, an
 * optional festival skin behind a title bar that restyles itself on scroll, and, when
 * FlavorUtil.checkNewHome() is true, a pull-down second floor that lists games. onInitView sets up
 * views, title, scroll handling and adapters in a fixed order, then calls loadData, which starts
 * several independent network requests whose callbacks fill the adapters and views. EventBus
 * messages such as login change, user-info change, advert clicks and second-floor show or hide
 * feed back into the same loaders and handlers, and onShow and onRefresh reload too. A tap on a
 * function entry is routed by its resCode to a native screen, a web page, a mini program or a
 * tokenized third-party URL, and falls back to its link and type when the code is not matched. The
 * title bar's last look is kept in two flags, so the many scroll callbacks restyle it only when
 * the wanted state changes.
 */
package com.solrotra.hjtworker.fragment

import android.Manifest
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.android.framework.base.BaseActivity
import com.android.framework.extension.toActivity
import com.android.framework.extension.toActivityForResult
import com.android.framework.extension.toast
import com.android.framework.utils.StartForResultManager
import com.solrotra.hjtworker.App
import com.solrotra.hjtworker.MainActivity
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.adapter.HomeNewsAdapter
import com.solrotra.hjtworker.base.EventCallback
import com.solrotra.hjtworker.base.FragmentActivity
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.base.MyBaseFragment
import com.solrotra.hjtworker.domain.Advert
import com.solrotra.hjtworker.domain.FestivalSkin
import com.solrotra.hjtworker.domain.FuncType
import com.solrotra.hjtworker.domain.Game
import com.solrotra.hjtworker.domain.GjtHotNews
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.home.GjtBindCardActivity
import com.solrotra.hjtworker.home.agreement.AgreementListActivity
import com.solrotra.hjtworker.home.antiepidemic.HealthCodeActivity
import com.solrotra.hjtworker.home.atteonline.AtteOnlineActivity
import com.solrotra.hjtworker.home.card.GjtBindCardDetailActivity
import com.solrotra.hjtworker.home.message.GjtMessageActivity
import com.solrotra.hjtworker.home.salary.GjtSalaryActivity
import com.solrotra.hjtworker.home.voice.DailyVideoPlayActivity
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.news.NewsActivity
import com.solrotra.hjtworker.setting.bindmobile.BindMobileActivity
import com.solrotra.hjtworker.setting.entrance.EntranceActivity
import com.solrotra.hjtworker.util.AdvertUtil
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.Constants.Cont
import com.solrotra.hjtworker.util.EventCode
import com.solrotra.hjtworker.util.FlavorUtil
import com.solrotra.hjtworker.util.GlideBannerImageLoader
import com.solrotra.hjtworker.util.GlideImageLoadUtil
import com.solrotra.hjtworker.util.ImageHandle
import com.solrotra.hjtworker.util.LogUtils
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.util.SharedPreXML
import com.solrotra.hjtworker.util.StringUtil
import com.solrotra.hjtworker.util.ThirdParty
import com.solrotra.hjtworker.util.UIUtil
import com.solrotra.hjtworker.util.WxUtil
import com.solrotra.hjtworker.widget.BadgeView
import com.solrotra.hjtworker.widget.dialog.ConfirmLWCHDialog
import com.solrotra.hjtworker.widget.dialog.DialogUtil
import com.solrotra.hjtworker.widget.dialog.VideoStudyAdvertDialog
import com.solrotra.hjtworker.widget.webview.PublicWebActivity
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.tencent.bugly.beta.Beta
import com.umeng.analytics.MobclickAgent
import com.youth.banner.listener.OnBannerListener

import kotlinx.android.synthetic.main.fragment_home_new.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registers with EventBus at the start of onInitView and unregisters in onDestroy, so event() can
 * be called at any time between those two points.
 */
class HomeFragment : MyBaseFragment() {

    /**
     * 是否初始化层布局成功
     */
    private var isInit = false

    /**
     * Null until initRecyclerView runs. getHomeFuncList fills it with entries and
     * fetchHomeFuncCorner then adds the corner badges.
     */
    private var mAdapter: HomeFuncListAdapter? = null

    /**
     * Created only on the new-home path, so the safe calls in getMyGames do nothing on the old
     * layout.
     */
    private var mSecondAdapter: HomeSecondFloorAdapter? = null

    /**
     * 记录上一次滚动的方向
     */
    private var mLastScrollUp = false

    /**
     * Separate flag for the skin path with the same start value. A first
     * setupTitleWithCustomBg(false) is a no-op, while true applies the transparent style.
     */
    private var mLastShowCustomBg = false

    /**
     * 白色背景
     */
    private var mDrawableWhite: Drawable? = null

    /**
     * 透明背景
     */
    private var mDrawableTrans: Drawable? = null

    /**
     * Resolved once in initView. The skin path uses this white for the title text, and the plain
     * path uses mColor333.
     */
    private var mColorWhite: Int = 0

    private var mColor333: Int = 0

    private var mouthNum = 0

    /**
     * Null until getSkin succeeds. isShowSkin reads it, so the scroll listener switches to skin
     * behaviour as soon as a usable skin arrives.
     */
    private var mFestivalSkin: FestivalSkin? = null


    /**
     * The flavor check picks the layout here, and the same check guards the code that touches the
     * second-floor views, the check-in icon and the refresh setup in initRefresh.
     */
    override fun setLayoutId(): Int {
        return if (FlavorUtil.checkNewHome()) R.layout.fragment_home_new else R.layout.fragment_home
    }

    /**
     * The order matters. Registering first lets sticky MessageEvents reach event() right away, and
     * their adapter handlers use safe calls, so they survive arriving before initRecyclerView.
     * initView must run before initTitleBg because the scroll handlers use the cached drawables.
     * loadData runs after the adapters exist so its callbacks have targets.
     */
    override fun onInitView(rootView: View) {
        registerEventBus()
        initView()
        initTitle()
        initTitleBg()
        // The old layout uses the base class's refresh setup. The new layout configures its
        // refresh layout in initRefresh instead.
        if(!FlavorUtil.checkNewHome()) initRefreshLayout(refreshLayout)
        initClick()

        isInit = true
        initRecyclerView()
        // 二楼需要的操作
        if (FlavorUtil.checkNewHome()) {
            initRecyclerView2()
        }
        loadData()
        initRefresh()
    }

    /**
     * Caches the drawables once. isToolBarTransparent compares against mDrawableTrans, so the
     * toolbar must be given these same cached instances.
     */
    private fun initView() {
        mDrawableWhite = resources.getDrawable(R.drawable.drawable_white)
        mDrawableTrans = resources.getDrawable(R.drawable.drawable_transparent)
        mColorWhite = resources.getColor(R.color.color_white)
        mColor333 = resources.getColor(R.color.color_333333)
    }

    private fun initClick() {
        imgRight.setOnClickListener { toActivity(this, GjtMessageActivity::class.java) }
        // Asks the host BaseActivity for camera and storage permissions.
        // HomeScanPermissionListener handles the outcome.
        imgRight2.setOnClickListener {
            val activity = this.activity as BaseActivity?
            activity?.requestPermission(HomeScanPermissionListener(activity),
                    Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    // 下拉刷新及二楼设置
    private fun initRefresh(){
        if (FlavorUtil.checkNewHome()) {
            // The header may be dragged up to ten times its own height. That gives the pull enough
            // travel to pass the second-floor threshold.
            refreshLayout.setDragRate(0.95f)
            refreshLayout.setHeaderMaxDragRate(10.0f)
            refreshLayout.setOnRefreshListener { onRefresh() }
            // Pushing back up cannot close the second floor. It closes only through the
            // HOME_TWO_LEVEL_HIDE event, which calls finishTwoLevel.
            header.setEnablePullToCloseTwoLevel(false)
            // When the second floor opens, this fragment posts HOME_TWO_LEVEL_SHOW and receives it
            // again in event(), which calls getMyGames. It also shows the floor content and hides
            // the toolbar, and returning true lets the floor open.
            header.setOnTwoLevelListener { refreshLayout ->
                EventBus.getDefault().post(MessageEvent(EventCode.HOME_TWO_LEVEL_SHOW))
                second_floor_content.setAlpha(1.0f)
                toolbar.setVisibility(View.GONE)
                //是否开启二级
                true
            }
            // Sets a static field of the library class, so the label applies to every
            // ClassicsHeader in the process, not just this header.
            ClassicsHeader.REFRESH_HEADER_SECONDARY = "\u91ca\u653e\u8fdb\u5165\u6211\u7684\u6e38\u620f"
        }
    }

    /**
     * Called from many network and event callbacks. It ends both the pull-down refresh and the
     * load-more state, so whichever one is running stops.
     */
    override fun finishRefresh(delayed: Int, success: Boolean, noMoreData: Boolean) {
        refreshLayout.finishRefresh(delayed, success)
        refreshLayout.finishLoadMore(delayed, success, noMoreData)
    }

    /**
     * Runs each time the fragment becomes visible. It re-applies the status bar font, dark on a
     * white toolbar and light on a transparent one, then reloads quietly: loadData(false) shows no
     * dialog and skips the skin request, so the current skin stays.
     */
    override fun onShow() {
        super.onShow()
        System.out.println("onShow.scrollY -> ${nestedScrollView.scrollY} , 标题栏是否透明 -> ${isToolBarTransparent()}")
        this.getImmersionBar().statusBarColor(R.color.transparent).titleBar(toolbar).statusBarDarkFont(!isToolBarTransparent(), 0.2f).init()
        loadData(false)
    }

    /**
     * Compares constant states rather than instances. It is true only while the toolbar holds a
     * drawable that shares state with the cached transparent one set by the setupTitle methods.
     */
    private fun isToolBarTransparent(): Boolean = toolbar.background.constantState == mDrawableTrans?.constantState

    private fun initTitle() {
        textLeftTitle.visibility = View.VISIBLE
        imgRight.visibility = View.GONE
        textCenterTitle.visibility = View.GONE
        textLeftTitle.text = "工人之家"
        if (FlavorUtil.checkNewHome()) {
            // The check-in icon exists only in the new layout. It opens a web page under
            // Constants.Cont.webHost.
            ivCheckIn.setOnClickListener {
                PublicWebActivity.toActivity(context, "${Constants.Cont.webHost}workerCoinSignIn")
            }
        }
        this.getImmersionBar().statusBarColor(R.color.transparent).titleBar(toolbar).statusBarDarkFont(true, 0.2f).init()
    }

    /**
     * Rounds the banner corners by 5dp and sizes the placeholder to the status bar height, so
     * content starts below the transparent status bar. It then installs the scroll listener that
     * drives the title style.
     */
    private fun initTitleBg() {
        UIUtil.setClipViewCornerRadius(banner, ImageHandle.dp2px(App.getApp(), 5f))
        val statusBarHeight = getStatusBarHeight()
        placeHolderOfStatusBar.layoutParams.height = statusBarHeight
        // The parameters are view, scrollX, scrollY and oldScrollY. Only the vertical pair is
        // used.
        nestedScrollView.setOnScrollChangeListener { _, _, y, _, oldY ->
            if (isShowSkin()) {
                if (y <= 0) {
                    setupTitleWithCustomBg(true)
                } else if (y > oldY && y > 10) {
                    setupTitleWithCustomBg(false)
                }

                if (y < oldY && y < 10) {
                    setupTitleWithCustomBg(true)
                }
            } else {
                // Plain mode. The top gives a transparent bar and any downward move gives a white
                // bar. An upward move turns transparent only once y is below the status bar
                // height. With a height of 72, scrolling up from 200 to 100 stays white and
                // reaching 60 goes transparent.
                when {
                    y <= 0 -> {
                        setupTitleWithoutCustomBg(false)
                    }
                    y > oldY -> {

                        setupTitleWithoutCustomBg(true)
                    }
                    y < statusBarHeight -> {

                        setupTitleWithoutCustomBg(false)
                    }
                }
            }
        }

    }

    /**
     * 没有自定义背景
     */
    private fun setupTitleWithoutCustomBg(scrollUp: Boolean) {
        // The guard makes the repeated scroll calls cheap. In this mode the text, the scan icon
        // and the status bar font stay dark, and only the background switches between white and
        // transparent.
        if (mLastScrollUp != scrollUp) {
            mLastScrollUp = scrollUp
            toolbar.background = if (scrollUp) mDrawableWhite else mDrawableTrans
            textLeftTitle.setTextColor(mColor333)
            imgRight2.setImageResource(R.mipmap.grd_icn_qcr)
            this.getImmersionBar().statusBarColor(R.color.transparent).titleBar(toolbar).statusBarDarkFont(true, 0.2f).init()
        }
    }

    /**
     * 有自定义背景
     */
    private fun setupTitleWithCustomBg(showCustomBg: Boolean) {
        // Over the skin the bar turns transparent with white text, a white scan icon and light
        // status bar font. Without the skin it becomes white with dark text and icon.
        if (mLastShowCustomBg != showCustomBg) {
            mLastShowCustomBg = showCustomBg
            if (showCustomBg) {
                toolbar.background = mDrawableTrans
                textLeftTitle.setTextColor(mColorWhite)
                imgRight2.setImageResource(R.mipmap.grd_icn_qcr_white)
                this.getImmersionBar().statusBarColor(R.color.transparent).titleBar(toolbar).statusBarDarkFont(false, 0.2f).init()
            } else {
                toolbar.background = mDrawableWhite
                textLeftTitle.setTextColor(mColor333)
                imgRight2.setImageResource(R.mipmap.grd_icn_qcr)
                this.getImmersionBar().statusBarColor(R.color.transparent).titleBar(toolbar).statusBarDarkFont(true, 0.2f).init()
            }
        }
    }

    /**
     * Uses a 4-column grid. CHILD_ITEM_TYPE cells take one column and any other view type takes
     * the full row. For example, a full-row item followed by six children lays out as that row,
     * then rows of 4 and 2.
     */
    private fun initRecyclerView() {
        mAdapter = HomeFuncListAdapter()
        val manager = GridLayoutManager(recyclerView.context, 4)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                if (mAdapter?.getItemViewType(position) == HomeFuncListAdapter.CHILD_ITEM_TYPE) return 1
                return 4
            }
        }
        recyclerView.layoutManager = manager
        recyclerView.adapter = mAdapter
        mAdapter?.mOnClickListener = object : HomeFuncListAdapter.OnClickListener{
            override fun onClickItem(bean: FuncType) {
                onClickFuncItem(bean)
            }

        }
    }

    /**
     * Starts with an empty list. The grid is filled only when getMyGames returns after the second
     * floor opens.
     */
    private fun initRecyclerView2() {
        val data: ArrayList<Game> = ArrayList()
        mSecondAdapter = HomeSecondFloorAdapter(data)
        val manager = GridLayoutManager(recyclerView.context, 4)
        recycleView2.layoutManager = manager
        recycleView2.adapter = mSecondAdapter
    }

    /**
     * 获取状态栏高度
     */
    private fun getStatusBarHeight(): Int {
        var result = 0
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        } else {
            val frame = Rect()
            view?.getWindowVisibleDisplayFrame(frame)
            result = frame.top
        }
        return result
    }

    /**
     * 点击列表item
     */
    private fun onClickFuncItem(bean: FuncType) {
        if (StringUtil.isEmpty(bean.resCode)) {
            return
        }
        when (bean.resCode) {
            "A507821A5829EB1DE053C91B130A36C1" -> {//我的合同 页面
                val intent = Intent()
                intent.putExtra("url", "${Cont.webHost}eContractList?from=app")
                intent.putExtra("title", "我的合同")
                toActivity(this, AgreementListActivity::class.java, intent)
                return
            }
            "WORKER_APP_ZHUISHU" -> {//醉数
                onZuiShuClick()
                return
            }
            "WORKER_APP_MOBILE_ATTE" -> {//在线考勤
                toActivity(this, AtteOnlineActivity::class.java)
                return
            }
            "WORKER_APP_MYTEAM_RECORD" -> {//我的班组－劳务队－考勤
                val intent = Intent()
                intent.putExtra("url", "${Cont.webHost}teamlogTime_overview?from=app")
                intent.putExtra("noTitle", true)
                intent.putExtra("firsUrl", "teamlogTime_overview")
                toActivity(this, PublicWebActivity::class.java, intent)
                return
            }
            "WORKER_APP_MYTEAM_SALARY" -> {//我的班组－劳务队－工资
                val intent = Intent()
                intent.putExtra("url", "${Cont.webHost}payrollList?from=app&closePayrollList=true")
                intent.putExtra("noTitle", true)
                intent.putExtra("firsUrl", "payrollList")
                toActivity(this, PublicWebActivity::class.java, intent)
                return
            }
            "WORKER_APP_NEWS" -> {//新闻
                toActivity(this, NewsActivity::class.java)
                return
            }
            "WORKER_APP_HJT_LAOWU_MINI" -> {//劳务之家 工人宝小程序
                // A non-empty bean.link replaces the default page path. OPEN_HJT_MINI_APP in
                // event() uses this to pass a custom path.
                val link = if (Checker.isNotEmpty(bean.link)) bean.link else "pages/home/recruitment?scene=app"
                WxUtil.openMiniProgram(context, Cont.WX_MINIPTOGRAM_ID, link)
                return
            }
            "WORKER_APP_MYWORK_RECRUIT" -> {//招工
                onClickZGB(bean)
                return
            }
            "WORKER_APP_COMMUNIST_PARTY_VIDEO" -> {//党史视频
                val intent = Intent()
                intent.putExtra("url", "${Cont.webHost}communistPartyHistoryMovie?from=app")
                intent.putExtra("title", "党史优秀电影")
                intent.putExtra("noTitle", true)
                intent.putExtra("firsUrl", "communistPartyHistoryMovie")
                toActivity(this, PublicWebActivity::class.java, intent)
                return
            }
            "WORKER_APP_MYWORK_ATTEND" -> {//出勤记录
                val intent = Intent()
                intent.putExtra("url", "${Cont.webHost}atteProjectList?from=app")
                intent.putExtra("noTitle", true)
                intent.putExtra("firsUrl", "atteProjectList")
                toActivity(this, PublicWebActivity::class.java, intent)
                return
            }
            "WORKER_APP_CIRCLE" -> {//圈子
                // Posts a tab-change event instead of starting a screen. The switch is done by
                // whatever subscribes to MAIN_PAGE_CHANE.
                EventBus.getDefault().post(MessageEvent(EventCode.MAIN_PAGE_CHANE, "切换tab", -1))
                return
            }
            "WORKER_APP_NIGHT_MARKET" -> {//夜市
                onNightMarketClick()
                return
            }
            "WORKER_APP_MYTEAM_REGISTER" -> {//入场记录
                val intent = Intent()
                intent.putExtra("url", "${Cont.webHost}myTeam?from=app")
                intent.putExtra("noTitle", true)
                intent.putExtra("firsUrl", "myTeam")
                toActivity(this, PublicWebActivity::class.java, intent)
                return
            }
            "WORKER_APP_MYWORK_INVITE" -> {//入场邀请
                val intent = Intent()
                intent.putExtra("url", "${Cont.webHost}entranceInvite?from=app")
                intent.putExtra("title", "入场邀请")
                intent.putExtra("firsUrl", "entranceInvite")
                toActivity(this, EntranceActivity::class.java, intent)
                return
            }
            "A507821A582AEB1DE053C91B130A36C1" -> {
                return
            }
            "WORKER_OTHER_HEALTH_CODE" -> {//人员健康码
                val intent = Intent()
                intent.putExtra("url", "${Cont.webHost}healthCode?from=app")
                intent.putExtra("title", "人员健康码")
                toActivity(this, HealthCodeActivity::class.java, intent)
                return
            }
            "WORKER_APP_MYWORK_SALARY" -> {//工资宝
                toActivity(this, GjtSalaryActivity::class.java)
                return
            }
            "WORKER_APP_MYWORK_BANK" -> {//银行卡
                onClickBankCard()
                return
            }
            "WORKER_APP_MYTEAM_DIRECTRECRUIT" -> {//直招
                // Exchanges the fixed DirectRecruit parameters for a URL. The page opens only when
                // the returned data is non-empty, and a failure just closes the dialog without a
                // message.
                showLoadingDialog()
                call(NetWorkUtil.create().getThirdPartyToken(ThirdParty.DirectRecruit.clientId, ThirdParty.DirectRecruit.urlClient, ThirdParty.DirectRecruit.menuType),
                        {
                            dismissLoadingDialog()
                            if (Checker.isNotEmpty(it.data)) {
                                val intent = Intent()
                                intent.putExtra("url", it.data)
                                intent.putExtra("noTitle", true)
                                toActivity(this, PublicWebActivity::class.java, intent)
                            }
                        },
                        {
                            dismissLoadingDialog()
                        }
                )
                return
            }
            "A507821A582DEB1DE053C91B130A36C1" -> {//充值中心
                // Recharge needs USER_INFO to be loaded. A missing llxUrl becomes an empty string
                // before it goes through Cont.fixWebLink.
                if (LoginUtil.USER_INFO == null) {
                    toast(this, "请稍后，等待个人信息加载成功后在进行充值操作")
                    return
                }
                val llxUrl = LoginUtil.USER_INFO?.llxUrl
                        ?: ""
                var llxLink = Cont.fixWebLink(llxUrl)
                PublicWebActivity.toActivity(this.activity, llxLink, "充值中心", false)
                return
            }
            "WORKER_APP_COMMUNIST_PARTY_LEARNING" -> {//党史天天读
                val intent = Intent()
                intent.putExtra("url", "${Cont.webHost}communistPartyHistoryLearning?hasHeader=1&from=app")
                intent.putExtra("title", "党史天天读")
                intent.putExtra("noTitle", true)
                intent.putExtra("firsUrl", "communistPartyHistoryLearning")
                toActivity(this, PublicWebActivity::class.java, intent)
                return
            }
            "A507821A582EEB1DE053C91B130A36C1" -> {//人员信息填报
                val intent = Intent()
                intent.putExtra("url", "${Cont.webHost}projectList?from=app")
                intent.putExtra("title", "人员信息填报")
                toActivity(this, PublicWebActivity::class.java, intent)
                return
            }
            "WORKER_APP_MOVIE" -> {//每日看点映像
                val intent = Intent()
                intent.putExtra("url", bean.link)
                // The returned result is delivered to VideoViewResultHandler.
                toActivityForResult(this, DailyVideoPlayActivity::class.java, intent, VideoViewResultHandler)
                return
            }
            "WORKER_APP_TRAIN" -> {//培训
                // Shows PXFragment inside the generic FragmentActivity. The as? cast passes null
                // when the hosting activity is not a MyBaseActivity.
                FragmentActivity.toFragmentActivity(this.activity as? MyBaseActivity, PXFragment.getInstance())
                return
            }
            "WORKER_APP_CONST_RECRUITMENT" -> {//建筑英才
                PublicWebActivity.toActivity(context, "${Cont.baseHost}const-recruitment-h5")
                return
            }
            "AF97FF58440A4A92E053C91B130A0BF9" -> {
                return
            }
        }
        // Generic path for codes not matched above. An empty link shows a coming-soon toast. Type
        // 1 opens the link directly and type 2 first trades it for a tokenized URL. Any other type
        // does nothing.
        if (StringUtil.isEmpty(bean.link)) {
            toast(this, "敬请期待~")
            return
        }
        if (bean.type == 1) {
            PublicWebActivity.toActivity(this.context, Cont.fixWebLink(bean.link))
        } else if (bean.type == 2) {
            showLoadingDialog()
            val call = NetWorkUtil.create().getThirdPartyToken(bean.link)
            call(call,
                    {
                        dismissLoadingDialog()
                        if (Checker.isNotEmpty(it.data)) {
                            // The !! is reached only after the isNotEmpty check on the same data.
                            PublicWebActivity.toActivity(this.context, Cont.fixWebLink(it.data!!))
                        }
                    },
                    {
                        dismissLoadingDialog()
                        toast(this, it.message)
                    }
            )
        }
    }

    /**
     * 点击醉数
     */
    private fun onZuiShuClick() {
        // ZuiShuClickCallback runs only when a phone number is bound, and it receives that number.
        checkPhoneExist(ZuiShuClickCallback(this))
    }

    private fun onLXYClick() {
        val intent = Intent()
        intent.putExtra("url", "")
        intent.putExtra("noTitle", true)
        toActivity(this, PublicWebActivity::class.java, intent)
    }

    /**
     * 点击夜市
     */
    private fun onNightMarketClick() {
        checkPhoneExist(NightMarketClickCallback(this))
    }

    /**
     * With no bound phone, a confirm dialog offers binding, and choice 1 opens BindMobileActivity.
     * The callback is not run in that case, so the user must tap the entry again after binding. A
     * null callback simply does nothing.
     */
    private fun checkPhoneExist(callback: ((phone: String) -> Unit)?) {
        val usrInfo = LoginUtil.USER_INFO
        val phone = usrInfo?.phone ?: ""
        if (Checker.isEmpty(phone)) {
            val context = this.activity!!
            val msg = "没有绑定手机号，请先绑定手机号"
            DialogUtil.showConfirmDialog(context, msg) {
                if (it == 1) {
                    toActivity(this, BindMobileActivity::class.java)
                }
            }
        } else {
            callback?.invoke(phone)
        }
    }

    /**
     * 点击招工宝
     */
    private fun onClickZGB(bean: FuncType) {
        val usrInfo = LoginUtil.USER_INFO
        LogUtils.d("工薪宝 用户信息 : $usrInfo")
        if (usrInfo == null || Checker.isEmpty(usrInfo.phone)) {
            EventBus.getDefault().post(MessageEvent(EventCode.SHOW_BIND_MOBILE_DIALOG, "显示绑定手机号的dialog"))
        } else {
            val isAgree = SharedPreXML(this.context).getString(Cont.USER_AGREE_LAOWU_STATE_XML)
            if (isAgree == LoginUtil.getHistoryUserName(this.context!!)!!) {
                getGXBUrl(bean)
            } else {
                ConfirmLWCHDialog(this.context).apply {
                    setOnClickListener(object : ConfirmLWCHDialog.OnClickListener {
                        override fun onConfrimClick() {
                            // Saves the account name as proof of consent before continuing, so the
                            // next tap by this account skips the dialog.
                            SharedPreXML(this@HomeFragment.context).setString(Cont.USER_AGREE_LAOWU_STATE_XML, LoginUtil.getHistoryUserName(this@HomeFragment.context!!)!!)
                            getGXBUrl(bean)
                        }
                    })
                }.show()
            }
        }
    }

    /**
     * Trades bean.link for a tokenized URL and opens it with no title bar. An empty link shows a
     * toast, while a failed request or empty data only closes the dialog.
     */
    private fun getGXBUrl(bean: FuncType) {
        if (Checker.isNotEmpty(bean.link)) {
            showLoadingDialog()
            val call = NetWorkUtil.create().getThirdPartyToken(bean.link)
            call(call,
                    {
                        dismissLoadingDialog()
                        if (Checker.isNotEmpty(it.data)) {
                            val intent = Intent()
                            intent.putExtra("url", it.data)
                            intent.putExtra("noTitle", true)
                            toActivity(this, PublicWebActivity::class.java, intent)
                        }
                    },
                    {
                        dismissLoadingDialog()
                    }
            )
        } else {
            toast(this, "无法获取数据")
        }
    }

    /**
     * 点击银行卡
     */
    private fun onClickBankCard() {
        if (LoginUtil.USER_INFO == null) return
        val intent = Intent()
        if (LoginUtil.bindCardInfo == null) {
            intent.putExtra("factName", LoginUtil.USER_INFO?.name)
            toActivityForResult(this, GjtBindCardActivity::class.java, intent, object : StartForResultManager.StartForResultCallback {
                override fun onActivityResult(resultCode: Int, data: Intent?) {
                    getBindCardInfo()
                }
            } )
        } else {
            intent.putExtra("factName", LoginUtil.bindCardInfo!!.workerName)
            intent.putExtra("bankName", LoginUtil.bindCardInfo!!.bankName)
            intent.putExtra("bankNo", LoginUtil.bindCardInfo!!.bankNo)
            intent.putExtra("bindTime", LoginUtil.bindCardInfo!!.bindTime)
            intent.putExtra("bankCode", LoginUtil.bindCardInfo!!.bankCode)
            toActivityForResult(this, GjtBindCardDetailActivity::class.java, intent, object : StartForResultManager.StartForResultCallback {
                override fun onActivityResult(resultCode: Int, data: Intent?) {
                    getBindCardInfo()
                }
            } )
        }

    }

    /**
     * Starts every request at once with no ordering between them. The loading dialog is opened by
     * getHomeFuncList and getBindCardInfo, and each one's callback closes it. The skin is fetched
     * only on the dialog path, and the identity check runs only when FlavorUtil.checkOcr() is
     * true.
     */
    public fun loadData(isShowLoadDialog: Boolean = true) {
        getHomeFuncList(isShowLoadDialog)
        getHotNewsList()
        getBindCardInfo(isShowLoadDialog)
        getAdvertList()
        if (isShowLoadDialog) {
            getSkin()
        }
        //获取首页广告
        getHomeAdvert1()
        getHomeAdvert2()
        //检查用户身份
        if (FlavorUtil.checkOcr()) {
            checkWorkerIdentify()
        }
    }

    /**
     * Called on USER_INFO_CHANGE. It refreshes the message badge from the cached user info and
     * does nothing while that is null.
     */
    private fun updateView() {
        if (LoginUtil.USER_INFO != null) {
            setMessageView(LoginUtil.USER_INFO!!.messageCount)
        }
    }

    private var mMessageBadgeView : BadgeView? = null

    /**
     * 设置消息
     */
    private fun setMessageView(count: Int = 0) {
        val txtContent = if (count < 99) "$count" else "99+"
        if (count == 0) {
            imgRight.setPadding(0, 0, 0, 0)
        } else if (count < 10) {
            imgRight.setPadding(0, 10, 10, 0)
        } else if (count < 99) {
            imgRight.setPadding(0, 10, 20, 0)
        } else {
            imgRight.setPadding(0, 10, 30, 0)
        }
        if (mMessageBadgeView == null) {
            mMessageBadgeView = BadgeView(this.context)
            mMessageBadgeView?.setTargetView(imgRight)
        }
        mMessageBadgeView?.setBadgeCount(txtContent)
    }

    private var mHomeNewsAdapter: HomeNewsAdapter? = null

    /**
     * A null list is ignored. The first call builds the adapter and attaches it to homeNews, and
     * later calls reuse it through setData.
     */
    private fun setNewsView(newsList: List<GjtHotNews>?) {
        if (newsList == null) return
        if (mHomeNewsAdapter == null) {
            mHomeNewsAdapter = HomeNewsAdapter(newsList).apply {
                homeNews.setAdapter(this)
            }
        } else {
            mHomeNewsAdapter?.setData(newsList)
        }
        mHomeNewsAdapter?.notifyDataChanged()
    }

    /**
     * Collects only the non-empty resolved image URLs and rebinds the click listener on every
     * call. The banner then advances every 5000 ms.
     */
    private fun setBannerView(bannerList: List<Advert>?) {
        if (bannerList == null || bannerList.isEmpty()) {
            banner.visibility = View.GONE
        } else {
            banner.visibility = View.VISIBLE
            val imageList : ArrayList<String> = ArrayList()
            var i = 0
            while (i < bannerList.size) {
                GlideImageLoadUtil.instance.getUrl(bannerList[i].adImgUrl)?.apply {
                    if (StringUtil.isNotEmpty(this)) {
                        imageList.add(this)
                    }
                }
                i ++
            }
            banner.setOnBannerListener(object : OnBannerListener {
                override fun OnBannerClick(position: Int) {
                    // Clicks beyond the collected image list are ignored. Entries whose image URL
                    // is empty are not shown, so the position counts only the shown adverts.
                    if (imageList.size > position) {
                        // Filtering again with the same rule maps the position to the shown entry.
                        // For adverts [A with no image, B, C] the list is [B, C], so position 1
                        // gives C.
                        val advert = bannerList.filter { StringUtil.isNotEmpty(GlideImageLoadUtil.instance.getUrl(it.adImgUrl)) }[position]
                        // Sends the clicked advert, serialized by Gson, as the banner-click
                        // analytics event.
                        MobclickAgent.onEvent(this@HomeFragment.context, Cont.EVENT_ID_CLICK_BANNER, Gson().toJson(advert))
                        if (StringUtil.isNotEmpty(advert.adUrl)) {
                            AdvertUtil.handleClickAdvert(this@HomeFragment.context, advert.adUrl)
                            //广告点击计数
                            val countParam = AdvertUtil.generateClickParam(advert.adId)
                            call(NetWorkUtil.create().advertCountPlus(countParam.toMap()),
                                    BannerSuccessCallback, BannerErrorCallback)
                        }
                    }
                }
            })
            banner.setImages(imageList).setImageLoader(GlideBannerImageLoader()).setDelayTime(5000).start()
        }
    }

    /**
     * Runs on the main thread with priority 100. Because it is sticky, it also receives the last
     * sticky MessageEvent posted before registration. The advert-click codes require msg.data to
     * be a String.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100, sticky = true)
    fun event(msg: MessageEvent) {
        when (msg.code) {
            EventCode.HOME_ADVERT2_CLICK -> {
                val url = msg.data as String
                AdvertUtil.handleClickAdvert(this.context, url)
            }
            EventCode.LOGIN_STATUS_CHANGE -> {//重新加载首页数据
                // Reloads only when a token exists, so a logout that clears LoginUtil.TOKEN
                // triggers no requests.
                if (StringUtil.isNotEmpty(LoginUtil.TOKEN)) {
                    loadData()
                }
            }
            EventCode.HOME_ADVERT_CLICK -> {
                val url = msg.data as String
                val intent = Intent()
                intent.putExtra("url", url)
                intent.putExtra("noTitle", true)
                toActivity(this, PublicWebActivity::class.java, intent)
            }
            EventCode.USER_INFO_REFRESH_FAIL -> {
                //退出和登录结束刷新
                finishRefresh()
            }
            EventCode.USER_INFO_CHANGE -> {
                //退出和登录结束刷新
                finishRefresh()
                updateView()
            }
            EventCode.OPEN_HJT_MINI_APP -> {
                // Builds a throwaway FuncType so the mini-program branch of onClickFuncItem is
                // reused with an optional custom path.
                val type = FuncType()
                type.resCode = "WORKER_APP_HJT_LAOWU_MINI"
                if (msg.data != null) {
                    type.link = msg.data as String // 自定义小程序路径
                }
                onClickFuncItem(type)
            }
            // Posted by this fragment's own second-floor listener in initRefresh.
            EventCode.HOME_TWO_LEVEL_SHOW -> {
                getMyGames()
            }
            // Reverses what the second-floor listener did: it closes the floor, hides its content
            // and shows the toolbar again.
            EventCode.HOME_TWO_LEVEL_HIDE -> {
                header.finishTwoLevel()
                second_floor_content.setAlpha(0.0f)
                toolbar.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * 获取首页功能模块
     */
    private fun getHomeFuncList(showLoadDialog: Boolean = true) {
        if (showLoadDialog) showLoadingDialog()
        call(NetWorkUtil.create().getHomeFuncList(),
                {
                    dismissLoadingDialog()
                    finishRefresh()
                    mAdapter?.setData(it.data)
                    mAdapter?.notifyDataSetChanged()
                    fetchHomeFuncCorner()
                },
                {
                    finishRefresh()
                    dismissLoadingDialog()
                    toast(this, it.message)
                }
        )
    }

    /**
     * 获取首页功能模块角标信息
     */
    private fun fetchHomeFuncCorner() {
        call(NetWorkUtil.create().fetchHomeFuncCorner(),
                {
                    mAdapter?.setCornerData(it.data)
                    mAdapter?.notifyDataSetChanged()
                },
                FetchHomeFuncCornerErrorHandler
        )
    }

    /**
     * Replaces the second-floor game list each time the floor opens.
     */
    private fun getMyGames() {
        call(NetWorkUtil.create().getMyGames(),
                {
                    mSecondAdapter?.updateData(it.data)
                    mSecondAdapter?.notifyDataSetChanged()
                },
                MyGamesErrorHandler
        )
    }

    /**
     * Hands the fetch to postEvent with FETCH_BIND_CARD_INFO. The callback ignores result and data
     * and only stops the refresh and the dialog.
     */
    private fun getBindCardInfo(showLoadDialog: Boolean = true) {
        if (showLoadDialog) showLoadingDialog()
        postEvent(EventCode.FETCH_BIND_CARD_INFO, object : EventCallback {
            override fun onCallback(result: Int, data: Any?) {
                finishRefresh()
                dismissLoadingDialog()
            }
        })
    }

    /**
     * 获取最新动态
     */
    private fun getHotNewsList() {
        call(NetWorkUtil.create().getHotNewsList(),
                {
                    if (Checker.isNotEmpty(it.data)) {
                        newsContainer.visibility = View.VISIBLE
                        setNewsView(it.data)
                    } else {
                        newsContainer.visibility = View.GONE
                    }
                },
                {
                    newsContainer.visibility = View.GONE
                }
        )
    }

    /**
     * 获取广告列表
     */
    private fun getAdvertList() {
        call(NetWorkUtil.create().getAdvertList("WORKER_HOME_TOP"),
                {
                    var advertList = it.data
                    setBannerView(advertList)

                    advertList?.filter { Checker.isNotEmpty(it.adId) }?.apply {
                        if (Checker.isNotEmpty(this)) {
                            val exposureIds = joinToString(",", transform = {
                                it.adId
                            })
                            //广告曝光计数
                            val countParam = AdvertUtil.generateExposureParam(exposureIds)
                            call(NetWorkUtil.create().advertCountPlus(countParam.toMap()),
                                    AdvertListEntityHandler, AdvertListErrorHandler)
                        }
                    }
                },
                {
                    setBannerView(null)
                }
        )
    }

    /**
     * 获取首页节日皮肤
     */
    private fun getSkin() {
        call(NetWorkUtil.create().getSkin(),
                {
                    mFestivalSkin = it.data
                    if (isShowSkin()) {
                        ivHomeTopBg.visibility = View.VISIBLE
                        GlideImageLoadUtil.instance.loadImageFromUrl(mFestivalSkin!!.skin, ivHomeTopBg)
                        setupTitleWithCustomBg(true)
                    } else {
                        ivHomeTopBg.visibility = View.INVISIBLE
                        setupTitleWithoutCustomBg(false)
                    }
                },
                {
                    ivHomeTopBg.visibility = View.INVISIBLE
                    setupTitleWithoutCustomBg(false)
                }
        )
    }

    /**
     * Needs both the show flag and a non-empty skin URL. It is false while no skin has loaded.
     */
    private fun isShowSkin(): Boolean {
        return mFestivalSkin?.run {
            show && Checker.isNotEmpty(skin)
        } ?: false
    }

    /**
     * 获取首页广告1
     */
    private fun getHomeAdvert1() {
        val activity = this.activity as MainActivity
        if (activity.mLastShowFragment == Cont.MAIN_FRAGMENT && VideoStudyAdvertDialog.canShowOnHomeFragment(this.activity)) {
            call(NetWorkUtil.create().getHomeAdvert(),
                    {
                        it.data?.apply advert@{
                            if (show) {
                                VideoStudyAdvertDialog(this@HomeFragment.activity, VideoStudyAdvertDialog.TYPE_HOME).apply {
                                    setAdvertUrl(this@advert.skin)
                                    setJumpToUrl(this@advert.url)
                                    setCanceledOnTouchOutside(false)
                                }.show()
                            }
                        }
                    },
                    HomeAdvert1ErrorHandler
            )
        }
    }

    /**
     * 首页弹窗广告
     */
    private fun getHomeAdvert2() {
        val activity = this.activity as MainActivity
        if (activity.mLastShowFragment == Cont.MAIN_FRAGMENT && VideoStudyAdvertDialog.advert2CanShowOnHome(this.activity)) {
            AdvertUtil.alertAdvertInfo?.apply info@{
                if (status == 1) {
                    VideoStudyAdvertDialog(this@HomeFragment.activity, VideoStudyAdvertDialog.TYPE_HOME2).apply {
                        setAdvertUrl(this@info.imgUrl)
                        setJumpToUrl(this@info.linkUrl)
                        setCanceledOnTouchOutside(false)
                    }.show()
                }
            }
        }
    }

    /**
     * Runs only when the user info has an id number. The outcome goes to
     * CheckWorkerIdentifyResultHandler, which holds this fragment.
     */
    fun checkWorkerIdentify() {
        val number = LoginUtil.getUserInfo()?.idNum ?: ""
        if (Checker.isNotEmpty(number)) {
            val call = NetWorkUtil.create().checkWorkerIdentify(number)
            call(call,
                    CheckWorkerIdentifyResultHandler(this), CheckWorkerIdentifyErrorHandler)
        }
    }

    /**
     * Uses the same id-number gate as checkWorkerIdentify, with the result going to
     * CheckNewWorkerResultHandler.
     */
    fun checkNewWorker() {
        val number = LoginUtil.getUserInfo()?.idNum ?: ""
        if (Checker.isNotEmpty(number)) {
            val call = NetWorkUtil.create().checkNewWorker(number)
            call(call, CheckNewWorkerResultHandler(this), CheckNewWorkerErrorHandler)
        }
    }

    /**
     * Guards against overlapping requests. It is set before the call and cleared in both
     * callbacks, so a second call made while one is in flight is dropped.
     */
    private var mIsLoadBankCardStatus = false
    private fun loadBankCardStatus(method: String = "query") {
        if (mIsLoadBankCardStatus) return
        showLoadingDialog()
        mIsLoadBankCardStatus = true
        val call = NetWorkUtil.create().loadBankCardStatus(method)
        call(call,
                {
                    dismissLoadingDialog()
                    mIsLoadBankCardStatus = false
                },
                {
                    dismissLoadingDialog()
                    mIsLoadBankCardStatus = false
                    toast(this, it.message)
                }
        )
    }

    /**
     * A manual pull reloads everything with the dialog, skin included. It also posts events asking
     * for a user refresh and a clipboard read, and runs a non-manual, silent upgrade check.
     */
    override fun onRefresh() {
        super.onRefresh()
        loadData()
        EventBus.getDefault().post(MessageEvent(EventCode.USER_INFO_REFRESH, "刷新用户"))
        //读取剪切板
        EventBus.getDefault().post(MessageEvent(EventCode.CATCH_CLIP_BOARD, "捕获剪切板"))
        //检查更新
        Beta.checkUpgrade(false, true)
    }

    /**
     * Pairs with the registration at the start of onInitView, so events stop reaching this
     * fragment once it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus()
    }
}
