/*
 * Function object that, when invoked, opens LoginPathChooseActivity from MatchActivity through a
 * SingleTopIntent.
 */
package com.common.walker.modules.match

import com.common.walker.common.SingleTopIntent
import com.common.walker.modules.login.LoginPathChooseActivity

class LoginAction(private val activity: MatchActivity) : () -> Unit {

    override fun invoke() {
        activity.startActivity(SingleTopIntent(activity, LoginPathChooseActivity::class.java))
    }
}
