/*
 * Shows the match rules on a screen that loads no data, with a toolbar title and a back button
 * that finishes the activity.
 */
package com.common.walker.modules.match

import android.os.Bundle
import android.view.View

import com.common.walker.BaseActivity
import com.common.walker.R

import kotlinx.android.synthetic.main.activity_match_rule.*

class MatchRuleActivity: BaseActivity() {

    // Nothing is requested or bound here; all content beyond the title comes from the
    // activity_match_rule layout.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_match_rule)

        toolbarTitle.text = "比赛说明"

        toolbarBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }
}
