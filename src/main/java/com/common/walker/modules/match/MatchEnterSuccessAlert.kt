/*
 * Confirms entry into a stage's challenge in a dialog. The title names the stage, and the button
 * shows the coin reward and closes the dialog. Four date labels are computed from today's date
 * when the dialog is created.
 */
package com.common.walker.modules.match

import android.content.Context
import android.os.Bundle
import android.view.View

import com.common.walker.R
import com.prinotec.cnframework.HBAlertDialog

import kotlinx.android.synthetic.main.alert_match_enter_success.*

import java.util.Calendar

class MatchEnterSuccessAlert(val stage: String, val coins: Int, context: Context): HBAlertDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.alert_match_enter_success)

        titleTextView.text = "成功报名${stage}期挑战赛"
        getCoinsButton.text = "报名成功 奖励${coins}金币"

        // Calendar months count from zero, hence the +1. add() rolls over months and years, so
        // from January 31 the next day prints as 2月1日.
        var calendar = Calendar.getInstance()
        date1.text = "${calendar.get(Calendar.MONTH) + 1}月${calendar.get(Calendar.DAY_OF_MONTH)}日(今天)"
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        date2.text = "${calendar.get(Calendar.MONTH) + 1}月${calendar.get(Calendar.DAY_OF_MONTH)}日(00:00)"
        date3.text = "${calendar.get(Calendar.MONTH) + 1}月${calendar.get(Calendar.DAY_OF_MONTH)}日(23:59)"
        // This second step lands on the day after tomorrow, which only date4 uses.
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        date4.text = "${calendar.get(Calendar.MONTH) + 1}月${calendar.get(Calendar.DAY_OF_MONTH)}日(23:59)"

        getCoinsButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
    }
}
