package com.daldario.pribetro.template

interface TemplateRepo {

    /**
     * Thrown to signal that no preset templates were found.
     */
    class PresetTemplatesNotFoundException: Exception()
}
