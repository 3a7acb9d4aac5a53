/*
 * Renders and presents one preview frame on the render thread. It then hands the output to the
 * owner's one-shot frame filter and the loaded texture to the frame listener.
 */
package app.filter.shader

import android.opengl.EGL14
import android.util.Log

class FrameTask(private val owner: LivePreviewRenderer) : Runnable {
    override fun run() {
        owner.eglSurface?.makeCurrent()
        owner.engine?.render(owner.frameFilter != null)
        owner.eglSurface?.let { surface ->
            if (!EGL14.eglSwapBuffers(surface.eglCore.eglDisplay, surface.eglSurface)) {
                Log.d("EglSurfaceBase", "WARNING: swapBuffers() failed")
            }
        }

        val output = owner.engine?.lastOutput
        val input = owner.engine?.lastOutput?.get(0)

        val loadedTexture = owner.engine?.loadedTexture

        // The filter is cleared only when accept() returns true, so a filter that rejects a frame
        // also sees later frames.
        if (output != null && input != null && owner.frameFilter?.accept(output, input) == true)
            owner.frameFilter = null

        if (loadedTexture != null) {
            owner.frameListener?.invoke(loadedTexture)
        }
    }
}
