/*
 * Binds each WithdrawRecordData to a row by copying its title, date, amount and status label
 * straight into the row's text views. The adapter keeps the list it was given rather than a copy,
 * so entries the owner appends show up once the owner calls notifyDataSetChanged.
 */
package com.common.walker.modules.withdraw

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.common.walker.R

class WithdrawRecordAdapter(val data:List<WithdrawRecordData>): RecyclerView.Adapter<WithdrawRecordAdapter.ViewHolder>() {

    /**
     * The views are looked up once when the holder is created and reused on every bind.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById<TextView>(R.id.withdrawTitle)
        val date: TextView = itemView.findViewById<TextView>(R.id.date)
        val money: TextView = itemView.findViewById<TextView>(R.id.withdrawMoney)
        val operation: TextView = itemView.findViewById<TextView>(R.id.operation)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val vo = data[position]

        holder.title.text = vo.title
        holder.date.text = vo.date
        holder.money.text = vo.money
        holder.operation.text = vo.operation
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.item_withrecord_record, parent, false)
        return ViewHolder(view)
    }
}
