/*
 * Sets up one EGL display and a GLES 2 context, and makes surfaces for them. init initializes the
 * display, takes the first config with 8 bits for each RGBA channel that can render ES2, and
 * creates the context. Window and pbuffer surfaces use that same config, so they work with the
 * context. makeCurrent binds one surface for both drawing and reading. release() unbinds, destroys
 * the context and terminates the display.
 */
package app.gl.egl

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLSurface

/**
 * One EGL display and GLES 2 context, shared with sharedContext when given; flags are kept for
 * callers and change nothing here.
 */
class EglCore(sharedContext: EGLContext?, val flags: Int) {
    val eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
    private val eglConfig: EGLConfig
    private val eglContext: EGLContext

    init {
        val version = IntArray(2)
        // The major version goes to index 0 and the minor to index 1; a false result throws
        // IllegalStateException.
        check(EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) { "unable to initialize EGL14" }
        val configs = arrayOfNulls<EGLConfig>(1)
        val count = IntArray(1)
        val attributes = intArrayOf(
            EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE
        )
        check(EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, count, 0)) { "unable to find an RGBA8888 config" }
        // The !! throws if eglChooseConfig returned true but matched no config.
        eglConfig = configs[0]!!
        eglContext = EGL14.eglCreateContext(
            eglDisplay, eglConfig, sharedContext ?: EGL14.EGL_NO_CONTEXT,
            intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0
        )
    }

    fun createWindowSurface(surface: Any): EGLSurface =
        EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, surface, intArrayOf(EGL14.EGL_NONE), 0)

    fun createOffscreenSurface(width: Int, height: Int): EGLSurface = EGL14.eglCreatePbufferSurface(
        eglDisplay, eglConfig, intArrayOf(EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE), 0
    )

    fun makeCurrent(surface: EGLSurface) {
        check(EGL14.eglMakeCurrent(eglDisplay, surface, surface, eglContext)) { "eglMakeCurrent failed" }
    }

    fun releaseSurface(surface: EGLSurface) {
        EGL14.eglDestroySurface(eglDisplay, surface)
    }

    fun release() {
        // The context is unbound first, because a context that is still current is not freed at
        // once when it is destroyed.
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        EGL14.eglDestroyContext(eglDisplay, eglContext)
        EGL14.eglTerminate(eglDisplay)
    }
}
