package com.prinotec.keepalive

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context

/**
 * The periodic job that starts the keep-alive again; its run starts the app's process if it died.
 */
class KeepAliveJobService : JobService() {

    companion object {
        private const val JOB_ID = 0x4b41

        /** The system runs it at most every 15 minutes, whatever the interval. */
        internal fun schedule(context: Context, interval: Long) {
            val job = JobInfo.Builder(JOB_ID, ComponentName(context, KeepAliveJobService::class.java))
                .setPeriodic(interval)
                .build()
            (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(job)
        }
    }

    override fun onStartJob(params: JobParameters): Boolean {
        HBPermanentUtils.startKeepAlive()
        return false
    }

    override fun onStopJob(params: JobParameters) = false
}
