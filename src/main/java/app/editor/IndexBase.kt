package app.editor

/** One entry of the editor's undo and redo stacks: a text edit ([FileItem]) or an ink and note change ([IndexState]). */
abstract class IndexBase
