/*
 * Shows the settings screen from activity_setting; the toolbar back button closes the activity and
 * the toolbar title is set to fixed text.
 */
package com.common.walker.modules.me

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.common.walker.BaseActivity
import com.common.walker.R

class SettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.toolbarTitle).apply {
            text = "设置"
        }
    }
}
