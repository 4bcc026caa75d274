package adapter

import app.notes.LineHit
import app.notes.PageHit

/** What one page-finder search found: pages by title and matching lines. */
class SearchResults(val pages: List<PageHit>, val lines: List<LineHit>)
