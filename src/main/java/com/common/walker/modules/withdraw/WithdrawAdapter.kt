/*
 * Shows withdrawal options as a grid of fixed-size cells, one per WithdrawData entry. The caller
 * passes the list and the RecyclerView width up front. Each cell's size comes from that width when
 * the cell is created. Each bind restyles the cell from the entry's coins, enable, newerOnly and
 * isSelected values, and taps are forwarded with the bound position to the registered
 * OnItemClickListener.
 */
package com.common.walker.modules.withdraw

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.common.walker.R
import com.common.walker.common.OnItemClickListener
import com.prinotec.cnframework.HBApplication

/**
 * The adapter never changes data, so new enable or isSelected values show only after the caller
 * notifies the adapter of a change.
 */
class WithdrawAdapter(val data:List<WithdrawData>,
                      private val recyclerViewWidth: Int): RecyclerView.Adapter<WithdrawAdapter.ViewHolder>() {

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val contentView: View = itemView.findViewById<View>(R.id.contentView)
        val newerOnlyLabel: TextView = itemView.findViewById<TextView>(R.id.newerOnlyLabel)
        val coins: TextView = itemView.findViewById<TextView>(R.id.coins)
        val money: TextView = itemView.findViewById<TextView>(R.id.currentMoneyTextView)
        val moneyDesc: TextView = itemView.findViewById<TextView>(R.id.currentMoneyDesc)
    }

    /**
     * Stays null until setOnItemClickListener is called, so taps before then do nothing.
     */
    private var listener:OnItemClickListener? = null

    override fun getItemCount() = data.size

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val vo = data[position]

        holder.money.text = vo.money

        // An empty coins string hides the price line entirely.
        if (vo.coins.isEmpty()) {
            holder.coins.visibility = View.GONE
        } else {
            holder.coins.visibility = View.VISIBLE
            holder.coins.text = "售价:${vo.coins}金币"
        }

        holder.money.setTextColor(HBApplication.context.resources.getColor(if (vo.enable) R.color.black else R.color.gray))
        holder.coins.setTextColor(HBApplication.context.resources.getColor(if (vo.enable) R.color.black else R.color.gray))

        if (vo.newerOnly) {
            holder.newerOnlyLabel.setBackgroundResource(R.drawable.withdraw_newer_only_selected)
            holder.newerOnlyLabel.visibility = View.VISIBLE
        } else {
            holder.newerOnlyLabel.visibility = View.GONE
        }

        // This runs after the enable-based colors above, so the selection state decides the final
        // text color of money and coins.
        if(vo.isSelected){
            holder.contentView.setBackgroundResource(R.drawable.shape_withdraw_selected_item)
            holder.coins.setTextColor(Color.WHITE)
            holder.money.setTextColor(Color.WHITE)
            holder.moneyDesc.setTextColor(Color.WHITE)
        }else{
            holder.contentView.setBackgroundResource(R.drawable.shape_withdraw_unselected_item)
            holder.coins.setTextColor(Color.parseColor("#666666"))
            holder.money.setTextColor(Color.parseColor("#666666"))
            holder.moneyDesc.setTextColor(Color.parseColor("#666666"))
        }

        // The position is captured at bind time, so the listener receives the index this cell had
        // when it was last bound.
        holder.contentView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                if(position == RecyclerView.NO_POSITION) return

                listener?.onClick(view,position)
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // Integer division runs first below, so a width of 1000 gives cells 333 wide and
        // (333*0.77).toInt() = 256 tall.
        val view = layoutInflater.inflate(R.layout.item_withdraw, parent, false)
        // Three items per row; height is a fixed fraction of the item width
        view.layoutParams = ViewGroup.LayoutParams(recyclerViewWidth/3, (recyclerViewWidth/3*0.77).toInt())
        return ViewHolder(view)
    }
}
