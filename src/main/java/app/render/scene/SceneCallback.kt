/*
 * A FrameListener that also stores an optional no-argument callback through setOnLoaded.
 */
package app.render.scene

import app.video.listener.FrameListener

interface SceneCallback : FrameListener {
    fun setOnLoaded(callback: (() -> Unit)?)
}
