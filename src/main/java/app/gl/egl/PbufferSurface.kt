package app.gl.egl

/**
 * An offscreen surface; with releaseCore set, release() also releases the EglCore.
 */
class PbufferSurface(eglCore: EglCore, width: Int, height: Int, private val releaseCore: Boolean) :
    EglSurfaceBase(eglCore, eglCore.createOffscreenSurface(width, height)) {
    override fun release() {
        super.release()
        if (releaseCore) eglCore.release()
    }
}
