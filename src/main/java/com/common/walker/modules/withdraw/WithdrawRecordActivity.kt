/*
 * Shows the user's withdrawal history as a vertical list, with a placeholder image and text when
 * there is none. The screen binds an adapter to an empty list and then requests the history. The
 * success callback turns each JSON record into a WithdrawRecordData and appends it to that same
 * list. It then switches between the list and the placeholder and notifies the adapter, so records
 * appear only after that callback has run.
 */
package com.common.walker.modules.withdraw

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.common.walker.BaseActivity
import com.common.walker.R
import com.common.walker.request.BaseCallback
import com.common.walker.request.RequestManager
import com.common.walker.request.ResultData
import com.common.walker.request.WithdrawRequest

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONArray

class WithdrawRecordActivity : BaseActivity() {

    /**
     * WithdrawRecordAdapter holds this same list, so it must keep being the same object, and new
     * records must be appended before notifyDataSetChanged is called.
     */
    private val withdrawData = ArrayList<WithdrawRecordData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_job_withdraw_record)

        findViewById<FrameLayout>(R.id.toolbar).setBackgroundColor(Color.WHITE)
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbarTitle).text = "提现记录"

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = WithdrawRecordAdapter(withdrawData)

        val withdrawRequest = RequestManager.retrofit.create(WithdrawRequest::class.java)
        withdrawRequest.getWithdrawHistory().enqueue(object : BaseCallback(){
            override fun onResponseSucceed(resultData: ResultData) {
                val data = resultData.data
                // The payload must be a JSONArray of records; any other type makes this cast
                // throw.
                val jsonArray = data as JSONArray
                for (i in 0 until jsonArray.length()) {
                    val dateStamp = jsonArray.getJSONObject(i).optString("created_at")
                    val payment = jsonArray.getJSONObject(i).optString("payment")

                    // Status codes 0, 1 and 2 map to fixed labels, and anything else maps to a
                    // fallback label; a missing status is read by optInt as 0 and gets the first
                    // label.
                    val operation = when(jsonArray.getJSONObject(i).optInt("status")) {
                        0 ->"提现成功"
                        1 -> "提现失败"
                        2 -> "审核中"
                        else ->"未知"
                    }
                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                    // created_at is read as seconds since the epoch and multiplied by 1000 to give
                    // Date its milliseconds; an empty or non-numeric value makes toLong throw.
                    withdrawData.add(
                        WithdrawRecordData(
                            "微信提现",
                            sdf.format(Date(dateStamp.toLong() * 1000L)),
                            "+$payment",
                            operation
                        )
                    )
                }

                // Visibility is decided only after every record is appended, so an empty array
                // shows the placeholder and hides the list.
                if (withdrawData.size > 0) {
                    findViewById<ImageView>(R.id.noRecordImageView).visibility = View.GONE
                    findViewById<TextView>(R.id.noRecordTextView).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.noRecordImageView).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.noRecordTextView).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                }

                (findViewById<RecyclerView>(R.id.recyclerView).adapter as WithdrawRecordAdapter).notifyDataSetChanged()
            }
        })
    }
}
