package app.gl.egl

/**
 * An on-screen surface over a SurfaceTexture or Surface: buffers swapped on it reach the view.
 */
class EglWindowSurface(eglCore: EglCore, surface: Any) :
    EglSurfaceBase(eglCore, eglCore.createWindowSurface(surface))
