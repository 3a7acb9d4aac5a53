/*
 * Links ShaderSource objects into GL programs, caching one program handle per source in a global
 * map. It then uses reflection to give every ProgramBindable field of the source class its
 * location in that program. linkProgram has to come before useProgram, which does nothing for an
 * uncached source. deleteProgram drops the cache entry and deletes the program. Neither map has
 * any locking, and every call needs a current GL context, so all calls must stay on that one
 * thread.
 */
package app.render.gl

import android.opengl.GLES20
import android.util.Log


import java.lang.reflect.Field

import kotlin.reflect.KClass

/**
 * Keyed by each source's equals and hashCode, so equal sources share one program.
 */
val programCache = LinkedHashMap<ShaderSource, Int>()
val fieldCache = LinkedHashMap<Class<*>, List<Field>>()

fun ShaderSource.deleteProgram() {
    programCache.remove(this)?.let {
        GLES20.glDeleteProgram(it)
    }
}

fun ShaderSource.useProgram() {
    programCache[this]?.let {
        GLES20.glUseProgram(it)
    }
}

fun <T : ShaderSource> T.linkProgram(clazz: KClass<T>): Int {
    var glProgram: Int = 0

    if (!programCache.containsKey(this)) {
        // A null vertex or fragment source returns 0 without caching anything, so a later call
        // tries again.
        var vss = vertexSource() ?: return glProgram
        var fss = fragmentSource() ?: return glProgram

        // Compile results are not checked here; a failed compile gives 0 and shows up through the
        // link status below.
        val vs = compileShader(GLES20.GL_VERTEX_SHADER, vss)
        val fs = compileShader(GLES20.GL_FRAGMENT_SHADER, fss)
        val program = GLES20.glCreateProgram()

        // glCreateProgram gives 0 on failure, which is cached the same way as a failed link.
        if (program != 0) {
            glProgram = program
            GLES20.glAttachShader(glProgram, vs)
            GLES20.glAttachShader(glProgram, fs)
            GLES20.glLinkProgram(glProgram)

            val linkStatus = IntArray(1)
            GLES20.glGetProgramiv(glProgram, GLES20.GL_LINK_STATUS, linkStatus, 0)

            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e("Programs", "Could not link program: ")
                Log.e("Programs", GLES20.glGetProgramInfoLog(glProgram))
                GLES20.glDeleteProgram(glProgram)
                glProgram = 0
            }
        }

        // A failed link is cached as 0 so it is not retried
        programCache[this] = glProgram
    } else {
        glProgram = programCache[this]!!
    }

    // A failed link skips location binding, so bindables keep their earlier locations, or -1 if
    // they were never bound.
    if (glProgram == 0) return glProgram

    // Every ProgramBindable field declared by the source class gets its location from the linked program
    val fields = fieldCache.getOrPut(clazz.java) {
        // declaredFields covers only the class itself, not its superclasses. The filter tests the
        // declared field type.
        clazz.java.declaredFields.filter { ProgramBindable::class.java.isAssignableFrom(it.type) }
    }

    // Runs on every call, cached or not, so a new instance of an already linked class still gets
    // its locations.
    fields.forEach { field ->
        field.isAccessible = true
        val obj = field.get(this)
        // A null field value fails the is-check and is skipped.
        if (obj is ProgramBindable) obj.bindLocation(glProgram)
    }

    return glProgram
}

/**
 * Compiles one shader; a failure is logged and gives 0.
 */
fun compileShader(type: Int, source: String): Int {
    // If glCreateShader gives 0, the status query leaves status[0] at 0, so this still logs and
    // returns 0.
    val shader = GLES20.glCreateShader(type)
    GLES20.glShaderSource(shader, source)
    GLES20.glCompileShader(shader)
    val status = IntArray(1)
    GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
    if (status[0] == 0) {
        Log.e("Programs", "Could not compile shader $type: " + GLES20.glGetShaderInfoLog(shader))
        GLES20.glDeleteShader(shader)
        return 0
    }
    return shader
}

/**
 * The names that callers use for this file's functions.
 */
object Programs {
    /**
     * The KClass decides whose declared fields receive locations.
     */
    fun <T : ShaderSource> linkProgram(source: T, clazz: KClass<T>): Int = source.linkProgram(clazz)

    fun useProgram(source: ShaderSource) = source.useProgram()

    fun deleteProgram(source: ShaderSource) = source.deleteProgram()
}
