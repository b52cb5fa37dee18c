/*
 * Shows jobs in a RecyclerView. setData stores a new list, gives each job a random default image
 * type and redraws the whole list. onBindViewHolder fills each row's text, loads the company
 * picture with a fallback image picked from that type, and passes row clicks to the listener given
 * to setOnTouchListener.
 */
package com.fennolia.parttime.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fennolia.parttime.R
import com.fennolia.parttime.model.data.remote.Job
import com.fennolia.parttime.util.OnTouchListener

import kotlin.random.Random

class JobAdapter(private val context: Context) : RecyclerView.Adapter<JobAdapter.ViewHolder>() {

    private var data = listOf<Job>()
    private var onTouchListener: OnTouchListener<Job>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.newInstance(parent)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val job = data[position]
        holder.title.text = job.job
        holder.address.text = "${job.address} ${job.payType}"
        holder.companyName.text = job.companyName
        holder.salary.text = job.money
        // Types 2 and 3 pick their own icons, and any other value, including the 1 that setData
        // can assign, falls back to ic_job_01.
        val defRes = when (job.defaultImageType) {
            2 -> R.mipmap.ic_job_02
            3 -> R.mipmap.ic_job_03
            else -> R.mipmap.ic_job_01
        }
        // The same image is both the placeholder while loading and the error image if companyPic
        // fails, so a type 3 job shows ic_job_03 in either case.
        Glide.with(holder.icon).load(job.companyPic).apply(
            RequestOptions().error(defRes).placeholder(defRes)
        ).into(holder.icon)
        holder.itemView.setOnClickListener {
            // The listener is read when the click happens, so one set after binding still gets
            // clicks, and with none set the click does nothing.
            onTouchListener?.onTouch(it, job)
        }
    }

    fun setData(data: List<Job>?) {
        // A null list is ignored, and the rows already shown stay as they are.
        if (data != null) {
            data.forEach {
                // The upper bound is exclusive, so each job gets 1, 2 or 3, written onto the Job
                // objects themselves and kept for later binds.
                it.defaultImageType = Random.nextInt(1, 4)
            }
            this.data = data
            notifyDataSetChanged()
        }
    }

    fun setOnTouchListener(onTouchListener: OnTouchListener<Job>) {
        this.onTouchListener = onTouchListener
    }

    class ViewHolder private constructor(view: View) :
        RecyclerView.ViewHolder(view) {
        companion object {
            fun newInstance(parent: ViewGroup): ViewHolder {
                return ViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_job, parent, false)
                )
            }
        }

        val icon: ImageView by lazy { itemView.findViewById(R.id.icon) }
        val title: TextView by lazy { itemView.findViewById(R.id.title) }

        val address: TextView by lazy { itemView.findViewById(R.id.address) }

        val salary: TextView by lazy { itemView.findViewById(R.id.salary) }

        val companyName: TextView by lazy { itemView.findViewById(R.id.company_name) }
    }
}
