/*
 * Shows each PersonalCenterData entry as a row, followed by one extra button row that is not
 * backed by any data entry. getItemCount reports data.size plus one, and getItemViewType marks the
 * index equal to data.size as BUTTON. onCreateViewHolder inflates the logout layout for that row,
 * and onBindViewHolder gives it only a click handler. Every other row gets its height, texts,
 * avatar and separators from its entry. Taps reach the caller only after setOnItemClickListener
 * has been called.
 */
package com.common.walker.modules.me

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.common.walker.R
import com.common.walker.UserInfoManager
import com.common.walker.common.OnItemClickListener
import com.prinotec.cnframework.HBApplication
import com.prinotec.cnframework.utils.HBDisplayUtil

class PersonalCenterAdapter(val data: List<PersonalCenterData>): RecyclerView.Adapter<PersonalCenterAdapter.ViewHolder>() {

    /**
     * Both layouts use this holder, and binding reads every view through safe calls, so a layout
     * without one of these ids leaves that field null without failing.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val title = itemView.findViewById<TextView>(R.id.titleTextView)
        val icon = itemView.findViewById<ImageView>(R.id.icon)
        val desc = itemView.findViewById<TextView>(R.id.descTextView)
        val line = itemView.findViewById<View>(R.id.bottomLine)
        val division = itemView.findViewById<View>(R.id.bottomDivision)
    }

    private var listener: OnItemClickListener? = null

    override fun getItemViewType(position: Int): Int {
        // With three entries, positions 0 to 2 are CUSTOM and position 3 is the BUTTON row.
        return if (position == data.size) PersonalCenterItemViewType.BUTTON.ordinal else PersonalCenterItemViewType.CUSTOM.ordinal
    }

    override fun getItemCount(): Int {
        // The extra item is the trailing button row.
        return data.size + 1
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutId = if (viewType == PersonalCenterItemViewType.CUSTOM.ordinal) R.layout.item_personal_center else R.layout.item_personal_center_logout
        val itemView = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position == data.size) {
            // Only the button row reports clicks, and it passes its position, which equals
            // data.size.
            holder.itemView.setOnClickListener {
                if (position != RecyclerView.NO_POSITION) {
                    listener?.onClick(it, position)
                }
            }
        } else {
            val layoutParams = holder.itemView.layoutParams
            // Rows that show the bottom division are 69dp tall; the others are 65dp.
            layoutParams.height = if(data[position].showBottomDivision) {
                HBDisplayUtil.dp2Px(HBApplication.context, 69f).toInt()
            } else {
                HBDisplayUtil.dp2Px(HBApplication.context, 65f).toInt()
            }
            holder.title?.text = data[position].title
            holder.desc?.text = data[position].desc
            // image only decides whether to load anything; the URL actually loaded is the current
            // user's avatar from UserInfoManager, cached on disk by Glide.
            if (data[position].image != null) {
                holder.icon?.let {
                    Glide.with(it.context)
                        .load(UserInfoManager.userInfo?.avatar)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(it)
                }
            }
           holder.line?.visibility = if(data[position].showBottomLine) {
                View.VISIBLE
            } else {
                View.GONE
            }
            holder.division?.visibility = if(data[position].showBottomDivision) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }
}
