/*
 * Built without arguments, it leaves immersive sticky mode off with NONE.
 */
package com.zalvovan.uiview

/**
 * View options of the game-review dialogs.
 */
class GameReviewViewConfiguration(val useImmersiveSticky: ImmersiveMode = ImmersiveMode.NONE) {
    enum class ImmersiveMode { NONE, USE }
}
