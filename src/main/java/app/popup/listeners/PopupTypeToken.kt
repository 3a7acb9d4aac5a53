/*
 * Captures the PopupContent type so Gson can deserialize popup JSON into it.
 */
package app.popup.listeners

import app.popup.model.PopupContent
import com.google.gson.reflect.TypeToken

class PopupTypeToken : TypeToken<PopupContent>()
