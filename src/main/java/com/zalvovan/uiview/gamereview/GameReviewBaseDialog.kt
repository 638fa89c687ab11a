/*
 * Base dialog for game review screens. It gives its window no title, a translucent background, and
 * the host activity's system UI visibility and display cutout mode, so it matches the activity
 * underneath. Each time the dialog gains focus, it applies either that saved visibility or sticky
 * immersive flags, depending on the configuration. Subclasses must call super.onCreate, because
 * the window setup runs there.
 */
package com.zalvovan.uiview.gamereview

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.annotation.CallSuper
import com.zalvovan.uiview.GameReviewViewConfiguration
import com.zalvovan.uiview.GameReviewViewConfiguration.ImmersiveMode
import kotlin.jvm.JvmField

open class GameReviewBaseDialog(
    protected val activity: Activity,
    theme: Int,
    @JvmField
    protected val configuration: GameReviewViewConfiguration?
) : Dialog(activity, theme) {

    /**
     * Holds the activity's decor visibility captured in onCreate, and stays 0 if the activity has
     * no window. It is put back on focus when the immersive mode is NONE.
     */
    @JvmField
    protected var systemUiVisibility = 0

    /**
     * With no configuration, the immersive mode falls back to NONE.
     */
    constructor(activity: Activity, theme: Int) : this(activity, theme, null)

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        window?.apply {
            val activityWindow: Window? = activity.window
            // requestFeature must run before any content is set on the window, which is why this
            // block comes before super.onCreate and subclasses set their content after calling
            // super.
            requestFeature(Window.FEATURE_NO_TITLE)
            setBackgroundDrawable(ColorDrawable(Color.parseColor("#b3000000")))
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

            activityWindow?.run {
                systemUiVisibility = decorView.systemUiVisibility
                // This copies the activity's flags so the dialog does not bring back system bars
                // the activity has hidden.
                this@apply.decorView.systemUiVisibility = systemUiVisibility

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // layoutInDisplayCutoutMode only exists from API 28, so older devices skip
                    // copying it.
                    this@apply.attributes.layoutInDisplayCutoutMode = attributes.layoutInDisplayCutoutMode
                }
            }

            setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
            )
        }

        super.onCreate(savedInstanceState)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // The visibility is reapplied only when focus is gained, because the system can reset the
        // bars while the dialog is unfocused.
        if (!hasFocus) {
            return
        }

        val immersiveMode = configuration?.useImmersiveSticky
            ?: ImmersiveMode.NONE

        // The when has no else, so USE below KitKat, or any other mode, leaves the current
        // visibility as it is.
        window?.decorView?.let { decorView ->
            when {
                immersiveMode == ImmersiveMode.NONE -> {
                    decorView.systemUiVisibility = systemUiVisibility
                }
                (immersiveMode == ImmersiveMode.USE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) -> {
                    // Sticky immersive hides the status and navigation bars until the user swipes.
                    // The LAYOUT flags keep content laid out as if the bars were hidden, so it
                    // does not jump when they appear for a moment.
                    decorView.systemUiVisibility = (
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        )
                }
            }
        }
    }
}
