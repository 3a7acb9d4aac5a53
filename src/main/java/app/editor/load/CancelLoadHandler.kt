/*
 * Logs and releases the renderer only when invoked with a non-null cause; a null cause does
 * nothing.
 */
package app.editor.load

import app.editor.TemplateRenderer

class CancelLoadHandler(private val repo: TemplateRenderer) : Function1<Throwable?, Unit> {

  override fun invoke(cause: Throwable?) {
    if (cause != null) {
      timber.log.Timber.d("user cancel? $cause")
      repo.release()
    }
  }
}
