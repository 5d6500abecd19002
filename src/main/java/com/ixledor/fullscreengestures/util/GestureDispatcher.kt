/*
 * Turns a gesture's chosen action into a system effect: launching an app, opening voice command or
 * the assist screen, stepping the volume, or flipping the flashlight. App launches look up the
 * package's launch intent and fire it through an immutable PendingIntent. launchSavedApp first
 * reads the package name that was stored under the gesture's key plus "_APP". The flashlight path
 * relies on the nested TorchCallback, which is given the current torch state and writes back its
 * opposite. The launch, voice, assistant and flashlight paths catch failures and drop or print
 * them instead of throwing.
 */
package com.ixledor.fullscreengestures.util

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraManager
import android.media.AudioManager

object GestureDispatcher {

    /**
     * For app "LEFT_SWIPE" the package name is read from the preference "LEFT_SWIPE_APP", and a
     * package without a launch intent does nothing. NEW_TASK lets the activity start from a
     * non-activity context such as a service. Request code 0 with FLAG_IMMUTABLE gives a
     * PendingIntent whose intent the sender cannot fill in, and errors from send are only printed.
     */
    fun launchSavedApp(context: Context, app: String) {
        val packageName = ScreenUtil.getString(context, app + "_APP", "")!!
        val intent = context.packageManager.getLaunchIntentForPackage(packageName)
        if (intent != null) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val pendingIntent = PendingIntent.getActivity(
                context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE
            )
            if (pendingIntent != null) {
                try {
                    pendingIntent.send()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun startVoiceCommand(context: Context) {
        // Starts whatever activity handles ACTION_VOICE_COMMAND in a new task; if none does, the
        // exception is swallowed and the gesture has no effect.
        val voiceCommandIntent = Intent(Intent.ACTION_VOICE_COMMAND)
        try {
            voiceCommandIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(voiceCommandIntent)
        } catch (e: Exception) {
        }
    }

    // Assistant
    fun startAssistant(context: Context) {
        // ACTION_ASSIST goes to the device's assist handler; as with voice command, a missing
        // handler is ignored.
        val assistantIntent = Intent(Intent.ACTION_ASSIST)
        try {
            assistantIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(assistantIntent)
        } catch (e: Exception) {
        }
    }

    // App
    fun launchPackage(context: Context, packageName: String) {
        // An empty name returns before any package lookup, and a package with no launch intent
        // returns on the next line; otherwise this follows the same PendingIntent path as
        // launchSavedApp.
        if (packageName.isEmpty()) return
        val intent = context.packageManager.getLaunchIntentForPackage(packageName) ?: return
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val pendingIntent = PendingIntent.getActivity(
            context, 0, intent,
            PendingIntent.FLAG_IMMUTABLE
        )
        if (pendingIntent != null) {
            try {
                pendingIntent.send()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun toggleFlashlight(context: Context) {
        try{
            val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            // Registering reports the current torch state, which the callback inverts
            val torchCallback: CameraManager.TorchCallback = TorchCallback(cameraManager)
            // A null handler delivers the callback on the calling thread's looper; any failure
            // here, such as a missing camera service, is ignored.
            cameraManager.registerTorchCallback(torchCallback, null)
            cameraManager.unregisterTorchCallback(torchCallback)
        }
        catch (e: Exception){

        }
    }

    fun decreaseVolume(context: Context) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // ADJUST_SAME on the music stream changes nothing but shows the volume panel; the second
        // call then lowers whichever stream the system treats as most relevant and plays the
        // feedback sound.
        audioManager.adjustStreamVolume(
            AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI
        )
        audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND)
    }

    fun increaseVolume(context: Context) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Mirrors decreaseVolume: the panel is shown first, then the most relevant stream is
        // raised one step.
        audioManager.adjustStreamVolume(
            AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI
        )
        audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND)
    }

    // Sets the torch to the opposite of the state reported by the system
    internal class TorchCallback(manager: CameraManager) : CameraManager.TorchCallback() {
        val manager: CameraManager = manager

        /**
         * Each report about a flash unit sets that camera to the opposite state; a busy or
         * disconnected camera raises CameraAccessException, which is ignored so the torch simply
         * stays as it was.
         */
        override fun onTorchModeChanged(cameraId: String, enabled: Boolean) {
            super.onTorchModeChanged(cameraId, enabled)
            try {
                manager.setTorchMode(cameraId, !enabled) // Toggle the torch state
            } catch (e: CameraAccessException) {
            }
        }
    }
}
