/*
 * Ignores the permission name passed in and delegates to the fragment's request-and-save routine.
 */
package app.editor.main

import com.daldario.pribetro.editor.main.MainEditorFragment

class WriteStoragePermissionRef(private val fragment: MainEditorFragment) : suspend (String) -> Boolean {

    override suspend fun invoke(permission: String) = fragment.requestPermissionAndSave()
}
