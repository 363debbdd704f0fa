package com.prinotec.cnframework

import androidx.appcompat.app.AppCompatActivity

open class HBActivity : AppCompatActivity() {

    /**
     * Shows the dialog unless this activity is already going away.
     */
    fun showDialog(dialog: HBAlertDialog) {
        if (!isFinishing && !isDestroyed) {
            dialog.show()
        }
    }
}
