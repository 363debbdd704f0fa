/*
 * Shows the signed-in user's profile, coin balance and a settings list, and loads a bottom ad into
 * the page. onAttach stores the host MainActivity. onCreateView registers with EventBus and
 * onDestroyView unregisters, so user-info and coin events only reach the fragment while its view
 * exists. onViewCreated builds the list and its click handling, fills the header through
 * refreshView, and may start loadExpressAd. The meDataList field is shared by the adapter, the
 * click handler and refreshView. refreshView expects the double-coins entry to sit at index 0.
 */
package com.common.walker.modules.me

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.common.walker.MainActivity
import com.common.walker.R
import com.common.walker.UserInfoManager
import com.common.walker.common.CoinsChangedEvent
import com.common.walker.common.OnItemClickListener
import com.common.walker.common.SingleTopIntent
import com.common.walker.common.UserInfoChangedEvent
import com.common.walker.modules.home.HomeFragment
import com.common.walker.modules.home.alert.DoubleCoinsModeAlert
import com.common.walker.modules.login.LoginPathChooseActivity
import com.common.walker.modules.withdraw.WithdrawActivity
import com.common.walker.request.BaseCallback
import com.common.walker.request.RequestManager
import com.common.walker.request.ResultData
import com.common.walker.request.UserRequestHelper
import com.gyf.barlibrary.ImmersionBar
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.express.HBExpressAd
import com.prinotec.cnadunion.adtype.express.HBExpressAdListener
import com.prinotec.cnadunion.adtype.express.HBExpressAdManager
import com.prinotec.cnframework.analytics.HBAnalytics
import com.prinotec.cnframework.utils.HBDisplayUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MeFragment : Fragment() {

    companion object {
        /**
         * Log tag used by the ad callbacks below.
         */
        var TAG = "MeFragment"
    }

    /**
     * Set in onAttach and used for intents, dialogs, analytics and Glide until the fragment is
     * destroyed.
     */
    private lateinit var activity: MainActivity
    /**
     * Holds the ad that is currently shown, so onDestroyView can release it.
     */
    private var expressAd: HBExpressAd? = null
    /**
     * Rebuilt in each onViewCreated call. The adapter receives this same list instance, so changes
     * made in refreshView show up after notifyDataSetChanged.
     */
    private val meDataList = mutableListOf<MeData>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The hard cast makes MainActivity a required host. Attaching to any other activity throws
        // ClassCastException.
        activity = context as MainActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registered here instead of in onCreate because both handlers call requireView(), which
        // throws when there is no view. The unregister in onDestroyView keeps events from arriving
        // after that point.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_me, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        // Releases the ad stored by loadExpressAd's success path, if there is one. With no ad
        // loaded, the safe call does nothing.
        expressAd?.release()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserInfoChangedEvent) {
        refreshView()
        activity.updateGameAd()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CoinsChangedEvent) {
        requireView().findViewById<TextView>(R.id.coinsTextView)?.apply {
            text = UserInfoManager.coins.toString()
        }
        requireView().findViewById<TextView>(R.id.moneyTextView)?.apply {
            // Prefixes the money value with an approximate sign and appends the currency suffix.
            text = "≈${UserInfoManager.money}元"
        }
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on every resume so the status bar keeps light font while this page is visible.
        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .init()
        HBAnalytics.logEvent(activity, "me_fragment", "viewed")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The header tap goes to the profile screen when logged in and to the login chooser
        // otherwise.
        requireView().findViewById<View>(R.id.userClickRegion)?.apply {
            setOnClickListener {
                if (UserInfoManager.isLogin()) {
                    startActivity(SingleTopIntent(activity, PersonalInfoActivity::class.java))
                } else {
                    startActivity(SingleTopIntent(activity, LoginPathChooseActivity::class.java))
                }
            }
        }
        requireView().findViewById<ImageView>(R.id.settingButton)?.apply {
            setOnClickListener {
                // Has no login check. This matches refreshView, which hides the button when the
                // user is logged out.
                startActivity(SingleTopIntent(activity, PersonalInfoActivity::class.java))
            }
        }
        requireView().findViewById<View>(R.id.cardBg)?.apply {
            setOnClickListener {
                // Tapping the balance card opens the same screen as the WITHDRAW list item.
                startActivity(SingleTopIntent(activity, WithdrawActivity::class.java))
            }
        }

        // The view can be recreated while this fragment instance survives. Clearing first stops a
        // second onViewCreated call from appending another four entries.
        meDataList.clear()
        // This entry must be added first, because refreshView updates meDataList.first() as the
        // double-coins switch.
        meDataList.add(
            MeData(
                MeDataType.DOUBLE_COINS_MODE,
                R.drawable.ic_double_coins,
                "收益翻倍",
                null,
                showSwitchCheck = true,
                checked = UserInfoManager.userInfo?.doubleCoinsModeEnable == HomeFragment.DOUBLE_COINS_ENABLE
            )
        )
        // The subtitle string is the same text that the CUSTOMER_SERVICE click copies to the
        // clipboard.
        meDataList.add(
            MeData(
                MeDataType.CUSTOMER_SERVICE,
                R.drawable.ic_customer_service,
                "联系客服",
                "1000000001"
            )
        )
        meDataList.add(
            MeData(
                MeDataType.FEED_BACK,
                R.drawable.ic_feedback,
                "用户意见",
                null
            )
        )
        meDataList.add(
            MeData(
                MeDataType.WITHDRAW,
                R.drawable.ic_withdraw,
                "兑换现金",
                null
            )
        )
        val meAdapter = MeAdapter(meDataList)
        meAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onClick(view: View, index: Int) {
                // The index from the adapter is used directly on meDataList, so the adapter and
                // this handler must keep reading the same list.
                when (meDataList[index].type) {
                    MeDataType.WITHDRAW -> {
                        startActivity(
                            SingleTopIntent(
                                activity,
                                WithdrawActivity::class.java
                            )
                        )
                    }
                    MeDataType.FEED_BACK -> {
                        startActivity(
                            SingleTopIntent(
                                activity,
                                FeedbackActivity::class.java
                            )
                        )
                    }
                    MeDataType.DOUBLE_COINS_MODE -> {
                        // The `checked` flag is not flipped here. After a successful request, the
                        // switch changes only when refreshView runs again and reads
                        // doubleCoinsModeEnable from UserInfoManager.
                        if (meDataList[index].checked) {
                            // Turning the mode off asks for confirmation first. Only the alert's
                            // confirm listener sends 0, so dismissing the alert sends no request.
                            val alert = DoubleCoinsModeAlert(activity, true, confirmListener = {
                                UserRequestHelper.switchDoubleCoinsMode(0, object : BaseCallback() {
                                    override fun onResponseSucceed(resultData: ResultData) {
                                        // Responses whose code is not REQUEST_SUCCESS_CODE are
                                        // ignored, so the switch and the ad configuration stay as
                                        // they were.
                                        if (resultData.code == RequestManager.REQUEST_SUCCESS_CODE) {
                                            activity.updateDisturbInterstitialAdsConfig()
                                            UserInfoManager.updateUserInfo()
                                        }
                                    }
                                })
                            })
                            activity.showDialog(alert)
                        } else {
                            // Turning the mode on sends 1 at once, with no dialog.
                            UserRequestHelper.switchDoubleCoinsMode(1, object : BaseCallback() {
                                override fun onResponseSucceed(resultData: ResultData) {
                                    if (resultData.code == RequestManager.REQUEST_SUCCESS_CODE) {
                                        activity.updateDisturbInterstitialAdsConfig()
                                        UserInfoManager.updateUserInfo()
                                    }
                                }
                            })
                        }
                    }
                    MeDataType.CUSTOMER_SERVICE -> {
                        val manager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        // Copies the fixed digit string from the list entry, labelled "QQ", and
                        // then confirms with a long toast.
                        val clipData = ClipData.newPlainText("QQ", "1000000001")
                        manager.setPrimaryClip(clipData)
                        Toast.makeText(activity, "QQ号复制成功", Toast.LENGTH_LONG).show()
                    }
                }
            }

        })
        // The layout manager is set before the adapter. This call and the next look up the
        // RecyclerView separately.
        requireView().findViewById<RecyclerView>(R.id.meRecyclerView)?.apply {
            layoutManager = LinearLayoutManager(activity)
        }
        requireView().findViewById<RecyclerView>(R.id.meRecyclerView)?.apply {
            adapter = meAdapter
        }
        // These two lines fill the balance labels the same way as the CoinsChangedEvent handler,
        // because that event may not fire before the first display.
        requireView().findViewById<TextView>(R.id.coinsTextView)?.apply {
            text = UserInfoManager.coins.toString()
        }
        requireView().findViewById<TextView>(R.id.moneyTextView)?.apply {
            text = "≈${UserInfoManager.money}元"
        }
        // Runs after the adapter is attached, so its notifyDataSetChanged reaches the new list.
        refreshView()
        // The ad is loaded only when the "me_bottom" placement is enabled. Otherwise the ad
        // container keeps whatever visibility the layout gives it.
        if (HBExpressAdManager.isAdPlacementEnable("me_bottom")) {
            loadExpressAd()
        }
    }

    /**
     * Uses the cached user info and makes no request. It can be called at any time while the view
     * exists, since every lookup goes through requireView().
     */
    private fun refreshView() {
        val userInfo = UserInfoManager.userInfo
        // On the first call the list may be empty, so this guard skips the switch update.
        if (meDataList.isNotEmpty()) {
            // A null userInfo compares unequal to DOUBLE_COINS_ENABLE, so a missing profile shows
            // the switch as off.
            meDataList.first().checked = userInfo?.doubleCoinsModeEnable == HomeFragment.DOUBLE_COINS_ENABLE
            requireView().findViewById<RecyclerView>(R.id.meRecyclerView)?.adapter?.notifyDataSetChanged()
        }
        if (UserInfoManager.isLogin()) {
            // If the avatar is null or fails to load, the default logo is shown. The 27 dp corner
            // radius is converted to pixels for RoundedCorners.
            Glide.with(activity)
                .load(userInfo?.avatar)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(HBDisplayUtil.dp2Px(activity, 27F).toInt())))
                .error(R.drawable.ic_user_logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(requireView().findViewById<ImageView>(R.id.userLogo))
            requireView().findViewById<TextView>(R.id.inviteCodeTextView)?.apply {
                // A null userInfo or invitation code is shown as the literal text "null" after the
                // prefix.
                text = "邀请码：${userInfo?.invitationCode}"
            }
            requireView().findViewById<TextView>(R.id.userNameTextView)?.apply {
                text = userInfo?.nickName
            }
            requireView().findViewById<TextView>(R.id.userNameTextView)?.apply {
                visibility = View.VISIBLE
            }
            // INVISIBLE, not GONE, so the header keeps its layout size when switching between the
            // two states.
            requireView().findViewById<TextView>(R.id.loginTextView)?.apply {
                visibility = View.INVISIBLE
            }
            requireView().findViewById<ImageView>(R.id.settingButton)?.apply {
                visibility = View.VISIBLE
            }
        } else {
            // The logged-out branch replaces the avatar with the default image and the invite line
            // with a fixed slogan.
            requireView().findViewById<ImageView>(R.id.userLogo)?.apply {
                setImageResource(R.drawable.ic_user_logo)
            }
            requireView().findViewById<TextView>(R.id.inviteCodeTextView)?.apply {
                text = "让您的每一步都有价值"
            }
            requireView().findViewById<TextView>(R.id.userNameTextView)?.apply {
                visibility = View.INVISIBLE
            }
            requireView().findViewById<ImageView>(R.id.settingButton)?.apply {
                visibility = View.INVISIBLE
            }
            requireView().findViewById<TextView>(R.id.loginTextView)?.apply {
                visibility = View.VISIBLE
            }
        }
    }

    private fun loadExpressAd() {
        val adSpaceId = "me_bottom"
        // Width in dp is the screen width minus a 24 dp margin on each side. For example, if
        // dp2Px(24) returns 72 px on a 1080 px screen, then 1080 − 144 = 936 px goes to px2Dp.
        val expressWidth = HBDisplayUtil.px2Dp(
            activity,
            HBDisplayUtil.screenWidth(activity) - 2 * HBDisplayUtil.dp2Px(activity, 24F)
        )
        // A "load" event is logged before the request. A failed request later logs "ad_failed"
        // under the same placement.
        HBAnalytics.logEvent(activity, "ad", adSpaceId, "load")
        HBExpressAdManager.loadAd(activity, adSpaceId, object : HBAdLoadListener<HBExpressAd> {
            override fun onSucceed(ad: HBExpressAd) {
                // If the view is gone or the layout has no adContainer, the loaded ad is released
                // without being shown or stored.
                view?.findViewById<FrameLayout>(R.id.adContainer) ?: return ad.release()
                // Makes the outer container visible and clears any earlier ad view before the new
                // ad is stored and shown.
                requireView().findViewById<FrameLayout>(R.id.container)?.visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.adContainer)?.removeAllViews()
                expressAd = ad
                expressAd?.show(
                    requireView().findViewById<FrameLayout>(R.id.adContainer),
                    object : HBExpressAdListener {
                        override fun onAdViewed() {
                            Log.d(TAG, "广告展示")
                            HBAnalytics.logEvent(
                                activity,
                                "ad_${ad.adInfo.adVendorTypeName}",
                                adSpaceId,
                                "viewed"
                            )
                            HBAnalytics.logEvent(activity, "ad", adSpaceId, "viewed")
                        }

                        override fun onAdClicked() {
                            Log.d(TAG, "广告被点击")
                            HBAnalytics.logEvent(
                                activity,
                                "ad_${ad.adInfo.adVendorTypeName}",
                                adSpaceId,
                                "clicked"
                            )
                            HBAnalytics.logEvent(activity, "ad", adSpaceId, "clicked")
                        }

                        override fun onAdFailed(message: String) {
                            // When the ad fails to render, the whole container is hidden so no
                            // blank space is left. The ad object stays in expressAd until
                            // onDestroyView.
                            requireView().findViewById<FrameLayout>(R.id.container)?.visibility =
                                View.GONE
                            Log.d(TAG, "message: $message")
                            HBAnalytics.logEvent(
                                activity,
                                "ad_${ad.adInfo.adVendorTypeName}",
                                adSpaceId,
                                "failed"
                            )
                            HBAnalytics.logEvent(activity, "ad", adSpaceId, "failed")
                        }
                    }, activity
                )
            }

            override fun onFailed(message: String) {
                Log.d(TAG, "message $message")
                HBAnalytics.logEvent(activity, "ad", adSpaceId, "ad_failed")
            }
        }, HBAdParams(expressWidth, 0F))
    }

}
