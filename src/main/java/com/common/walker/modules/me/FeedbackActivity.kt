/*
 * Collects a free-text description and sends it through the retrofit UserRequest feedback call. A
 * tap on confirm reads the field and refuses empty text with a toast, then enqueues the request.
 * The screen closes only when the server answers with the success code. A failed call and any
 * other code both show the same request_error toast and keep the typed text for another try.
 */
package com.common.walker.modules.me

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.common.walker.BaseActivity
import com.common.walker.R
import com.common.walker.request.BaseCallback
import com.common.walker.request.RequestManager
import com.common.walker.request.ResultData
import com.common.walker.request.UserRequest

class FeedbackActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.toolbarTitle).text = "用户反馈"


        findViewById<Button>(R.id.confirmButton).setOnClickListener {
            val editText = findViewById<EditText>(R.id.feedbackEditText)
            val description = editText.text.toString()
            // Only the empty string is refused; text made only of spaces passes this check and is
            // sent as it is.
            if (description.isEmpty()) {
                Toast.makeText(this, "反馈内容不能为空哦~", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            RequestManager.retrofit.create(UserRequest::class.java).apply {
                this.feedback(description).enqueue(object : BaseCallback() {
                    override fun onResponseFailed() {
                        Toast.makeText(
                            this@FeedbackActivity, getString(R.string.request_error), Toast.LENGTH_LONG
                        ).show()
                    }

                    // An arriving response is not yet a success: the body code must equal
                    // REQUEST_SUCCESS_CODE before the activity finishes.
                    override fun onResponseSucceed(resultData: ResultData) {
                        if (resultData.code == RequestManager.REQUEST_SUCCESS_CODE) {
                            Toast.makeText(this@FeedbackActivity, "提交成功，感谢您的宝贵建议~", Toast.LENGTH_LONG).show()
                            finish()
                        } else Toast.makeText(
                            this@FeedbackActivity,
                            getString(R.string.request_error),
                            Toast.LENGTH_LONG
                        ).show()
                    }

                })
            }
        }
    }
}
