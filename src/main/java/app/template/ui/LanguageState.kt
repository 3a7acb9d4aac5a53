package app.template.ui

class LanguageState {
    /**
     * Starts as PRIBETRO; callers switch it by assigning MINE.
     */
    var language = Language.PRIBETRO

    enum class Language {
        PRIBETRO, MINE
    }
}
