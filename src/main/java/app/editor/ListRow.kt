package app.editor

/** One row of the page finder's result list. */
abstract class ListRow
