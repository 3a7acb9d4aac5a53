/*
 * Joins the filter setters with size handling into one type.
 */
package app.cache.render

import app.gl.render.SizeAware
import app.gpu.filter.FilterSetters

interface FilterSink : FilterSetters, SizeAware
