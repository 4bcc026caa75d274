package app.notes

/** Erkannte Form; [label] steht in der Meldung "<label> erkannt". */
enum class ShapeType(val label: String) {
    LINE("Linie"), CIRCLE("Kreis"), ELLIPSE("Ellipse"), TRIANGLE("Dreieck"),
    RECTANGLE("Rechteck"), POLYGON("Vieleck"), POLYLINE("Linienzug")
}
