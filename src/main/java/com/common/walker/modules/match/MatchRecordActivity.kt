/*
 * Shows the user's match history. onCreate sets up the toolbar and list, then requests the record
 * list. A successful response fills the shared matchRecordList, refreshes the adapter and writes
 * four summary totals. The inner adapter reads the same list to draw one row per record, so rows
 * appear only after the response has been parsed.
 */
package com.common.walker.modules.match

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.common.walker.BaseActivity
import com.common.walker.R
import com.common.walker.common.CommonUtils
import com.common.walker.modules.home.view.FullyLinearLayoutManager
import com.common.walker.request.BaseCallback
import com.common.walker.request.MatchRequestHelper
import com.common.walker.request.RequestManager
import com.common.walker.request.ResultData
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.gyf.barlibrary.ImmersionBar

import org.json.JSONObject

import kotlinx.android.parcel.Parcelize
import kotlinx.android.synthetic.main.activity_match_record.*

class MatchRecordActivity: BaseActivity() {

    // Gson maps the JSON key period to stage. Parcelize generates the Parcelable code, so the lint
    // warning about a missing CREATOR is suppressed.
    @SuppressLint("ParcelCreator")
    @Parcelize
    data class MatchRecord(
        @SerializedName("period")
        val stage: String,

        @SerializedName("totalCoins")
        val totalCoins: Int,

        @SerializedName("totalUserCount")
        val totalUserCount: Int,

        @SerializedName("coins")
        val coins: Int,

        @SerializedName("status")
        val status: Int
    ): Parcelable

    // Filled by the request callback and read by the adapter; it stays empty until a response with
    // the success code arrives.
    val matchRecordList = mutableListOf<MatchRecord>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_match_record)

        toolbarTitle.text = "参赛记录"

        toolbarBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        recordRecyclerView.layoutManager = FullyLinearLayoutManager(this)
        recordRecyclerView.adapter = MatchRecordAdapter()

        MatchRequestHelper.getMatchRecordList(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                // Any other code leaves the list and the summary labels as they were.
                if (resultData.code == RequestManager.REQUEST_SUCCESS_CODE) {
                    val data = resultData.data as JSONObject
                    matchRecordList.clear()
                    // The anonymous TypeToken subclass keeps the List<MatchRecord> element type
                    // that erasure would drop, so Gson builds MatchRecord objects. Clearing first
                    // keeps a repeated response from duplicating rows.
                    matchRecordList.addAll(Gson().fromJson(data.optString("list"), object : TypeToken<List<MatchRecord>>() {}.type))
                    recordRecyclerView.adapter?.notifyDataSetChanged()

                    // optInt yields 0 for a missing or non-numeric key, so formatString receives 0
                    // for any absent total.
                    totalCoins.text = CommonUtils.formatString(data.optInt("totalCoinCount"))
                    matchCount.text = CommonUtils.formatString(data.optInt("signUpCount"))
                    matchMaxReward.text = CommonUtils.formatString(data.optInt("mostHighCoins"))
                    matchMaxSteps.text = CommonUtils.formatString(data.optInt("mostHighSteps"))
                }
            }
        })
    }

    // Overrides the BaseActivity hook so that the status bar icons use a light rather than dark
    // font.
    override fun setStatusBarColor() {
        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .init()
    }

    // Declared inner so it can read the activity's matchRecordList and resources.
    inner class MatchRecordAdapter :
        RecyclerView.Adapter<MatchRecordAdapter.ViewHolder>() {

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val stage: TextView = itemView.findViewById(R.id.stage)
            val descTextView: TextView = itemView.findViewById(R.id.descTextView)
            val totalCoins: TextView = itemView.findViewById(R.id.totalCoins)
            val receiveNum: TextView = itemView.findViewById(R.id.receiveNum)
            val rewardCoins: TextView = itemView.findViewById(R.id.rewardCoins)
        }

        override fun getItemCount(): Int {
            return matchRecordList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_match_record, parent, false)
            return ViewHolder(view)
        }

        /**
         * Both branches set the text and the color because holders are recycled, and a row must
         * not keep the previous record's state.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val matchRecord = matchRecordList.get(position)
            holder.stage.text = "${matchRecord.stage}期"
            holder.totalCoins.text = CommonUtils.formatString(matchRecord.totalCoins)
            holder.receiveNum.text = CommonUtils.formatString(matchRecord.totalUserCount)
            holder.rewardCoins.text = CommonUtils.formatString(matchRecord.coins)

            // Only status 1 counts as not met; any other value, such as 0 or 2, shows 已达标 in
            // yellow.
            if (matchRecord.status == 1) {
                holder.descTextView.text = "未达标"
                holder.descTextView.setTextColor(resources.getColor(R.color.text_color_9B9B9B))
            } else {
                holder.descTextView.text = "已达标"
                holder.descTextView.setTextColor(resources.getColor(R.color.text_color_yellow1))
            }
        }
    }
}
