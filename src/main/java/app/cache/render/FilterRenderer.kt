/*
 * Joins FilterSink with GlRenderer; FilterProcessor implements it.
 */
package app.cache.render

import app.render.GlRenderer

interface FilterRenderer : FilterSink, GlRenderer
