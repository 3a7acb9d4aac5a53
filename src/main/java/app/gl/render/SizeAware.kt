package app.gl.render

/**
 * Marker for objects that track a size.
 */
interface SizeAware
