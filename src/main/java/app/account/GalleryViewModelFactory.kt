/*
 * Supplies a Koin definition that builds a GalleryViewModel from the Android Context and the
 * TemplateRepo, both resolved from the Koin scope.
 */
package app.account

import android.content.Context
import app.gallery.GalleryViewModel
import com.daldario.pribetro.template.TemplateRepo
import org.koin.core.definition.Definition

val galleryViewModelFactory: Definition<GalleryViewModel> = {
  GalleryViewModel(get<Context>(), get<TemplateRepo>())
}
