/*
 * Binds a list of PersonalInfoData rows to a RecyclerView and appends one extra row after them
 * that uses a separate logout layout. getItemViewType marks that trailing position, and
 * onCreateViewHolder picks the layout from the type. onBindViewHolder fills only the data rows,
 * but gives every row, the extra one included, a click handler that reports its position to the
 * listener set through setOnItemClickListener.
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
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.common.walker.R
import com.common.walker.UserInfoManager
import com.common.walker.common.OnItemClickListener
import com.prinotec.cnframework.HBApplication
import com.prinotec.cnframework.utils.HBDisplayUtil

class PersonalInfoAdapter(val data: List<PersonalInfoData>) :
    RecyclerView.Adapter<PersonalInfoAdapter.ViewHolder>() {
    /**
     * Null until setOnItemClickListener is called; clicks before then do nothing.
     */
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        // One more than the data, so the trailing row exists even when data is empty; for example,
        // 3 entries give 4 rows, with position 3 as the extra row.
        return data.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == data.size) {
            PersonalInfoItemViewType.DELETE.ordinal
        } else {
            PersonalInfoItemViewType.CUSTOM.ordinal
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.setOnClickListener {
            if (position != RecyclerView.NO_POSITION) {
                listener?.onClick(it, position)
            }
        }

        // The trailing row has no data entry, so it stops here once it has its click handler;
        // reading data[position] would go out of bounds.
        if (position == data.size) {
            return
        }

        // Rows with a bottom divider are 60dp tall instead of 56dp, which leaves room for the
        // divider view shown below.
        holder.itemView.layoutParams.apply {
            if (data[position].showBottomDivide) {
                height = HBDisplayUtil.dp2Px(HBApplication.context, 60f).toInt()
                holder.divide?.visibility = View.VISIBLE
            } else {
                height = HBDisplayUtil.dp2Px(HBApplication.context, 56f).toInt()
                holder.divide?.visibility = View.GONE
            }
        }

        holder.title?.text = data[position].title

        holder.desc?.text = data[position].desc

        // Any non-null image value loads the current user's avatar with 22dp rounded corners, and
        // falls back to ic_user_logo on error.
        if (data[position].image != null) {
            val options = RequestOptions.bitmapTransform(RoundedCorners(HBDisplayUtil.dp2Px(HBApplication.context, 22f).toInt()))
            Glide.with(holder.icon!!.context)
                .load(UserInfoManager.userInfo?.avatar)
                .apply(options)
                .error(R.drawable.ic_user_logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.icon)
        } else {
            // A recycled holder drops the avatar it showed or is still loading.
            holder.icon?.let { Glide.with(it.context).clear(it) }
        }

        holder.line?.visibility = if (data[position].showBottomLine) View.VISIBLE else View.GONE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutId =
            if (viewType == PersonalInfoItemViewType.CUSTOM.ordinal) {
                R.layout.item_personal_info
            } else {
                R.layout.item_personal_info_logout
            }
        // Inflated with attachToRoot false, because RecyclerView attaches the item view itself.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each lookup is nullable and read with safe calls, so one holder class serves both
         * layouts.
         */
        val title: TextView? = itemView.findViewById(R.id.title)
        val icon: ImageView? = itemView.findViewById(R.id.icon)
        val desc: TextView? = itemView.findViewById(R.id.desc)
        val line: View? = itemView.findViewById(R.id.bottomLine)
        val divide: View? = itemView.findViewById(R.id.bottomDivide)
    }
}
