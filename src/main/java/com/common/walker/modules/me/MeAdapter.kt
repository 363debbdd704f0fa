/*
 * Binds a list of MeData rows into item_me views. Each row has an icon, a title and a trailing
 * element chosen from description, arrow or switch. Row taps go to a single OnItemClickListener,
 * set after construction, together with the position bound to that row.
 */
package com.common.walker.modules.me

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.common.walker.R
import com.common.walker.common.OnItemClickListener

class MeAdapter(val data: List<MeData>) : RecyclerView.Adapter<MeAdapter.ViewHolder>() {

    /**
     * Stays null until setOnItemClickListener is called, and taps before then do nothing.
     */
    var listener: OnItemClickListener? = null
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon = itemView.findViewById<ImageView>(R.id.icon)
        val title = itemView.findViewById<TextView>(R.id.titleTextView)
        val desc = itemView.findViewById<TextView>(R.id.descTextView)
        val arrow = itemView.findViewById<View>(R.id.arrow)
        val switchCheck = itemView.findViewById<Switch>(R.id.switchCheck)
    }

    override fun getItemCount() = data.size

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.setOnClickListener {
            if (position != RecyclerView.NO_POSITION && listener != null) {
                listener?.onClick(it, position)
            }
        }
        holder.icon.setImageResource(data[position].imageResource)
        holder.title.text = data[position].title

        // Each branch sets visibility both ways, because recycled holders keep the state of the
        // row they last showed.
        if (data[position].desc.isNullOrEmpty()) {
            holder.desc.visibility = View.GONE
            holder.arrow.visibility = View.VISIBLE
        } else {
            holder.arrow.visibility = View.GONE
            holder.desc.visibility = View.VISIBLE
            holder.desc.text = data[position].desc
        }

        // This check runs after the description check, so a switch row always hides the arrow. For
        // example, with desc null and showSwitchCheck true, the arrow is first made visible and
        // then gone, which leaves only the switch.
        if (data[position].showSwitchCheck) {
            holder.arrow.visibility = View.GONE
            holder.switchCheck.visibility = View.VISIBLE
            // The switch is not clickable (item_me): a tap on it reaches the row.
            holder.switchCheck.isChecked = data[position].checked
        } else holder.switchCheck.visibility = View.GONE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_me, parent, false))
    }
}
