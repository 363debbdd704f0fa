/*
 * Shows how much money a number of coins is worth, as yuan text drawn with a gradient. Tapping the
 * background image closes the dialog.
 */
package com.common.walker.modules.home.alert

import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.common.walker.R
import com.common.walker.UserInfoManager
import com.prinotec.cnframework.HBAlertDialog

class RedPacketGotAlert(context: Context, val coins: Int) : HBAlertDialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_red_packet_got)
        val textSize = findViewById<TextView>(R.id.getMoney).textSize
        // A vertical gradient that starts at the top of the text and ends textSize pixels down,
        // holding its end colour past that point.
        val linearGradient = LinearGradient(
            0f,
            0f,
            0f,
            textSize,
            Color.parseColor("#FFCC82"),
            Color.parseColor("#FF9D4B"),
            Shader.TileMode.CLAMP
        )
        findViewById<TextView>(R.id.getMoney).also {
            it.paint.shader = linearGradient
            // Divides coins by UserInfoManager.rate and keeps one decimal; for example, 150 coins
            // at a rate of 100 gives 1.5, shown as "¥1.5".
            it.text = "\u00a5${
                String.format(
                    "%.1f",
                    coins.toFloat() / UserInfoManager.rate
                )
            }"
        }
        findViewById<ImageView>(R.id.alertBg).setOnClickListener {
            dismiss()
        }
    }
}
