/*
 * Works as a no-argument callback that, when invoked, asks the listener's fragment to fetch the
 * step coins again.
 */
package com.common.walker.modules.home

class RefreshStepCoinsAction(private val listener: StepWithdrawClickListener) : () -> Unit {
    override operator fun invoke() {
        requestStepCoins()
    }

    private fun requestStepCoins() {
        listener.fragment.getStepCoins()
    }
}
