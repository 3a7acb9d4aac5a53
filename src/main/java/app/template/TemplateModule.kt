/*
 * Builds the template Koin module lazily, without overrides, from TemplateModuleDefinition's
 * registrations.
 */
package app.template

import org.koin.dsl.module

internal val templateModule = module(createdAtStart = false, override = false, moduleDeclaration = TemplateModuleDefinition)
