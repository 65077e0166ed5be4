/*
 * Runs AlarmReceiver.setAlarm in the background: startWork queues the intent under the fixed job
 * id 1000, onHandleWork then calls setAlarm, and the same call repeats when the app's task is
 * removed.
 */
package xyz.veldenia.xhdwallpapers.autowallpaper

import android.app.Service
import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService

class MyJobIntentService : JobIntentService() {

    override fun onHandleWork(intent: Intent) {
        AlarmReceiver.setAlarm(applicationContext)
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        AlarmReceiver.setAlarm(applicationContext)
        super.onTaskRemoved(rootIntent)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // START_STICKY asks the system to recreate the service after it is killed, and the value
        // returned by super is discarded.
        return Service.START_STICKY
    }

    companion object {
        private const val JOB_ID = 1000

        @JvmStatic
        fun startWork(ctx: Context, intent: Intent) {
            JobIntentService.enqueueWork(
                ctx,
                MyJobIntentService::class.java,
                JOB_ID, intent
            )
        }
    }
}
