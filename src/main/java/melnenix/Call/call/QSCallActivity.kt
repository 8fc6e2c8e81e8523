/*
 * Shows a call screen over the lock screen and keeps the display awake with a wake lock held from
 * onCreate to onDestroy. The pickup and hangup buttons are forwarded to QSCallViewModel, and its
 * LiveData flags in turn hide the pickup button or close the screen. A broadcast receiver
 * registered in onCreate for the end-of-call action is handed this activity as its
 * QSEndOfCallListener. It is unregistered in onCallEnded or onDestroy. Every exit path reaches
 * onDestroy, which resets the view model state and hangs up.
 */
package melnenix.Call.call

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import qosi.fr.melnenix.R

import melnenix.QOSI

class QSCallActivity : AppCompatActivity(), QSEndOfCallListener {

    private lateinit var pickupButton: Button
    private lateinit var hangupButton: Button
    private lateinit var displayedPhoneNumber: TextView
    private lateinit var callViewModel: QSCallViewModel
    /**
     * Copied from QOSI.isScenarioRunning() at creation; when true, both buttons are made
     * INVISIBLE, which keeps their layout space.
     */
    var shouldHideButtons = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Taken before any view setup and held until releaseWakeLock in onDestroy.
        this.acquireWakeLock()

        Log.d("callActivity", " scenario is running => ${QOSI.isScenarioRunning()}")
        shouldHideButtons = QOSI.isScenarioRunning()
        // API 27 and later use the activity methods to show over the lock screen, wake the screen
        // and dismiss the keyguard; older versions set the matching window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            keyguardManager.requestDismissKeyguard(this, null)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }

        setContentView(R.layout.activity_call)
        callViewModel = ViewModelProviders.of(this).get(QSCallViewModel::class.java)

        // May be null when the extra is absent; the TextView then shows empty text.
        val phoneNumber  = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER)

        displayedPhoneNumber = findViewById<TextView>(R.id.activity_call_phone_number)!!
        displayedPhoneNumber.text = phoneNumber

        hangupButton = findViewById<Button>(R.id.activity_call_button_hangup)!!
        // finish() leads to onDestroy, which calls onCallHangUp again, so the view model may see
        // more than one hang-up per call.
        hangupButton.setOnClickListener {
            callViewModel.onCallHangUp()
            finish()
        }

        pickupButton = findViewById<Button>(R.id.activity_call_button_pickup)!!
        pickupButton.setOnClickListener {
            callViewModel.onCallPickUp()
        }

        if (shouldHideButtons) {
            hangupButton.visibility = View.INVISIBLE
            pickupButton.visibility = View.INVISIBLE
        }

        // A comparison with true treats a null value as false; GONE removes the pickup button from
        // the layout, unlike the INVISIBLE used above.
        callViewModel.shouldHidePickUpButton.observe(this, Observer {
            if (it == true) {
                pickupButton.visibility = View.GONE
            }
        })

        callViewModel.shouldFinishActivity.observe(this, Observer {
            if (it == true) {
                finish()
            }
        })

        // Kept in a field so that onCallEnded and onDestroy can unregister it.
        endOfCallTestReceiver = QSEndOfCallTestReceiver(this)

        val intentFilter = IntentFilter()
        intentFilter.addAction("fr.qosi.framework.listen_end_of_call")

        registerReceiver(endOfCallTestReceiver, intentFilter)
    }

    /**
     * Releases the wake lock, clears the view model's disconnect and pickup-visibility state, then
     * hangs up before removing the receiver.
     */
    override fun onDestroy() {
        super.onDestroy()
        releaseWakeLock()
        callViewModel.resetCallDisconnectState()
        callViewModel.resetPickUpButtonVisibility()
        Log.d("callActivity", "onDestroy => calling onCallHangup")
        callViewModel.onCallHangUp()

        // onCallEnded unregisters this same receiver without clearing the field, so a second
        // unregister here throws; the catch absorbs that.
        try {
            endOfCallTestReceiver?.let {
                unregisterReceiver(it)
            }
        } catch (e: Exception) {
            print(e.message)
        }
    }

    companion object {

        fun makeCallActivityIntent(context: Context, phoneNumber: String): Intent {
            return Intent(context, QSCallActivity::class.java)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, phoneNumber)
        }

    }

    /**
     * Runs when the receiver reports the end of the call; finish() then triggers onDestroy, which
     * repeats the hang-up and the unregister.
     */
    override fun onCallEnded() {
        endOfCallTestReceiver?.let {
            unregisterReceiver(it)
        }
        Log.d("callActivity", "======= SHOULD KILL CALL HERE ==========")
        callViewModel.onCallHangUp()
        finish()
    }

    var endOfCallTestReceiver: QSEndOfCallTestReceiver? = null

    internal var pm: PowerManager? = null
    internal var wakeLock: PowerManager.WakeLock? = null

    /**
     * A new lock is created only when none exists; acquire() has no timeout, so the screen stays
     * lit until releaseWakeLock.
     */
    private fun acquireWakeLock() {
        Log.d("callActivity", "======= acquireWakeLock ==========")
        pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        if (wakeLock == null) {
            wakeLock = pm?.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "5gmarkPro:callTestWakeLockTag")
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        wakeLock?.acquire()
    }

    /**
     * Clearing the field makes a later acquireWakeLock create a fresh lock instead of reusing a
     * released one.
     */
    private fun releaseWakeLock() {
        Log.d("callActivity", "======= releaseWakeLock ==========")
        wakeLock?.release()
        wakeLock = null
    }
}
