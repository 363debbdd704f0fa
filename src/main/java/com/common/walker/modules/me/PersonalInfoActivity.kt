/*
 * Shows the current user's profile as a list built from UserInfoManager and handles taps on each
 * row. refreshView rebuilds the shared list in place and notifies the RecyclerView's adapter.
 * onCreate fills the list first and then creates a PersonalInfoAdapter over it. The activity is
 * registered with EventBus between onCreate and onDestroy, so each UserInfoChangedEvent rebuilds
 * the rows. Taps are routed by comparing row titles. A hidden view opens the config screen after
 * repeated long presses.
 */
package com.common.walker.modules.me

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.walker.BaseActivity
import com.common.walker.R
import com.common.walker.UserInfoManager
import com.common.walker.WalkerApplication
import com.common.walker.common.OnItemClickListener
import com.common.walker.common.SingleTopIntent
import com.common.walker.common.UserInfoChangedEvent
import com.common.walker.modules.login.PhoneNumOperationActivity
import com.common.walker.request.RequestManager
import com.common.walker.request.UserRequest
import com.ruichengtaihe.walker.wxapi.WXManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PersonalInfoActivity : BaseActivity() {

    /**
     * This is public because MenuUnregisterAction calls unregister on it.
     */
    val request: UserRequest = RequestManager.retrofit.create(UserRequest::class.java)
    /**
     * This same list object is handed to the adapter, so it is always cleared and refilled rather
     * than replaced.
     */
    private val personalInfoDataList = mutableListOf<PersonalInfoData>()
    /**
     * Counts long presses on the hidden trigger view and is never reset.
     */
    var triggerCount = 0

    /**
     * The order of the adds is the display order. When userInfo is null, the nickname falls back
     * to "我" and both the phone and WeChat rows read "去绑定". The titles used here must match the
     * strings in the click routing below.
     */
    private fun refreshView() {
        personalInfoDataList.clear()
        personalInfoDataList.add(PersonalInfoData("头像", "", true, false, UserInfoManager.userInfo?.avatar))
        personalInfoDataList.add(
            PersonalInfoData(
                "用户名",
                UserInfoManager.userInfo?.nickName ?: "我",
                true,
                true
            )
        )
        personalInfoDataList.add(PersonalInfoData("我的邀请码", UserInfoManager.userInfo?.invitationCode, true, false))
        personalInfoDataList.add(
            PersonalInfoData("手机号",
                if (!UserInfoManager.userInfo?.phone.isNullOrEmpty()) {
                    "已绑定"
                } else {
                    "去绑定"
                }, true, false)
        )

        personalInfoDataList.add(
            PersonalInfoData("微信号",
                if (!UserInfoManager.userInfo?.weixinId.isNullOrEmpty()) {
                    "已绑定"
                } else {
                    "去绑定"
                }, true, true
            )
        )
        personalInfoDataList.add(PersonalInfoData("隐私条款", "", true, false))
        personalInfoDataList.add(PersonalInfoData("服务协议", "", true, true))

        // On the first call from onCreate no adapter is set yet, so the safe call skips the
        // notification.
        findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_info)
        // This is paired with unregister in onDestroy, so events stop once the activity is gone.
        EventBus.getDefault().register(this)

        findViewById<FrameLayout>(R.id.toolbar)
            .setBackgroundColor(resources.getColor(R.color.white))

        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            finish()
        }
        findViewById<AppCompatTextView>(R.id.menu).apply {
            setOnClickListener(MenuClickListener(this@PersonalInfoActivity))
        }
        // The list is filled before the adapter is created so the first layout already has every
        // row.
        refreshView()

        findViewById<RecyclerView>(R.id.recyclerView).adapter = PersonalInfoAdapter(personalInfoDataList).apply {
            setOnItemClickListener(object: OnItemClickListener {
                override fun onClick(view: View, position: Int) {
                    when {
                        // A position one past the last entry is the trailing button row, and
                        // tapping it logs the user out.
                        position == personalInfoDataList.size -> {
                            WalkerApplication.instance.logout()
                        }
                        // Rows are matched by title text, so renaming a label in refreshView
                        // without changing it here leaves that row unhandled.
                        personalInfoDataList[position].title == "我的邀请码" -> {
                            (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).apply {
                                // The copied value is read from UserInfoManager at tap time, not
                                // from the row text.
                                val clip: ClipData =
                                    ClipData.newPlainText(
                                        "InviteCode",
                                        UserInfoManager.userInfo?.invitationCode
                                    )
                                setPrimaryClip(clip)
                            }
                            Toast.makeText(
                                this@PersonalInfoActivity,
                                "邀请码复制成功",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        personalInfoDataList[position].title == "手机号" -> {
                            // The bind screen opens only while the row reads "去绑定", meaning the
                            // phone was empty at the last refresh; an "已绑定" row ignores taps.
                            if (personalInfoDataList[position].desc?.contains("去绑定") == true ) {
                                // 去绑定
                                startActivity(
                                    SingleTopIntent(
                                        this@PersonalInfoActivity,
                                        PhoneNumOperationActivity::class.java
                                    )
                                        .putExtra("EXTRA_BIND_PHONE_NUM", true)
                                )
                            }
                        }
                        personalInfoDataList[position].title == "微信号" -> {
                            // The same rule applies here: binding WeChat is only attempted when no
                            // weixinId was present at the last refresh.
                            if (personalInfoDataList[position].desc?.contains("去绑定") == true) {
                                WXManager.tryToBind(this@PersonalInfoActivity)
                            }
                        }

                        // The terms and privacy rows both open a local asset page in
                        // GeneralWebViewActivity with a title and a URL extra.
                        personalInfoDataList[position].title == "服务协议" -> {
                            startActivity(
                                SingleTopIntent(
                                    this@PersonalInfoActivity,
                                    GeneralWebViewActivity::class.java
                                ).apply {
                                    putExtra("EXTRA_KEY_TITLE", getString(R.string.terms_of_service))
                                    putExtra("EXTRA_KEY_URL", "file:///android_asset/protocol.html")
                                }
                            )
                        }

                        personalInfoDataList[position].title == "隐私条款" -> {
                            startActivity(
                                SingleTopIntent(
                                    this@PersonalInfoActivity,
                                    GeneralWebViewActivity::class.java
                                ).apply {
                                    putExtra("EXTRA_KEY_TITLE", getString(R.string.privacy_policy))
                                    putExtra("EXTRA_KEY_URL", "file:///android_asset/service.html")
                                }
                            )
                        }
                    }
                }
            })
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<View>(R.id.adConfigTrigger).setOnLongClickListener {
            // The first three long presses only raise the count from 0 to 3 and return false,
            // leaving the event unconsumed. The fourth press and every later one open
            // ConfigActivity.
            if (triggerCount < 3) {
                triggerCount++
                return@setOnLongClickListener false
            }

            startActivity(SingleTopIntent(this@PersonalInfoActivity, ConfigActivity::class.java))
            return@setOnLongClickListener true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Events are delivered on the main thread, so refreshView can touch views safely.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserDataChangedEvent(event: UserInfoChangedEvent) {
        refreshView()
    }
}
