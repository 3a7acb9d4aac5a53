/*
 * Joins FilterSink's setters and size handling with ScalableRenderer.
 */
package app.cache.render

import app.render.ScalableRenderer

interface FilterControl : FilterSink, ScalableRenderer
