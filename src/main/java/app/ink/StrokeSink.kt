package app.ink

/** Where the direct pen hands its strokes: [owner] is the activity whose editor takes them. */
class StrokeSink(val owner: Any)
