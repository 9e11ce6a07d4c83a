/*
 * Binds salary records to item_gjt_salary rows in a RecyclerView. The record list is a public
 * mutable property that the activity reassigns before calling notifyDataSetChanged. getItemCount
 * reports 0 while the list is null. The nested Holder fills the month, real wage, project and
 * company name, and formats issueDate as yyyy-MM-dd.
 */
package com.solrotra.hjtworker.home.salary

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.domain.GjtSalary
import com.solrotra.hjtworker.util.DateUtil
import java.util.Date

class GjtSalaryAdapter(var mData:MutableList<GjtSalary>?)
    : RecyclerView.Adapter<GjtSalaryAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_gjt_salary, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return mData?.size ?: 0
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(mData!![position])
    }


class Holder(itemView: View) : RecyclerView.ViewHolder(itemView){

    fun bind(bean:GjtSalary){
        itemView.findViewById<TextView>(R.id.textDate).text =bean.salaryMonth

        itemView.findViewById<TextView>(R.id.textSalary).text =bean.realWage
        itemView.findViewById<TextView>(R.id.textPrjName).text = bean.projectName
        itemView.findViewById<TextView>(R.id.textComName).text =bean.comName


        // issueDate is passed to Date(Long), so it is read as epoch milliseconds and shown in
        // textSalaryNum.
        itemView.findViewById<TextView>(R.id.textSalaryNum).text = DateUtil.toString(Date(bean.issueDate!!), "yyyy-MM-dd")

    }
}

}
