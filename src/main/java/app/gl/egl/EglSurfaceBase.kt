package app.gl.egl

import android.opengl.EGLSurface

/**
 * An EGL surface of one EglCore; GL calls go to it after makeCurrent.
 */
open class EglSurfaceBase(val eglCore: EglCore, val eglSurface: EGLSurface) {
    fun makeCurrent() = eglCore.makeCurrent(eglSurface)

    open fun release() = eglCore.releaseSurface(eglSurface)
}
