/*
 * Shows the download config from HBAdConfigManager as indented JSON in a text view. When that
 * string is null or empty, nothing is parsed and the text view keeps its layout text.
 */
package com.common.walker.modules.me

import android.os.Bundle
import android.widget.TextView

import com.common.walker.BaseActivity
import com.common.walker.R
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.prinotec.cnadunion.HBAdConfigManager

class ConfigActivity : BaseActivity() {
    private fun jsonFormatter(jsonString: String): String {
        // Parses the string into a JSON tree and writes it back with pretty printing, so only the
        // spacing of the text changes.
        return GsonBuilder().setPrettyPrinting().create().toJson(JsonParser.parseString(jsonString))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hb_config)
        val downloadConfigString = HBAdConfigManager.getDownloadConfigString(this)
        if (downloadConfigString.isNullOrEmpty()) {
            return
        }
        val configText = findViewById<TextView>(R.id.configText)
        configText.text = jsonFormatter(downloadConfigString)
    }

}
