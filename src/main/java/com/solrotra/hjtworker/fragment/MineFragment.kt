/*
 * Shows the logged-in user's name and phone above a menu list whose groups come from the server,
 * and routes each tapped item by its code string. The menu request runs once when the view is
 * created. The user fields and the card-info event run on every onShow, so coming back from the
 * card screens repaints both. The card data is not fetched here: the event callback only redraws
 * the adapter. toBindCard reads the shared LoginUtil card state to choose between the bind screen
 * and the detail screen.
 */
package com.solrotra.hjtworker.fragment

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.framework.extension.toActivity
import com.android.framework.extension.toActivityForResult
import com.android.framework.extension.toast
import com.android.framework.utils.StartForResultManager
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.EventCallback
import com.solrotra.hjtworker.base.MyBaseFragment
import com.solrotra.hjtworker.domain.MineMenu
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.home.GjtBindCardActivity
import com.solrotra.hjtworker.home.agreement.AgreementListActivity
import com.solrotra.hjtworker.home.card.GjtBindCardDetailActivity
import com.solrotra.hjtworker.home.help.HelpAndFeedBackActivity
import com.solrotra.hjtworker.home.message.GjtMessageActivity
import com.solrotra.hjtworker.home.salary.GjtSalaryActivity
import com.solrotra.hjtworker.home.voice.AchievementActivity
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.setting.SettingActivity
import com.solrotra.hjtworker.setting.entrance.EntranceActivity
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.EventCode
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.widget.webview.PublicWebActivity
import kotlinx.android.synthetic.main.fragment_mine.*

/**
 * “我的”：用户信息和后台配置的菜单，菜单项按code打开对应界面
 */
class MineFragment : MyBaseFragment(), MineMenuGroupAdapter.OnClickListener {

    // Created with the fragment; taps come back through onClickItem once onInitView sets this
    // fragment as its listener.
    private val mAdapter = MineMenuGroupAdapter()

    override fun setLayoutId(): Int = R.layout.fragment_mine

    override fun onInitView(rootView: View) {
        mAdapter.onClickListener = this
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = mAdapter
        // On success the nullable list is passed to setData as a mutable copy, or as null when
        // data is missing; on failure the error message is toasted, or empty text if it is null.
        NetWorkUtil.create().getMineMenu().call({
            mAdapter.setData(it.data?.toMutableList())
            mAdapter.notifyDataSetChanged()
        }, {
            toast(it.message ?: "")
        })
    }

    override fun onShow() {
        super.onShow()
        // With no logged-in user nothing is rewritten, so the views keep whatever text they
        // already had.
        LoginUtil.USER_INFO?.let {
            tvName.text = it.name
            tvPhone.text = if (it.phone.isEmpty()) "未绑定手机号" else it.phone
        }
        //工资卡信息由MainActivity处理10118后返回
        postEvent(EventCode.FETCH_BIND_CARD_INFO, object : EventCallback {
            // result and data are ignored; the redraw only lets the menu rows pick up card state
            // that changed elsewhere.
            override fun onCallback(result: Int, data: Any?) {
                mAdapter.notifyDataSetChanged()
            }
        })
    }

    // Web-backed items build their url from Constants.Cont.webHost plus a page path and from=app;
    // an unknown or empty code falls to the else branch and shows a coming-soon toast.
    override fun onClickItem(context: Context, bean: MineMenu) {
        when (bean.code) {
            "SETTING" -> toActivity(SettingActivity::class.java)
            "SALARY_CARD" -> toBindCard()
            "SALARY" -> toActivity(GjtSalaryActivity::class.java)
            "ATTENDANCE" -> toActivity(PublicWebActivity::class.java, Intent().putExtra("url", "${Constants.Cont.webHost}atteProjectList?from=app").putExtra("noTitle", true).putExtra("firsUrl", "atteProjectList"))
            "AGREEMENT" -> toActivity(AgreementListActivity::class.java, Intent().putExtra("url", "${Constants.Cont.webHost}eContractList?from=app").putExtra("title", "我的合同"))
            "ACHIEVEMENT" -> toActivity(AchievementActivity::class.java)
            "ENTRANCE" -> toActivity(EntranceActivity::class.java, Intent().putExtra("url", "${Constants.Cont.webHost}entranceInvite?from=app").putExtra("title", "入场邀请").putExtra("firsUrl", "entranceInvite"))
            "MESSAGE" -> toActivity(GjtMessageActivity::class.java)
            "HELP" -> toActivity(HelpAndFeedBackActivity::class.java)
            else -> toast("敬请期待~")
        }
    }

    /**
     * 工资卡：与首页银行卡一样带上卡信息打开绑卡或卡详情，返回后刷新卡信息
     */
    private fun toBindCard() {
        // Does nothing at all when no user is logged in.
        if (LoginUtil.USER_INFO == null) return
        val card = LoginUtil.bindCardInfo
        // Uses the card's workerName when a card exists and that name is non-null; otherwise it
        // uses the user's name, and the extra is null if both are missing.
        val intent = Intent().putExtra("factName", card?.workerName ?: LoginUtil.USER_INFO?.name)
        if (card != null) {
            intent.putExtra("bankName", card.bankName).putExtra("bankNo", card.bankNo)
                .putExtra("bindTime", card.bindTime).putExtra("bankCode", card.bankCode)
        }
        // A saved card opens the detail screen with its bank fields; without one, the bind screen
        // opens with only the name.
        val cls = if (card != null) GjtBindCardDetailActivity::class.java else GjtBindCardActivity::class.java
        toActivityForResult(this, cls, intent, object : StartForResultManager.StartForResultCallback {
            // Any result code, cancel included, re-runs onShow, which refreshes the user fields
            // and posts the card-fetch event again.
            override fun onActivityResult(resultCode: Int, data: Intent?) = onShow()
        })
    }
}
